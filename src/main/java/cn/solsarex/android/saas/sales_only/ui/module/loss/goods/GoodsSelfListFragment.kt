/*
 * Shows stock items grouped by batch: loadLeftList fetches the batch list for the current
 * warehouseId and filterId, puts an "all" entry in front, notifies leftAdapter and calls refresh.
 * onLoad then asks StockService for one page of the sell list for the batch selected in
 * GoodsSelfLeftAdapter, using the keyword and the same shop-setting flag. Both requests read the
 * shop settings saved under "sp_shop_settings" and are bound to the fragment's lifetime through
 * bindUntilDestroy. onLoad needs the batch list to be loaded first, since it returns early while
 * leftList is empty.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss.goods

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
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsSelfLeftAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class GoodsSelfListFragment : GoodsListFragment<BatchInfo>() {

    override fun getGoodsLeftAdapter() = GoodsSelfLeftAdapter(leftList, leftSelectIndex)

    override fun loadLeftList() {
        val shopSet = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        // sanHuo is "1" only when the saved no_batch_cancel_stock is exactly "1"; any other value,
        // null included, sends null.
        val sanHuo = if ("1" == shopSet.no_batch_cancel_stock) "1" else null
        StockService().getBatchList(warehouseId, filterId, null, null, true, sanHuo)
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<BatchInfo>>() {
                    override fun onBefore() {
                        super.onBefore()
                        showLoadingView()
                    }

                    override fun onSucceed(t: List<BatchInfo>?) {
                        t!!
                        showContentView()
                        leftList.clear()
                        // The string "null" marks this entry as "all", and onLoad checks for it to
                        // send no batch number.
                        val item = BatchInfo("null", "全部")
                        leftList.add(0, item)
                        leftList.addAll(t)
                        leftAdapter.notifyDataSetChanged()
                        if (leftList.isNotEmpty()) {
                            refresh()//加载数据
                        }
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        super.onFailed(e, errMsg)
                        showErrorView(errMsg)
                    }
                })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // While no batches are loaded there is no selected batch to query, so the spinner is
        // stopped and nothing is requested.
        if (leftList.isEmpty()) {
            swipeRefreshLayout.isRefreshing = false
            return
        }
        val shopSet = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        val sanHuo = if ("1" == shopSet.no_batch_cancel_stock) "1" else null
        // The page offset is captured before the request so the same value can be stored on the
        // response later.
        val start1 = listData.getPageStart(isLoadMore)
        // When "all" is selected, the batch argument is null; otherwise it is the selected entry's
        // batch_number.
        val observable = if ((leftAdapter as GoodsSelfLeftAdapter).currentItem.batch_number == "null") {
            StockService().getSellList(start1,
                    Constant.PAGE_NUM,
                    warehouseId,
                    filterId,
                    null,
                    keyWord, sanHuo)
        } else {
            StockService().getSellList(start1,
                    Constant.PAGE_NUM,
                    warehouseId,
                    filterId,
                    (leftAdapter as GoodsSelfLeftAdapter).currentItem.batch_number,
                    keyWord, sanHuo)
        }
        observable
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(t: ListData<Stock>?) {
                        t!!
                        // The response is stamped with the offset this request used before
                        // onLoadSuccess handles it.
                        t.start = start1
                        onLoadSuccess(t)
                    }

                    // Gives this fragment to HttpObserver as the page view for this request.
                    override fun showPageView(): IPageView {
                        return this@GoodsSelfListFragment
                    }
                })
    }

    /**
     * Only the sell list is reloaded from the first page; the batch list is not fetched again for
     * the new filter.
     */
    override fun setFilterId2(id: String?) {
        filterId = id
        onLoad(false)
    }

    companion object {

        /**
         * Stores the title under FragmentAdapter.KEY_TITLE and the warehouse id under
         * "warehouseId" in the fragment's arguments.
         */
        fun newInstance(title: String, warehouseId: String?): GoodsSelfListFragment {
            val fragment = GoodsSelfListFragment()
            val args = Bundle()
            args.putString(FragmentAdapter.KEY_TITLE, title)
            args.putString("warehouseId", warehouseId)
            fragment.arguments = args
            return fragment
        }
    }
}
