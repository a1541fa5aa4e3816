/*
 * Shows a pull-to-refresh, paged list of sales return orders and opens a return order's detail
 * screen when a row is tapped. The factories store an order state and optionally a sales order id
 * in the arguments, and onCreate copies them into fields. Each onLoad sends them to
 * SalesReturnOrderService.list together with the stored user and shop ids and every field of the
 * advanced search. The page start is then written onto the result before it is handed back to the
 * base fragment.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.returnx.ReturnSearch
import cn.solsarex.android.saas.sales_only.service.SalesReturnOrderService
import cn.solsarex.android.saas.sales_only.ui.widget.SalesReturnOrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * A simple [Fragment] subclass.
 * Use the [SalesReturnOrderListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SalesReturnOrderListFragment : PullToRefreshFragment<SalesReturnOrderAdapter, SalesOrderReturn>() {

    /**
     * 高级查询
     */
    var search: ReturnSearch = ReturnSearch()

    /**
     * 订单状态，见OrderState， null 表示不需查询
     */
    private var orderState: String? = null

    /**
     * 销售单id
     */
    var sell_id: String? = null

    override fun onCreateAdapter(): SalesReturnOrderAdapter {
        // The adapter is built on the base class's list, the same list that onItemClick indexes
        // into.
        return SalesReturnOrderAdapter(list)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {

    }

    override fun onLoad(isLoadMore: Boolean) {
        // The start is computed once, so the value sent with the request is the same value later
        // written onto the response.
        val start = listData.getPageStart(isLoadMore)
        // An empty or blank state from the arguments becomes null before it is sent, e.g. "" or "
        // " is sent as null.
        orderState = if (StringUtils.isBlank(orderState)) null else orderState
        // Page size is always Constant.PAGE_NUM, and the user and shop ids are read from SpUtils
        // on every load rather than cached.
        SalesReturnOrderService.list(start, Constant.PAGE_NUM, orderState, sell_id, SpUtils.getString("sp_user_id"),
                SpUtils.getString("sp_shop_id"), search.orderNo, search.warehouseId, search.returnState, search.customerId,
                search.accountId, search.min, search.max, search.beginDate, search.endDate)
                .compose(ResponseTransformer.transform<ListData<SalesOrderReturn>>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<SalesOrderReturn>?>() {
                    protected override fun onSucceed(t: ListData<SalesOrderReturn>?) {
                        // If the response body is null the assignment is skipped, but null is
                        // still passed to onLoadSuccess.
                        t?.start = start
                        onLoadSuccess(t)
                    }

                    // The observer reports loading and error state through this fragment as its
                    // IPageView.
                    override fun showPageView(): IPageView {
                        return this@SalesReturnOrderListFragment
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are null, both orderState and sell_id stay null, and sell_id is also null
        // for instances made by the one-argument newInstance.
        orderState = arguments?.getString(ARG_PARAM_STATE)
        sell_id = arguments?.getString(ARG_PARAM_SELL_ID)
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The position maps straight into list, so the adapter must keep showing that list in the
        // same order.
        val sor = list[position]
        SalesReturnOrderDetailActivity.start(activity, sor.return_id)
    }

    companion object {
        private const val ARG_PARAM_STATE = "orderState"
        private const val ARG_PARAM_SELL_ID = "sellId"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SalesReturnOrderListFragment.
         */
        fun newInstance(orderState: String): SalesReturnOrderListFragment {
            // Sets only the state argument, so loads from this instance send a null sales order
            // id.
            val fragment = SalesReturnOrderListFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_STATE, orderState)
            fragment.arguments = args
            return fragment
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SalesReturnOrderListFragment.
         */
        fun newInstance(orderState: String, sellId: String): SalesReturnOrderListFragment {
            // Both values go into the arguments bundle, where onCreate reads them back.
            val fragment = SalesReturnOrderListFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_STATE, orderState)
            args.putString(ARG_PARAM_SELL_ID, sellId)
            fragment.arguments = args
            return fragment
        }
    }
}
