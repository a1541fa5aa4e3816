/*
 * Fills the picker with batches on the left and, on the right, the Stock sold from the selected
 * batch, both for the warehouse stored in settings. loadLeftList fetches all batches at once,
 * shows the first local page, then calls refresh() only when a batch exists. loadRightList pages
 * Stock through the base fragment, filtered by batch number and search word. Selections are keyed
 * by batch number on the left and by batch number plus product id on the right. They are saved and
 * restored through DataUtils.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings.goods

import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.widget.CommonLeftAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CommonLeftSelfAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentAdapter
import cn.solsarex.android.saas.sales_only.util.DataUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

/**
 * 批次商品选择界面
 */
class CommonGoodsSelectSelfFragment : CommonGoodsSelectFragment<BatchInfo>() {

    companion object {
        fun newInstance(title: String): CommonGoodsSelectSelfFragment {
            return CommonGoodsSelectSelfFragment().apply {
                arguments = Bundle().apply {
                    putString(FragmentAdapter.KEY_TITLE, title)
                }
            }
        }
    }

    override fun getLeftKey(): String {
        // Falls back to an empty key when there is no batch data or no current item.
        return if (leftAdapter.data.isEmpty()) {
            ""
        } else {
            (leftAdapter.getCurrentIndexData() as BatchInfo?)?.batch_number ?: ""
        }
    }

    override fun getLeftListAdapter(): CommonLeftAdapter<BatchInfo> {
        return CommonLeftSelfAdapter(leftList, totalCheckStates)
    }

    override fun loadLeftList() {
        // The shop setting "1" sends is_show_all = "1"; any other value or a missing setting
        // omits it.
        val isEnable = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock == "1"
        StockService().getBatchList(warehouseId, "", is_show_all = if (isEnable) "1" else null)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<BatchInfo>?>() {
                override fun onBefore() {
                    super.onBefore()
                    showLoadingView()
                }

                override fun onSucceed(t: List<BatchInfo>?) {
                    showContentView()
                    // Every successful fetch restarts local paging, dropping the batches shown
                    // before.
                    resetLeftListData()
                    leftTotalList.addAll(t!!)
                    // Only a list of at most leftPageSize makes the first page its full length.
                    // Longer lists keep the reset value, so 25 batches show indexes 0 until 10 and
                    // the rest arrive through load-more.
                    if (t.size <= leftPageSize) {
                        leftLastPageSize = leftTotalList.size
                    }
                    for (i in leftLastIndex until leftLastPageSize) {
                        leftList.add(leftTotalList[i])
                    }
                    leftLastIndex = leftList.size

                    leftAdapter.notifyDataSetChanged()
                    // The right list is requested only when a batch is shown, since its query
                    // needs the batch number.
                    if (leftList.isNotEmpty()){
                        refresh()
                    }
                }

                override fun onFailed(e: Throwable?, errMsg: String?) {
                    super.onFailed(e, errMsg)
                    showErrorView(errMsg)
                }


            })
    }

    override fun loadRightList(isLoadMore: Boolean) {
        // Without batches there is nothing to query, so the refresh spinner is just stopped.
        if (leftList.isEmpty()){
            swipeRefreshLayout.isRefreshing = false
            return
        }
        val start = listData.getPageStart(isLoadMore)
        StockService().getSellList(start, Constant.PAGE_NUM, warehouseId, "", (leftAdapter.getCurrentIndexData() as BatchInfo?)?.batch_number ?: "", word)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Stock>>() {
                // Hands this fragment to the observer as the page view it reports through.
                override fun showPageView(): IPageView? {
                    return this@CommonGoodsSelectSelfFragment
                }

                override fun onSucceed(t: ListData<Stock>?) {
                    // The start used for this request is written back onto the response before
                    // onLoadSuccess, so the base fragment sees the offset this page came from.
                    t!!.start = start
                    onLoadSuccess(t)
                }
            })
    }

    override fun setGoodsTotalCheckStates() {
        DataUtils.setGoodsSelfTotalCheckStates(totalCheckStates)
    }

    override fun getGoodsTotalCheckStates(): LinkedHashMap<String, LinkedHashMap<String, Stock>>? {
        return DataUtils.getGoodsSelfTotalCheckStates()
    }

    /**
     * The same product in two batches gets two distinct keys, so each batch's selection stays
     * separate.
     */
    override fun getRightKey(stock: Stock): String {
        return stock.batch_number + stock.product_id
    }

}
