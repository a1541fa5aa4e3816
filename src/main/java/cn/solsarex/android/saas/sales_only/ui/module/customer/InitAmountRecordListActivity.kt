/*
 * Shows one customer's initial-amount adjustment records as a paged pull-to-refresh list. start
 * passes the customer id as an extra, and onInit reads it back. Each onLoad call asks
 * CustomerService for a page of Constant.PAGE_NUM records. The page starts at the offset the base
 * class's listData computes for a refresh or a load-more. A successful page is stamped with that
 * offset and handed to onLoadSuccess.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.InitAmountRecord
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.widget.InitAmountRecordAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class InitAmountRecordListActivity : PullToRefreshActivity<InitAmountRecordAdapter, InitAmountRecord>() {

    /**
     * Read from the intent in onInit and passed unchanged to every request. It is null if the
     * launcher set no extra.
     */
    private var customerId: String? = null

    companion object {
        fun start(context: Context, customerId: String) {
            val intent = Intent(context, InitAmountRecordListActivity::class.java)
            intent.putExtra("customerId", customerId)
            context.startActivity(intent)
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        customerId = intent.getStringExtra("customerId")
    }

    override fun getToolbarTitle(): CharSequence? {
        return "初始应收调整记录"
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onCreateAdapter(): InitAmountRecordAdapter {
        // The adapter is built over the base class's list.
        return InitAmountRecordAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The same start value is written back onto the result before onLoadSuccess, so the page
        // is tagged with the offset that was requested.
        val start = listData.getPageStart(isLoadMore)
        CustomerService.getInitAmountList(start, Constant.PAGE_NUM, customerId)
                .compose(ResponseTransformer.transform())
                .compose<ListData<InitAmountRecord>>(bindUntilDestroy<ListData<InitAmountRecord>>())
                .subscribe(object : HttpObserver<ListData<InitAmountRecord>>() {
                    override fun onSucceed(t: ListData<InitAmountRecord>?) {
                        // A null body is dropped without calling onLoadSuccess.
                        if (t != null) {
                            t.start = start
                            onLoadSuccess(t)
                        }
                    }

                    override fun showPageView(): IPageView {
                        return pageView
                    }
                })
    }
}
