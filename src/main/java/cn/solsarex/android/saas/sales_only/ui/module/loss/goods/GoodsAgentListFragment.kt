/*
 * Shows a warehouse's containers in the left list and pages agent-sell stock for the selected
 * container into the right list. loadLeftList fills the containers and calls refresh only when at
 * least one exists. onLoad then requests a page using the selected container's container_no,
 * filterId and keyWord. Both requests pass "1" when the stored shop setting no_batch_cancel_stock
 * is "1" and null otherwise. newInstance puts the title and warehouseId into the arguments, and
 * the base onInit reads warehouseId from them.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss.goods

import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsAgentLeftAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class GoodsAgentListFragment : GoodsListFragment<Container>() {


/**
 * Stores the new filter and reloads the right list from its first page (isLoadMore false). The
 * container list is not reloaded.
 */
override fun setFilterId2(id: String?) {
filterId = id
onLoad(false)
}


override fun getGoodsLeftAdapter(): GoodsAgentLeftAdapter {
return GoodsAgentLeftAdapter(leftList, leftSelectIndex)
}


override fun loadLeftList() {
val setEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
// Same flag rule as in onLoad: "1" only when the setting is exactly "1", otherwise null, so the
// parameter can be left out.
val shop_set_unable_set = if (setEntity.no_batch_cancel_stock == "1") "1" else null
StockService()
.containerStat(warehouseId, filterId, null, null, shop_set_unable_set)
.compose(ResponseTransformer.transform())
.compose(bindUntilDestroy())
.subscribe(object : HttpObserver<List<Container>>() {
override fun onBefore() {
super.onBefore()
showLoadingView()
}

override fun onFailed(e: Throwable?, errMsg: String?) {
super.onFailed(e, errMsg)
showErrorView(errMsg)
}

override fun onSucceed(t: List<Container>) {
showContentView()
// Clears the shared list and refills it in place, because the left adapter was built around this
// same list object.
leftList!!.clear()
leftList!!.addAll(t)
leftAdapter!!.notifyDataSetChanged()
// With no containers, refresh is skipped and the right list keeps whatever it last showed.
if (leftList!!.isNotEmpty()) {
refresh()
}
}
})
}

override fun onLoad(isLoadMore: Boolean) {
// Without a container there is nothing to query, so the refresh spinner is stopped and no request
// is sent.
if (leftList!!.isEmpty()) {
swipeRefreshLayout.isRefreshing = false
return
}
val setEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
val shop_set_unable_set = if (setEntity.no_batch_cancel_stock == "1") "1" else null
val start = listData.getPageStart(isLoadMore)
val adapter = leftAdapter as GoodsAgentLeftAdapter
StockService()
.getAgentSellList(
start, Constant.PAGE_NUM, warehouseId, null,
adapter.getCurrentItem()?.container_no, filterId, keyWord, shop_set_unable_set
).compose(ResponseTransformer.transform())
.compose(bindUntilDestroy())
.subscribe(object : HttpObserver<ListData<Stock>>() {
override fun onSucceed(t: ListData<Stock>) {
// Copies the requested page start onto the response before it goes to onLoadSuccess.
t.start = start
onLoadSuccess(t)
}

// Hands this fragment to the observer as its IPageView.
override fun showPageView(): IPageView? {
return this@GoodsAgentListFragment
}
})
}

companion object {
fun newInstance(title: String, warehouseId: String?): GoodsAgentListFragment {
val instance = GoodsAgentListFragment()
val args = Bundle()
args.putString(FragmentAdapter.KEY_TITLE, title)
args.putString("warehouseId", warehouseId)
instance.arguments = args
return instance
}
}
}
