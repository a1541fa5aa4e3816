/*
 * Lets the user choose shops and returns them to the calling Activity under the "selectList" extra
 * with RESULT_OK. The incoming "selectList" extra seeds selectList, which is shown as a grid by
 * selectAdapter. The full shop list fills the base adapter, with each shop's select flag set from
 * selectList by shop_id. Tapping a shop in the list toggles it in selectList. Tapping a selected
 * shop in the grid removes it and flips the matching list shop back. Each change redraws both
 * adapters and the count label.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerShopAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerShopSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class CustomerShopSelectActivity : ListActivity<CustomerShopAdapter, Shop>() {
    private var keyword: String? = null

    /**
     * Kept as one instance and only cleared or refilled, because selectAdapter is built on this
     * list.
     */
    private var selectList: ArrayList<Shop> = ArrayList()

    companion object {
        // The context must be an Activity, because the result comes back through
        // startActivityForResult with REQUEST_CODE_FOR_CUSTOMER_SHOP_SELECT.
        fun start(context: Context, selectList: ArrayList<Shop>) {
            val intent = Intent(context, CustomerShopSelectActivity::class.java)
            intent.putExtra("selectList", selectList)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_FOR_CUSTOMER_SHOP_SELECT)
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_batch_setting_maintainer
    }

    override fun onCreateAdapter(): CustomerShopAdapter {
        return CustomerShopAdapter(list)
    }

    /**
     * Built lazily on first use, which here is the refresh in onInit.
     */
    private val selectAdapter by lazy {
        CustomerShopSelectAdapter(selectList)
    }


    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择所属门店")

        // A missing extra leaves selectList empty, so no shops start selected.
        val intentList = intent.getSerializableExtra("selectList") as ArrayList<Shop>?
        if (intentList != null) {
            selectList.clear()
            selectList.addAll(intentList)
            selectAdapter.notifyDataSetChanged()
        }


        findViewById<ClearEditText>(R.id.et_search).hint = "搜索门店名称"
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                onLoad(false)
            }
        })

        findViewById<RecyclerView>(R.id.rcy_select).adapter = selectAdapter

        // Span width of each selected shop depends on the length of its name
        val layoutManger = GridLayoutManager(this, 9)
        layoutManger.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                selectAdapter.data[position]?.let {
                    it.name?.let { name ->
                        when {
                            name.length >= 14 -> {
                                return 9
                            }
                            name.length <= 3 -> {
                                return 3
                            }
                            else -> {
                                return 4
                            }
                        }
                    }
                }
                return 3
            }
        }
        findViewById<RecyclerView>(R.id.rcy_select).layoutManager = layoutManger
        selectAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val selectShop = baseQuickAdapter.getItem(position) as Shop
            // Flips, rather than clears, the select flag of the first list shop with the same
            // shop_id.
            for (shop in adapter.data) {
                if (selectShop.shop_id == shop.shop_id) {
                    shop.select = !shop.select
                    break
                }
            }
            // Removes by grid position, which matches selectList because the grid adapter shows
            // that list.
            selectList.removeAt(position)
            selectAdapter.notifyDataSetChanged()
            adapter.notifyDataSetChanged()
            count()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (selectList.isEmpty()) {
                ToastUtils.show("门店数量不能为空")
            } else {
                // The result is returned only when no non-empty "customerList" extra was passed;
                // otherwise the tap does nothing.
                val customerList = intent.getSerializableExtra("customerList") as ArrayList<*>?
                if (customerList == null || customerList.isEmpty()) {
                    val intent = Intent()
                    intent.putExtra("selectList", selectList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        count()
    }

    private fun count() {
        findViewById<TextView>(R.id.tv_select).text = "已选 ${selectList.size} 个所属门店"
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Asks for every shop in one request (start 0, size Int.MAX_VALUE), so isLoadMore is not
        // used. A null keyword is sent as "".
        FinanceService.getStoreList(0, Int.MAX_VALUE, keyword ?: "", null, "0").compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Shop>>() {
                    // Marks each loaded shop already in selectList, so picks stay marked after a
                    // new search.
                    override fun onSucceed(t: ListData<Shop>?) {
                        t?.let {
                            t.list.forEach { shop ->
                                selectList.forEach {
                                    if (shop.shop_id == it.shop_id) {
                                        shop.select = true
                                    }
                                }
                            }
                            onLoadSuccess(t.list)
                        }
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val data = adapter.getItem(position) as Shop
        var isHave = false
        // Matches by shop_id and removes only the first match, then stops.
        for (index in selectList.indices) {
            if (selectList[index].shop_id == data.shop_id) {
                selectList.removeAt(index)
                isHave = true
                break
            }
        }
        if (!isHave) {
            selectList.add(data)
        }
        selectAdapter.notifyDataSetChanged()
        // The flag flip comes after the list edit, so selectList decides add or remove even if the
        // flag is out of step.
        data.select = !data.select
        adapter.notifyItemChanged(position)
        count()
    }

}
