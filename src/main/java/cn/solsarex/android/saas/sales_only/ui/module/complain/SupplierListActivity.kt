/*
 * Lists suppliers page by page through SupplierService. A search box sets keyword and reloads from
 * the first page, and each reply is stamped with its start before being handed to the base list. A
 * tap ends the screen with that supplier as the result. ComplainFilterActivity and other callers
 * read supplier_id and name from it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Supplier
import cn.solsarex.android.saas.sales_only.service.SupplierService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.SupplierAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Supplier picker: pages the suppliers matching the search word and returns the tapped one under
 * "supplier" (request code REQUEST_CODE_SUPPLIER_LIST).
 */
class SupplierListActivity : PullToRefreshActivity<SupplierAdapter, Supplier>() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, SupplierListActivity::class.java), Constant.REQUEST_CODE_SUPPLIER_LIST)
        }
    }

    /**
     * The value is null until the user types, so the first load is unfiltered.
     */
    private var keyword: String? = null

    override fun getContentResId() = R.layout.layout_search_pull_to_refresh

    override fun getToolbarTitle(): CharSequence = "选择供应商"

    override fun onCreateAdapter() = SupplierAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<ClearEditText>(R.id.et_search).hint = "搜索供应商"
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                // Each keystroke starts a new first-page load.
                onLoad(false)
            }
        })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The start comes from the base list data, which decides whether this load continues the
        // current pages or starts over.
        val start = listData.getPageStart(isLoadMore)
        SupplierService.list(start, Constant.PAGE_NUM, keyword, null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Supplier>>() {
                    override fun onSucceed(t: ListData<Supplier>?) {
                        // A null reply is skipped and the shown rows stay as they were.
                        if (t != null) {
                            t.start = start
                            onLoadSuccess(t)
                        }
                    }

                    override fun showPageView(): IPageView = pageView
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The whole Supplier row is returned, and the screen closes straight away without asking
        // for confirmation.
        setResult(Activity.RESULT_OK, Intent().putExtra("supplier", list[position]))
        finish()
    }
}
