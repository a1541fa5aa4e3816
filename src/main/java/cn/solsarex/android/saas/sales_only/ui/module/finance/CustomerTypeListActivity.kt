/*
 * Shows a paged, pull-to-refresh list of customer types and returns the tapped one to whoever
 * started the screen. Each load asks FinanceService for one page, whose start offset comes from
 * listData. A tap packs the chosen item into the result intent under "customerType" and closes the
 * screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerType
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerTypeAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import java.io.Serializable

class CustomerTypeListActivity : PullToRefreshActivity<CustomerTypeAdapter, CustomerType>() {

    override fun onCreateAdapter(): CustomerTypeAdapter {
        return CustomerTypeAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("客户分类")
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset from getPageStart(isLoadMore) is sent with PAGE_NUM as the page size. The
        // same value is written onto the response before onLoadSuccess receives it.
        val start = listData.getPageStart(isLoadMore)
        FinanceService.getCustomTypeList(start, Constant.PAGE_NUM)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CustomerType>?>() {
                    override fun showPageView(): IPageView {
                        // The page view must exist by the time a load completes, because the !!
                        // throws otherwise.
                        return pageView!!
                    }

                    override fun onSucceed(t: ListData<CustomerType>?) {
                        // A null body is turned into an exception rather than passed on, so
                        // onLoadSuccess only receives a non-null page.
                        if(t == null) throw NullPointerException()
                        t.start = start
                        onLoadSuccess(t)
                    }
                })
    }
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val intent = Intent()
        // The list item is cast to Serializable for the extra; FilterActivity reads this key back
        // in its onActivityResult.
        intent.putExtra("customerType", list[position] as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
