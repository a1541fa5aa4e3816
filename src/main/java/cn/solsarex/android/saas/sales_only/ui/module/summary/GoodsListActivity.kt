/*
 * Shows product categories on the left and a paged, searchable product list on the right, and
 * returns the chosen product or products to the caller as an activity result. onInit reads the
 * extras and wires the views, then onLoad() fetches all categories. Only once that list is
 * non-empty does refresh() run. onLoad(isLoadMore) then requests products for the current
 * warehouse, category and keyword. In single mode a tap returns the ProductSummary at once. In
 * multiple mode taps toggle entries in two parallel id and name lists, which the confirm button
 * joins into comma-separated strings.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductSummary
import cn.solsarex.android.saas.sales_only.service.BuyService
import cn.solsarex.android.saas.sales_only.service.SellSummaryService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsCategoryAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsSummaryRightAdapter
import cn.solsarex.android.saas.sales_only.util.AdapterUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 商品列表选择
 */
open class GoodsListActivity : PullToRefreshActivity<GoodsSummaryRightAdapter, ProductSummary>() {


    /**
     * This is overwritten in onInit with the extra, which may be null, and is sent as it stands
     * with every product request.
     */
    private var warehouseId: String? = ""

    /**
     * Stays null until a category row is tapped, so the first product load after the categories
     * arrive passes null.
     */
    private var categoryId: String? = null
    private var keyword = ""
    private var isMultiple = false //是否多选
    /**
     * productIdSelectList and productNameSelectList run in parallel: the name at an index belongs
     * to the id at the same index, and every add or removal touches both lists at that index.
     */
    private var productIdSelectList = arrayListOf<String>()
    private var productNameSelectList = arrayListOf<String>()

    private var categoryList = arrayListOf<GoodsCategory>()
    private var leftAdapter = GoodsCategoryAdapter(categoryList, 0)
    var goodsList = arrayListOf<GoodsItem>()

    companion object {
        // The two selection arguments are comma-joined strings in the same form the confirm button
        // returns, so a caller can pass a previous result back in. context must be an Activity,
        // because it is cast before startActivityForResult.
        fun start(context: Context, warehouseId: String?, isMultiple: Boolean? = false,productIdSelectList:String ?= null,productNameSelectList:String ?= null) {

            val intent = Intent(context, GoodsListActivity::class.java)
            intent.putExtra("warehouseId", warehouseId)
            intent.putExtra("isMultiple", isMultiple)
            intent.putExtra("productIdSelectList", productIdSelectList)
            intent.putExtra("productNameSelectList", productNameSelectList)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_GOODS_LIST)
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_goods_list
    }

    override fun onInit(savedInstanceState: Bundle?) {
        this.warehouseId = intent.getStringExtra("warehouseId")
        isMultiple = intent.getBooleanExtra("isMultiple",false)
        if (isMultiple){
            productIdSelectList.clear()
            // split gives one entry per comma-separated part, so "p1,p2" gives [p1, p2]. A null
            // extra adds nothing, while an empty string adds a single empty entry.
            val productId = intent.getStringExtra("productIdSelectList")?.split(",")?.toList()
            productId?.let {
                productIdSelectList.addAll(it)
            }
            // The list is given to the adapter together with isMultiple below, before any product
            // has loaded.
            adapter.productIdSelectList = productIdSelectList

            productNameSelectList.clear()
            val productName = intent.getStringExtra("productNameSelectList")?.split(",")?.toList()
            productName?.let {
                productNameSelectList.addAll(it)
            }

        }
        adapter.isMultiple = isMultiple

        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                // The keyword is kept in a field so that later category taps and paging requests
                // reuse it.
                this@GoodsListActivity.keyword = s.toString()
                refresh()
            }
        })
        AdapterUtils.bindEmpty(this, leftAdapter)
        // Selecting a category stores its cat_id and reloads the products; the keyword is left
        // unchanged.
        leftAdapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            leftAdapter.setCurrentSelectIndex(position)
            categoryId = categoryList[position].cat_id
            refresh()
        })
        findViewById<RecyclerView>(R.id.rv_left).layoutManager = LinearLayoutManager(this@GoodsListActivity)
        findViewById<RecyclerView>(R.id.rv_left).adapter = leftAdapter

        // The confirm button exists only for multiple selection; in single mode the row tap
        // returns the result instead.
        findViewById<Button>(R.id.btn_confirm).visibility = if (isMultiple) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val intent = Intent()
            val productIdBuilder = StringBuilder()
            val productNameBuilder = StringBuilder()
            // Joins with commas and no trailing separator: [a, b, c] becomes "a,b,c", and an empty
            // list becomes an empty string.
            productIdSelectList.forEachIndexed { index, s ->
                productIdBuilder.append(s)
                if (index != productIdSelectList.size -1){
                    productIdBuilder.append(",")
                }
            }
            productNameSelectList.forEachIndexed { index, s ->
                productNameBuilder.append(s)
                if (index != productNameSelectList.size -1){
                    productNameBuilder.append(",")
                }
            }

            intent.putExtra("productIdSelectList",productIdBuilder.toString())
            intent.putExtra("productNameSelectList",productNameBuilder.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // This is the no-argument onLoad. It fetches the categories, and product loading waits on
        // its result.
        onLoad()
    }

    override fun onCreateAdapter(): GoodsSummaryRightAdapter {
        return GoodsSummaryRightAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Guards refreshes that come before the categories have loaded, or when none exist: the
        // pull-to-refresh spinner is stopped and no request is made.
        if (categoryList.isEmpty()) {
            swipeRefreshLayout.isRefreshing = false
            return
        }
        // getPageStart picks the offset from isLoadMore. The same value is stamped on the
        // response, so onLoadSuccess sees the offset this page was requested with.
        val start = listData.getPageStart(isLoadMore)
        SellSummaryService.getProductSelelctList(start, Constant.PAGE_NUM, warehouseId, categoryId, keyword)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<ProductSummary>>() {
                    override fun onSucceed(t: ListData<ProductSummary>?) {
                        t?.let {
                            it.start = start
                            onLoadSuccess(it)
                        }
                    }

                    override fun showPageView(): IPageView {
                        return pageView
                    }
                })
    }

    override fun getToolbarTitle(): CharSequence {
        return "商品选择"
    }

    override fun onLoad() {
        BuyService.getCategoryAllList().compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<List<GoodsCategory>>() {
                    override fun onBefore() {
                        showLoadingView()
                    }

                    // When the category load fails, the error view is shown and no products are
                    // ever requested.
                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        showErrorView(errMsg)
                    }

                    override fun onSucceed(t: List<GoodsCategory>?) {
                        showContentView()
                        // The old categories are cleared even when t is null, which leaves an
                        // empty list and keeps onLoad(isLoadMore) returning early.
                        categoryList.clear()
                        t?.let {
                            categoryList.addAll(it)
                        }
                        leftAdapter.notifyDataSetChanged()
                        if (categoryList.isNotEmpty()) {
                            refresh()
                        }
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val productSummary = list[position]

        if (isMultiple){
            var isContain = false
            var index = 0
            // The scan does not stop at a match, so with duplicate ids the last match wins: for
            // [a, b, a] and id a, index ends at 2.
            productIdSelectList.forEachIndexed { index1, s ->
                if (s == productSummary.product_id){
                    isContain = true
                    index = index1
                }

            }
            if (isContain){
                // Removing the same index from both lists keeps the ids and names aligned.
                productIdSelectList.removeAt(index)
                productNameSelectList.removeAt(index)
            } else {
                productIdSelectList.add(productSummary.product_id)
                productNameSelectList.add(productSummary.name)
            }
            adapter.notifyDataSetChanged()
        } else {
            val intent = Intent()
            // Single mode returns the whole ProductSummary under "salesOrderItem" and closes the
            // screen.
            intent.putExtra("salesOrderItem",productSummary)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }




}
