/*
 * Shows a customer's receipts as a paged list and fills the host activity's total labels from each
 * response. onInit reads the customer and shop ids, then getSet fetches the column settings; only
 * after that succeeds does onLoad(false) request the first page. Each onLoad call works out an
 * offset and page size, sends a request, writes the statistics to this view and the activity, and
 * passes the rows to ListFragment through onLoadSuccess. reload stores a date range, and the next
 * resume-triggered load picks it up. currentStart drops a repeated request for the same non-zero
 * offset.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet
import cn.solsarex.android.saas.sales_only.entity.CustomSetResult
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerReceiptsByOrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.rxjava3.core.Flowable

class CustomerReceiptsByOrderFragment : ListFragment<CustomerReceiptsByOrderAdapter, CustomerDoc>() {
    private var customId: String? = null
    private var shopId: String? = null
    private var startDate: String? = null
    private var endDate: String? = null
    private var relatedCustomerId: String? = null
    private var mOrderBy: String? = null
    private var mOrderType: String? = null
    /**
     * Set by isOpenResumeLoad and cleared by the next onLoad, which then refetches from offset 0.
     */
    private var isResume = false
    /**
     * Set by reload so the next resume load fetches only one page under the new date range.
     */
    private var isOnResult = false
    /**
     * Offset of the last request sent; a second request at the same non-zero offset is skipped
     * until this changes or an error resets it to 0.
     */
    private var currentStart = 0
    /**
     * Column settings from getSet; onLoad returns at once while this is empty, so no list request
     * is sent before the settings arrive with at least one column.
     */
    private var customSetList: ArrayList<CustomSet> = ArrayList()
    private var mTvList = ArrayList<TextView>()
    private var mTvList2 = ArrayList<TextView>()
    /**
     * True while fewer rows are loaded than the server's totalCount; it chooses between
     * loadMoreComplete and loadMoreEnd.
     */
    private var mNeedLoadMore = true
    private var isLoadFinish = true
    /**
     * Receipt count from the latest response without a date filter, kept as a decimal string for
     * setPrepareAmountView.
     */
    var totalAmountCount = "0"

    companion object {
        fun newInstance(customId: String?, shopId: String?): CustomerReceiptsByOrderFragment {
            val fragment = CustomerReceiptsByOrderFragment()
            val bundle = Bundle()
            // These keys must match the ones onInit reads back.
            bundle.putString("customId", customId)
            bundle.putString("shopId", shopId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateAdapter(): CustomerReceiptsByOrderAdapter {
        return CustomerReceiptsByOrderAdapter(list)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        customId = arguments?.getString("customId")
        shopId = arguments?.getString("shopId")
        getSet()
    }

    override fun onLoad(isLoadMore: Boolean) {
        if (customSetList.isNullOrEmpty()) {
            return
        }
        var start = 0
        val limit: Int

        if (isResume) {
            // On resume, reload from the top: either one page after a filter change or everything loaded so far
            if (isOnResult) {
                isOnResult = false
                limit = Constant.PAGE_NUM3
            } else {
                // getPageStart(true) returns the current list size, so the refresh fetches as many
                // rows as were already shown; e.g. 45 loaded rows give start 0, limit 45, keeping
                // the scroll depth. An empty list fetches one normal page.
                limit = getPageStart(isResume).takeIf { it > 0 } ?: Constant.PAGE_NUM3
            }
            isResume = false
        } else {
            // A load-more starts at the current row count, e.g. 20 loaded rows give start 20 and
            // one page of PAGE_NUM3 rows.
            start = getPageStart(isLoadMore)
            limit = Constant.PAGE_NUM3
        }
        // Offset 0 always passes, so refreshes are never blocked; two load-more triggers at start
        // 20 send only one request.
        if (start != 0 && (currentStart == start)) {
            return
        }
        currentStart = start
        FinanceService.getCustomReceiptList(customId, start, limit, startDate, endDate, null, null,
            null, shopId, null, null, relatedCustomerId, mOrderBy, mOrderType)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .flatMap {
                // The response is stamped with the offset it was requested at; onSucceed sets it
                // again before onLoadSuccess.
                it.start = start
                Flowable.just(it)
            }
            .doOnError {
                // The offset is reset only if no later request has replaced it, so the same page
                // can be requested again after a failure.
                if (currentStart == start) currentStart = 0
            }
            .subscribe(object : HttpObserver<CustomerDocData>() {
                override fun onSucceed(t: CustomerDocData?) {
                    if (t == null) return
                    if (activity is CustomerAmountsDetailActivity) {
                        // The activity's received total is written only while it is still empty,
                        // so later filtered loads do not overwrite it.
                        if (activity?.findViewById<TextView>(R.id.tv_total_received_amount)?.text.isNullOrEmpty()) {
                            activity?.findViewById<TextView>(R.id.tv_total_received_amount)?.text =
                                NumberUtils.toStringDecimal(t.statistics?.amount_received)
                                    .formatMoneyText(false, isBold = false)
                        }
                    }
                    // Only unfiltered responses update the count, and the activity label is
                    // refreshed at once only when its pager shows page index 2.
                    if (startDate == null && endDate == null) {
                        totalAmountCount = NumberUtils.toStringDecimal(t.statistics?.total_count)
                        if (activity?.findViewById<ViewPager>(R.id.view_pager)?.currentItem == 2) {
                            setPrepareAmountView()
                        }
                    }
                    requireView().findViewById<TextView>(R.id.tv_total_list_count).text =
                        t.statistics?.total_count
                    requireView().findViewById<TextView>(R.id.tv_total_list_amount).text =
                        "${NumberUtils.toStringDecimal(t.statistics?.amount_received)
                            .formatMoneyText(false, 1f, false)}元"
                    requireView().findViewById<TextView>(R.id.tv_total_discount_amount).text =
                        "${NumberUtils.toStringDecimal(t.statistics?.discount_amount)
                            .formatMoneyText(false, 1f, false)}元"
                    t.start = start
                    onLoadSuccess(t)
                    // This is checked after onLoadSuccess has merged the rows, e.g. 40 rows
                    // against totalCount 45 leaves load-more open.
                    mNeedLoadMore = list.size < t.totalCount
                    adapter.notifyDataSetChanged()
                    if (list.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.ll_total_label).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_total_label).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.GONE
                        onPageSuccess()
                    }
                    // Load-more is switched back on after every successful response, then marked
                    // either complete or ended.
                    adapter.loadMoreModule.isEnableLoadMore = true
                    if (mNeedLoadMore) {
                        adapter.loadMoreModule.loadMoreComplete()
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }

                override fun showProgressDialog(): Context? {
                    return activity
                }

                override fun onFinish() {
                    super.onFinish()
                    // Lets the fragment know that no request is still in progress.
                    isLoadFinish = true
                }
            })
    }

    /**
     * Returns the current row count for a load-more and 0 otherwise; a refresh on resume also uses
     * this row count as its page size.
     */
    private fun getPageStart(isLoadMore: Boolean): Int {
        return if (isLoadMore) {
            (list!!.size)
        } else 0
    }

    fun getSet() {
        // Fetches the column settings for the receipt-list endpoint path.
        FinanceService.getCustomSetDetail("app/financialLog/customReceiptList")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomSetResult>() {
                override fun onSucceed(t: CustomSetResult?) {
                    customSetList.clear()
                    // If cols_value is null, the settings list stays empty and the onLoad call
                    // below returns without loading.
                    t?.cols_value?.let { customSetList.addAll(it) }
                    onLoad(false)
                }
            })
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        val item = adapter.getItem(position) as CustomerDoc
        // Receipt-type entries open their receipt, so receipt_id replaces deal_id before the jump.
        if (item.deal_type_id.equals(OrderJumpUtils.DEAL_TYPE_RECEIVE)) {
            item.deal_id = item.receipt_id
        }
        OrderJumpUtils.jump(
            context!!,
            item.deal_type_id ?: "",
            item.deal_id ?: ""
        )
    }

    /**
     * Sends no request; it only stores the range and marks the next resume load to refetch one
     * page from offset 0 with it.
     */
    fun reload(startDate: String?, endDate: String?) {
        isOnResult = true
        this.startDate = startDate
        this.endDate = endDate
    }

    override fun isOpenResumeLoad(): Boolean {
        // Besides answering the question, this arms the one-shot resume refresh used in onLoad.
        this.isResume = true
        return super.isOpenResumeLoad()
    }

    fun setPrepareAmountView() {
        // A count such as "12" shows the label with that number; "0" or a value that parses to
        // zero hides it.
        if (NumberUtils.toDouble(totalAmountCount) != 0.0) {
            activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.visibility = View.VISIBLE
            activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.text = "收款笔数:$totalAmountCount"
        } else {
            activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.visibility = View.GONE
        }
    }

    override fun onCreateContentResId() = R.layout.fragment_customer_receipts_by_order

    fun scrollToTop() {
        // Does nothing when the recycler view is null.
        recyclerView?.scrollToPosition(0)
    }
}
