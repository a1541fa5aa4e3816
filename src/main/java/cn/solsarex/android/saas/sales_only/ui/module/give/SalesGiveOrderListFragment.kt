/*
 * Shows one page-by-page list of give orders for a single order state. newInstance stores the
 * state in the arguments, onCreate reads it back, and onLoad sends it to
 * SalesOrderService.listGiveOrder together with the current GiveOrderSearch and the page start.
 * The hosting activity calls reLoad to swap in a new search and restart from the first page.
 * Tapping an order opens the draft screen or the detail screen, depending on its state.
 */
package cn.solsarex.android.saas.sales_only.ui.module.give

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GiveOrderSearch
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.widget.SalesGiveOrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class SalesGiveOrderListFragment : PullToRefreshFragment<SalesGiveOrderAdapter, SalesOrder>() {

    companion object {
        /**
         * Argument key written by newInstance and read in onCreate.
         */
        private var KEY_ORDER_STATE = "orderState"
        private const val KEY_SEARCH_ENTITY = "searchEntity"

        fun newInstance(orderState: String): SalesGiveOrderListFragment {
            val salesGiveOrderListFragment = SalesGiveOrderListFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ORDER_STATE, orderState)
            salesGiveOrderListFragment.arguments = bundle
            return salesGiveOrderListFragment
        }
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onCreateAdapter(): SalesGiveOrderAdapter {
        return SalesGiveOrderAdapter(list)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        adapter.addChildClickViewIds(R.id.name)
    }

    /**
     * Null until onCreate runs; onLoad passes it on as is, even when it is null.
     */
    private var orderState: String? = null

    override fun onLoad(isLoadMore: Boolean) {
        // getPageStart picks the offset from isLoadMore. The same start is written onto the
        // response before onLoadSuccess receives it.
        val start = listData.getPageStart(isLoadMore)
        SalesOrderService.listGiveOrder(start, Constant.PAGE_NUM,
            orderState, search?.customId, search?.warehouseId,search.beginDate,search.endDate,search.orderNo)
            .compose(ResponseTransformer.transform())
            .subscribe(object : HttpObserver<ListData<SalesOrder>>() {
                override fun onSucceed(data: ListData<SalesOrder>?) {
                    data!!.start = start
                    onLoadSuccess(data)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built without newInstance has no arguments and keeps a null state.
        orderState = arguments?.getString(KEY_ORDER_STATE)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Takes the tapped row from the adapter's own data list.
        val order = adapter.data[position] as SalesOrder
        // Orders in state "3" open in the draft activity and all others in the detail activity;
        // both get sell_give_id under "object_id".
        if (order.state == "3") {
            val i = Intent(activity, GiveOrderDraftActivity::class.java)
            i.putExtra("object_id", order.sell_give_id)
            startActivity(i)
        } else {
            val i = Intent(activity, GiveOrderDetailActivity::class.java)
            i.putExtra("object_id", order.sell_give_id)
            startActivity(i)
        }
    }

    /**
     * Starts as a default search, so loads before the first reLoad run without filters from the
     * activity.
     */
    private var search = GiveOrderSearch()
    fun reLoad(search: GiveOrderSearch) {
        // The stored search is also used by later load-more pages, not just this reload.
        this.search = search
        // isLoadMore false asks getPageStart for the first page.
        onLoad(false)
    }
}
