/*
 * Lets the user pick products for a sales order. A left list of goods categories drives a paged,
 * keyword-filterable product list, and tapping a product toggles it in a selection that goes back
 * to the caller. On creation only the categories are fetched; once they arrive, a refresh loads
 * products, and product requests are skipped while there are no categories. The selection starts
 * from the list passed to start, is shared with the adapter, and is sent back under the same
 * "list" key when confirm is tapped.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductManager
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsCategoryAdapter
import cn.solsarex.android.saas.sales_only.util.AdapterUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_sales_order_goods_list_search.*
import java.io.Serializable

class SalesOrderGoodsListSearchActivity : PullToRefreshActivity<SalesOrderGoodsListSearchAdapter, ProductManager>() {

    companion object {
        /**
         * Launches for a result with Constant.REQUEST_CODE_GOODS_LIST, so context must be an
         * Activity or the cast throws. A null or empty list adds no extra, so the screen opens
         * with nothing selected.
         */
        fun start(context: Context, list: List<ProductManager>?) {
            val intent = Intent(context, SalesOrderGoodsListSearchActivity::class.java)
            if (!list.isNullOrEmpty()) {
                intent.putExtra("list", list as Serializable)
            }
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_GOODS_LIST)
        }
    }

    /**
     * Stays null until a category is tapped, so the first product load after the categories arrive
     * is sent with no category filter.
     */
    private var catId: String? = null
    /**
     * Updated on every text change but only read when a product request is made, for example on
     * the keyboard search action or a category tap.
     */
    private var keyword: String? = null

    /**
     * This is the same list object the adapter toggles and returns from getCheckedList, so it
     * always holds the current selection.
     */
    private val selectedList: ArrayList<ProductManager> = ArrayList()

    override fun onCreateAdapter(): SalesOrderGoodsListSearchAdapter {
        (intent.getSerializableExtra("list") as? ArrayList<ProductManager>)?.let {
            selectedList.addAll(it)
        }
        return SalesOrderGoodsListSearchAdapter(list, selectedList)
    }

    override fun getContentResId(): Int = R.layout.activity_sales_order_goods_list_search


    override fun getToolbarTitle(): CharSequence = "选择商品"


    override fun isAutoLoad(): Boolean = false

    /**
     * Declared before leftAdapter so it exists when the adapter is built. It is only cleared and
     * refilled, never replaced, so the adapter keeps seeing the same list.
     */
    private var categoryList: ArrayList<GoodsCategory> = ArrayList()
    private var leftAdapter = GoodsCategoryAdapter(categoryList, 0)

    override fun onInit(savedInstanceState: Bundle?) {
        et_search.hint = "请输入商品名称/编码"
        et_search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(v)
                onLoad(false)
                true
            }else{
                false
            }
        }
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
            }
        })

        AdapterUtils.bindEmpty(activity, leftAdapter)
        leftAdapter.setOnItemClickListener { _, _, position ->
            leftAdapter.setCurrentSelectIndex(position)
            // The tapped category's id becomes the filter for every later product page until
            // another category is tapped.
            catId = categoryList[position].cat_id

            refresh()
        }
        rv_left.adapter = leftAdapter
        rv_left.layoutManager = LinearLayoutManager(activity)
        // Auto load is off, so this explicit call starts the category fetch that leads to the
        // first product load.
        onLoad()
        tv_confirm.setOnClickListener {
            // Returns the live selection list under the same "list" key that start uses for its
            // input.
            setResult(Activity.RESULT_OK, Intent().putExtra("list", adapter.getCheckedList() as Serializable))
            finish()
        }
    }

    override fun onLoad() {
        StockService()
            .catStat(null)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GoodsCategory>>() {
                override fun onBefore() {
                    showLoadingView()
                }

                override fun onSucceed(t: List<GoodsCategory>?) {
                    showContentView()
                    categoryList.clear()
                    categoryList.addAll(t!!)
                    leftAdapter.notifyDataSetChanged()
                    // Products are only requested when categories exist, which matches the guard
                    // in onLoad(isLoadMore).
                    if (categoryList.isNotEmpty())
                        refresh()
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    super.onFailed(e, errMsg)
                    showErrorView(errMsg)
                }
            })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Without categories no request is sent, and the pull-to-refresh spinner is stopped so it
        // does not keep spinning.
        if (categoryList.isEmpty()) {
            swipeRefreshLayout.isRefreshing = false
            return
        }
        val start = listData.getPageStart(isLoadMore)

        StockService()
            .list(start, Constant.PAGE_NUM, catId, word = keyword)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<ProductManager>>() {
                override fun onSucceed(t: ListData<ProductManager>?) {
                    t?.let {
                        // The response is tagged with the start it was requested for before
                        // onLoadSuccess receives it.
                        it.start = start
                        onLoadSuccess(it)
                    }
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    super.onFailed(e, errMsg)
                    onLoadError(errMsg)
                }
            })
    }

    override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Tapping a product toggles it in the shared selection, and the adapter redraws its
        // checkmarks.
        val item = (adapter as SalesOrderGoodsListSearchAdapter).data[position]
        adapter.addCheckProduct(item)
    }
}
