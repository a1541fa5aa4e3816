/*
 * Lists the records that SalesOrderService.chargeLog returns for one sales order on a
 * pull-to-refresh screen. start passes the order id under EXTRA_ID, and onInit copies it into
 * sell_id before any load. onLoad then requests that id and passes the response's list to
 * onLoadSuccess.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReceipt
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.widget.SalesOrderReceiptAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class SalesOrderReceiptListActivity : PullToRefreshActivity<SalesOrderReceiptAdapter, SalesOrderReceipt>() {

    companion object {
        const val EXTRA_ID = "sell_id"

        /**
         * This uses plain startActivity, so the screen returns no result to the caller.
         */
        fun start(context: Context, sell_id: String) {
            val intent = Intent(context, SalesOrderReceiptListActivity::class.java)
            intent.putExtra(EXTRA_ID, sell_id)
            context.startActivity(intent)
        }
    }

    /**
     * Falls back to "0" when the extra is missing, so the request always gets a non-null id.
     */
    private var sell_id = "0"

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("收款流水")
        sell_id = intent.getStringExtra(EXTRA_ID) ?: "0"
    }

    override fun onCreateAdapter() = SalesOrderReceiptAdapter(list)

    override fun onLoad(isLoadMore: Boolean) {
        // isLoadMore is ignored, so a refresh and a load-more send the same request for sell_id.
        SalesOrderService.chargeLog(sell_id).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<ListData<SalesOrderReceipt>>() {
            override fun onSucceed(t: ListData<SalesOrderReceipt>) {
                onLoadSuccess(t.list)
            }
        })
    }

    override fun getContentResId() = R.layout.activity_sales_order_receipt_list
}
