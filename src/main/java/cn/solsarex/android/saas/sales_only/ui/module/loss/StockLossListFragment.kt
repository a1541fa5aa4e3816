/*
 * Loads pages of stock-loss records for a single tab and opens a record on tap. The tab's title,
 * stored in the arguments by newInstance, picks the state filter, while the other filters come
 * from the StockLossSearch last passed to reLoad. onLoad sends them all to StockLossService and
 * hands the result to the pull-to-refresh base class.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.ui.view.decoration.dp.SpaceItemDecoration
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.StockLoss
import cn.solsarex.android.saas.sales_only.entity.StockLossSearch
import cn.solsarex.android.saas.sales_only.service.StockLossService
import cn.solsarex.android.saas.sales_only.ui.widget.StockLossAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class StockLossListFragment : PullToRefreshFragment<StockLossAdapter, StockLoss>() {

    companion object {
        fun newInstance(title: String): StockLossListFragment {
            val fragment = StockLossListFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var search = StockLossSearch()

    override fun onCreateAdapter() = StockLossAdapter(list)

    override fun getContentResId() = R.layout.layout_pull_to_refresh

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
        recyclerView.addItemDecoration(SpaceItemDecoration(16f))
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset is captured before the request so the response can be stamped with it; reLoad
        // passes false to start again from the first page.
        val start = listData.getPageStart(isLoadMore)
        // Throws if the fragment was not created through newInstance, since arguments would then
        // be null.
        val title = arguments!!.getString("title")
        StockLossService.getStockLossList(start, Constant.PAGE_NUM, getState(title), search.warehouseId, search.orderNo, search.beginDate, search.endDate)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<StockLoss>>() {
                    override fun onSucceed(t: ListData<StockLoss>?) {
                        // A null body throws here instead of reaching onLoadSuccess.
                        t!!.start = start
                        onLoadSuccess(t)
                    }

                    override fun showPageView(): IPageView = this@StockLossListFragment
                })
    }

    /**
     * Stores the search as given, without copying it, and reloads from the first page.
     */
    fun reLoad(search: StockLossSearch) {
        this.search = search
        onLoad(false)
    }

    // Maps a tab title to the state filter; null means no filter
    private fun getState(title: String?) = when (title) {
        "全部" -> null
        "待审核" -> 1
        "已报损" -> 0
        "草稿" -> 3
        "撤销" -> 7
        else -> null
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val loss = list[position]
        // Records whose state is the string "3", the same number the draft tab filters on, open
        // the draft screen. All others open the detail screen, and a null id is passed as an empty
        // string.
        if (loss.state == "3") StockLossDraftActivity.start(activity!!, loss.loss_id ?: "") else StockLossDetailActivity.start(activity!!, loss.loss_id ?: "")
    }
}
