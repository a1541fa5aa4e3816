/*
 * Lets the user pick a purchase-complaint batch from a paged pull-to-refresh list and hands the
 * chosen batch back to the screen that opened it. The base activity calls onLoad for each refresh
 * or load-more. onLoad fetches a page from StockService_New and passes it to onLoadSuccess. A tap
 * on a row returns that row as the activity result.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.StockService_New
import cn.solsarex.android.saas.sales_only.ui.widget.BatchAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import com.chad.library.adapter.base.BaseQuickAdapter

class BatchInfoActivity : PullToRefreshActivity<BatchAdapter, BatchInfo>() {
    companion object {
        /**
         * Launched for a result, so the caller must match Constant.REQUEST_CODE_BATCH_INFO_LIST in
         * onActivityResult to read the "batchInfo" extra.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, BatchInfoActivity::class.java)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_BATCH_INFO_LIST)
        }
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onCreateAdapter(): BatchAdapter {
        return BatchAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset depends on isLoadMore, and the same value is written back onto the response
        // so the base class can place the page.
        val start = listData.getPageStart(isLoadMore)
        StockService_New.getBuyComplainBatchList(start,Constant.PAGE_NUM,null,null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<BatchInfo>>() {
                    override fun onSucceed(data: ListData<BatchInfo>?) {
                        // A null payload is dropped without calling onLoadSuccess.
                        if (data != null) {
                            // Show the batch number as each item's display name
                            data.list?.forEach {
                                it.name=it.batch_number
                            }
                            data.start = start
                            onLoadSuccess(data)
                        }
                    }
                })
    }
    val warehouseId = SpUtils.getString("sp_global_warehouse_id")
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the backing list directly, so it must match the adapter's rows.
        val data = list[position]
        val intent = Intent()
        intent.putExtra("batchInfo", data)
        // The result is delivered to the caller only after finish closes this screen.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
