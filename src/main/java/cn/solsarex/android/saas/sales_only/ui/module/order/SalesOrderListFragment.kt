/*
 * Shows one tab of a paged, pull-to-refresh sales order list, filtered by an order state and a
 * search entity, and fetches each page from SalesOrderService. newInstance packs the state and
 * filters into arguments, onCreate reads them back, and onInit sets the adapter's left view and
 * the bottom summary bar from the state. onLoad works out the page bounds, joins the batch
 * filters, calls the service, and on success marks repeated orders on the host
 * SalesOrderListActivity, passes the page to onLoadSuccess and fills in the totals. reLoad and
 * isOpenResumeLoad only set flags that the next onLoad reads.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SearchEntity
import cn.solsarex.android.saas.sales_only.entity.sales.SalesOrderListData
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.widget.SalesOrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class SalesOrderListFragment : PullToRefreshFragment<SalesOrderAdapter, SalesOrder>() {

    companion object {

        private const val KEY_ORDER_STATE = "orderState"
        private const val KEY_SEARCH_ENTITY = "searchEntity"

        /**
         * Passing both values through the arguments Bundle lets the framework restore them when it
         * recreates the fragment.
         */
        fun newInstance(orderState: String, searchEntity: SearchEntity): SalesOrderListFragment {
            val fragment = SalesOrderListFragment()
            val args = Bundle()
            args.putString(KEY_ORDER_STATE, orderState)
            args.putSerializable(KEY_SEARCH_ENTITY, searchEntity)
            fragment.arguments = args
            return fragment
        }
    }

    private var orderState: String? = null

    /**
     * Set by isOpenResumeLoad and cleared by the next onLoad.
     */
    private var isResume = false
    /**
     * Set by reLoad so that the resume-triggered load asks for a fresh first page of 30.
     */
    private var isOnResult = false
    private var searchEntity: SearchEntity = SearchEntity()
    private var payStatus: String? = null
    private var keyWord: String? = null

    override fun getContentResId(): Int {
        return R.layout.fragment_sales_order_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        orderState = arguments?.getString(KEY_ORDER_STATE)
        // The cast needs a non-null SearchEntity, so the fragment must be built through
        // newInstance.
        searchEntity = arguments?.getSerializable(KEY_SEARCH_ENTITY) as SearchEntity
    }

    override fun onCreateAdapter(): SalesOrderAdapter {
        return SalesOrderAdapter(list)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {

        // The left view shows only for state "0" or when no state was given.
        adapter.showLeftView = orderState == "0" || orderState.isNullOrEmpty()

        // State "7" hides both the shadow and the bottom totals bar, and every other state shows
        // them.
        if ("7" == orderState) {
            requireView().findViewById<View>(R.id.view_shadow).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.vg_bottom).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.view_shadow).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.vg_bottom).visibility = View.VISIBLE
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        var pageStart = 0
        var pageSize = 30
        // On a resume load the start stays 0. After reLoad the size stays 30. Otherwise the size
        // comes from listData.getPageStart(true), so the reload begins again at the top.
        if (isResume) {
            if (isOnResult) {
                isOnResult = false
            } else {
                pageSize = listData.getPageStart(isResume)
            }
            isResume = false
        } else {
            pageStart = listData.getPageStart(isLoadMore)
        }
        var batchNumberList :String? = null
        var agentSellList : String? = null
        var isFirst = true
        // Batch entries with an owner_id other than "0" go into agentSellList, and all others go
        // into batchNumberList. For example, entries (owner "5", agent 11), (owner "0", batch B1)
        // and (owner null, batch C2) give agentSellList "11" and batchNumberList "B1,C2". A list
        // that gets no entries stays null.
        if (!searchEntity.batchEntityList.isNullOrEmpty()) {
            searchEntity.batchEntityList?.map {
                if(!it.owner_id.isNullOrEmpty() && it.owner_id != "0")  {
                    if (!agentSellList.isNullOrEmpty()) {
                        agentSellList += ","
                    }
                    agentSellList = (agentSellList ?: "") + it.agent_sell_id
                } else {
                    if(!isFirst) {
                        batchNumberList += ","
                    }else{
                        isFirst = false
                    }
                    batchNumberList = (batchNumberList ?: "") + it.batch_number
                }
            }

        }
        // Keeps the offset this request used, so the callback can tell a first page from a later
        // one.
        val start = pageStart

        SalesOrderService.list(pageStart, pageSize,
                orderState,
                searchEntity.customId,
                searchEntity.shopId,
                searchEntity.warehouseId,
                searchEntity.createUserId,
                searchEntity.orderNo,
                searchEntity.deliveryState,
                searchEntity.beginDate,
                searchEntity.endDate,
                searchEntity.accountId,
                searchEntity.minAmount ,
                searchEntity.maxAmount ,
                searchEntity.receivedState,
                searchEntity.sellerId,
                searchEntity.trace_no,
                searchEntity.note,
                searchEntity.goods,
                keyWord,
                batchNumberList,
                agentSellList
        )
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrderListData>() {
                    override fun onSucceed(t: SalesOrderListData?) {
                        if (t != null) {

                            // 重复订单提示
                            if(start == 0) {
                                (activity as SalesOrderListActivity).isHasRepeatOrder = false
                            }else {
                                with(activity as SalesOrderListActivity) {
                                    if (!isHasRepeatOrder) {
                                        list.forEach { first ->
                                            t.list.forEach {
                                                if (first.sell_id == it.sell_id) {
                                                    isHasRepeatOrder = true
                                                    // This label names the inner forEach, so it only
                                                    // ends the current inner lambda call.
                                                    return@forEach
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            (activity as SalesOrderListActivity).showRepeatOrderTipView()

                            // Marks the response with its requested offset before onLoadSuccess
                            // takes it.
                            t.start = start
                            onLoadSuccess(t)
                            // The amounts show two decimals and the count shows none. The "\n"
                            // puts each label above its value.
                            requireView().findViewById<TextView>(R.id.tv_total_amount).text = String.format("销售金额：\n%s", NumberUtils.toString(t.total_amount, 2))
                            requireView().findViewById<TextView>(R.id.tv_total_amount_received).text= String.format("销售实收：\n%s", NumberUtils.toString(t.total_received_amount, 2))
                            requireView().findViewById<TextView>(R.id.tv_total_count).text = String.format("销售笔数：\n%s", NumberUtils.toString(t.number, 0))
                        }
                    }

                    // The observer is given the fragment itself as its IPageView.
                    override fun showPageView(): IPageView {
                        return this@SalesOrderListFragment
                    }

                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // If sell_id is null, the detail screen gets an empty string instead.
        SalesDetailActivity.startActivity(activity as Context?, list[position].sell_id ?: "", true)
    }

    /**
     * Stores new filters and sets isOnResult but starts no request, so the list changes only on
     * the next onLoad.
     */
    fun reLoad(searchEntity: SearchEntity, payStatus: String?, keyWord: String?) {

        isOnResult = true
        this.searchEntity = searchEntity
        this.payStatus = payStatus
        this.keyWord = keyWord
    }

    /**
     * Asking this has a side effect: it marks the next onLoad as a resume load.
     */
    override fun isOpenResumeLoad(): Boolean {
        isResume = true
        return super.isOpenResumeLoad()
    }
}
