/*
 * Shows a customer's owed-amount records as a paged list inside CustomerAmountsDetailActivity,
 * fetching each page from FinanceService with filters taken from the activity's search object and
 * the fragment arguments. On the first page it also pushes totals back into the activity, fills a
 * header view with count and amount, and may put a synthetic opening-balance row first. Because
 * that row is not a server record, the isReduce flag carries state into the next load to shift its
 * offset. Product rows inside each record are revealed in steps through the tv_more child click.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.entity.CustomerDocSearch
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAmountsDetailAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAmountsDetailByOrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class CustomerOwedFragment : ListFragment<CustomerAmountsDetailAdapter, CustomerDoc>() {
    companion object {
        /**
         * Arguments are stored under plain string keys that onInit reads back; customName and
         * isShopInitAmount are stored here but never read in this class.
         */
        fun newInstance(customId: String?, customName: String?, isShopInitAmount: Boolean, shopId: String?, showType: String?): CustomerOwedFragment {
            val fragment = CustomerOwedFragment()
            val bundle = Bundle()
            bundle.putString("customId", customId)
            bundle.putString("customName", customName)
            bundle.putBoolean("isShopInitAmount", isShopInitAmount)
            bundle.putString("shopId", shopId)
            bundle.putString("showType", showType)
            fragment.arguments = bundle
            return fragment
        }
    }
    private lateinit var tvTotalListCount: TextView
    private lateinit var tvTotalListAmount: TextView
    private var customId: String? = null
    private lateinit var headView: View
    /**
     * Set only when the first page got an inserted opening-balance row; consumed by the next
     * onLoad with start above zero.
     */
    private var isReduce: Boolean = false
    private var startDate: String? = null
    private var endDate: String? = null
    private var shopId: String?= null
    private var showType: String? = "1"
    /**
     * Last response received; setPrepareAmountView reads its prepaid amount, so that call depends
     * on a prior successful load.
     */
    var customData: CustomerDocData? = null
    /**
     * The adapter type follows the activity's integer showType: 0 gives the plain adapter, any
     * other value the by-order one.
     */
    override fun onCreateAdapter(): CustomerAmountsDetailAdapter {
        val activity = activity as CustomerAmountsDetailActivity
        return if (activity.showType == 0){
            CustomerAmountsDetailAdapter(list, false)
        } else{
            CustomerAmountsDetailByOrderAdapter(list, false) as CustomerAmountsDetailAdapter
        }
    }
    override fun onCreateContentResId(): Int {
        return R.layout.fragment_customer_owed
    }
    /**
     * The header view is inflated here, before any load, because onSucceed writes into its two
     * TextViews.
     */
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        customId = arguments?.getString("customId")
        shopId = arguments?.getString("shopId")
        showType = arguments?.getString("showType")
        getHeadView()
        adapter.addChildClickViewIds(R.id.tv_more)
    }
    /**
     * Loads one page and merges it into the list through onLoadSuccess; the activity's search
     * fields and the dates set by reload(startDate, endDate) go into the request.
     */
    override fun onLoad(isLoadMore: Boolean) {
        var start = listData.getPageStart(isLoadMore)
        // The inserted opening row is counted in the list but does not exist on the server, so the
        // offset for the next page is pulled back by one, once; for example, a computed start of
        // 21 becomes 20.
        if (start > 0 && isReduce) {
            start--
            isReduce = false
        }
        val limit = Constant.PAGE_NUM3
        val search = (requireActivity() as CustomerAmountsDetailActivity).search
        FinanceService.getCustomCounterOwedList(customId, start, limit, startDate, endDate, search.order_no, search.pay_state_id, "2", null, showType,
            search.relatedCustomerId, search.word, search.deal_type_id, search.sell_user_id, search.create_user_id,shopId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomerDocData>() {
                @SuppressLint("SetTextI18n")
                override fun onSucceed(t: CustomerDocData?) {
                    customData = t
                    if (t != null) {
                        // Only the first page changes activity totals, the related-customer flag
                        // and the header, so loading more pages leaves them as they are.
                        if (start == 0) {
                            // 当在首页才需要做这两个更新
                            if (activity is CustomerAmountsDetailActivity) {
                                (activity as CustomerAmountsDetailActivity).totalAmountOwed = t.statistics?.total_amount_owed
                                activity?.apply {
                                    findViewById<TextView>(R.id.tv_total_owed_amount)?.text = NumberUtils.toStringDecimal(t.statistics?.total_amount_owed).formatMoneyText()
                                }

                                // Whether the pager is on item 0 or item 1, the prepaid balance
                                // line is shown; other items leave it unchanged.
                                val item1 = activity?.findViewById<ViewPager>(R.id.view_pager)?.currentItem
                                if (item1 == 0 ) {
                                    setPrepareAmountView()
                                } else if ( activity?.findViewById<ViewPager>(R.id.view_pager)?.currentItem == 1) {
                                    setPrepareAmountView()
                                }
                                (activity as CustomerAmountsDetailActivity).apply {
                                    // Link type "2" turns on the related-customer display in both
                                    // the activity and the adapter.
                                    showRelatedCustomer = t.statistics?.link_custom_type == "2"
                                }
                            }

                            adapter.isShowRelatedCustomer = t.statistics?.link_custom_type == "2"
                            // With showType "1" the header uses the response's top-level count and
                            // amount; any other value uses the statistics block instead.
                            if (showType == "1"){
                                tvTotalListCount.text = t.totalCount.toInt().toString()
                                tvTotalListAmount.text = "${NumberUtils.toStringDecimal(t.amount).formatMoneyText(false, 1.0F, false)}元"
                            }else{
                                tvTotalListCount.text = t.statistics?.total_count
                                tvTotalListAmount.text = "${NumberUtils.toStringDecimal(t.statistics?.amount_owed).formatMoneyText(false, 1.0F, false)}元"
                            }

                            if (activity is CustomerAmountsDetailActivity){
                                (activity as CustomerAmountsDetailActivity).shareDate = t
                            }
                        }
                        // Each record's products are marked visible up to and including the index
                        // held in that record's start; with start "2", indices 0 to 2 are shown.
                        t.start = start
                        t.list.forEach {
                            it.products?.apply {
                                forEachIndexed { index, customerDocProduct ->
                                    customerDocProduct.is_show = index <= NumberUtils.toInt(it.start)
                                }
                            }
                        }


                        val initDoc = t.init
                        // Only the first page gets an opening-balance row, and only when the
                        // initial owed amount is nonzero; it goes at index 0 with the adapter's
                        // DOC_TYPE_INIT type so clicks can recognise it.
                        if (NumberUtils.toDouble(initDoc?.owed_amount) != 0.0 && start == 0) {
                            isReduce = true
                            val customerDoc = CustomerDoc()
                            customerDoc.deal_type_id = adapter.DOC_TYPE_INIT
                            customerDoc.deal_type_name = "期初"
                            customerDoc.owed_amount = initDoc?.owed_amount
                            t.list.add(0, customerDoc)
                        } else {
                            isReduce = false
                        }
                        onLoadSuccess(t)
                        // The header is removed for an empty page and added only if the adapter
                        // has none, so repeated loads never stack copies.
                        if (t.list == null || t.list.isEmpty()) {
                            adapter.removeHeaderView(headView)
                        }else if (!adapter.hasHeaderLayout()){
                            adapter.addHeaderView(headView)
                        }
                        // A fresh empty view is set after every successful load, because the
                        // getter inflates a new one on each access.
                        adapter.setEmptyView(emptyView)
                    }
                }

                override fun showPageView(): IPageView? {
                    return this@CustomerOwedFragment
                }
            })

    }

    /**
     * Inflated with no parent; the two TextViews kept here are later filled by onSucceed.
     */
    private fun getHeadView() {
        headView = layoutInflater.inflate(R.layout.layout_customer_amounts_detail_hv, null)
        tvTotalListCount = headView.findViewById(R.id.tv_total_list_count)
        tvTotalListAmount = headView.findViewById(R.id.tv_total_list_amount)
    }


    /**
     * Opening-balance rows have no document to open, so a click on one does nothing.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = adapter.getItem(position) as CustomerDoc
        if (item.deal_type_id == this.adapter.DOC_TYPE_INIT) {
            return
        }
        // For receipt records the receipt id replaces deal_id before the jump, and this change is
        // written into the list item itself.
        if (item.deal_type_id.equals(OrderJumpUtils.DEAL_TYPE_RECEIVE)) {
            item.deal_id = item.receipt_id
        }
        OrderJumpUtils.jump(context!!, item.deal_type_id ?: "", item.deal_id ?: "")
    }


    /**
     * Each tv_more tap raises the record's start by 10 and shows products up to that index; from
     * "2" it becomes 12, so indices 0 to 12 are visible.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        val item = adapter.getItem(position) as CustomerDoc
        if (view.id == R.id.tv_more) {
            val pageCount = 10
            val newCount = NumberUtils.toInt(item.start) + pageCount
            item.start = newCount.toString()
            item.products?.apply {
                forEachIndexed { index, customerDocProduct ->
                    customerDocProduct.is_show = index <= newCount
                }
            }
            // The whole list is redrawn instead of one position, since header rows shift adapter
            // positions.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only stores the date range; the new dates take effect the next time onLoad runs.
     */
    fun reload(startDate: String?, endDate: String?) {
        this.startDate = startDate
        this.endDate = endDate
    }

    /**
     * Fills the RecyclerView with a match-parent empty layout and fixed "暂无数据" text.
     */
    private val emptyView: View
        get() {
            val emptyView: View = View.inflate(activity, R.layout.layout_common_empty_view,null)
            val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT)
            emptyView.setLayoutParams(layoutParams)
            (emptyView.findViewById(R.id.tv_empty) as TextView).text = "暂无数据"
            return emptyView
        }
    /**
     * Reads customData, so before any successful load it formats a missing prepaid amount; it also
     * makes the activity's prepaid TextView visible.
     */
    @SuppressLint("SetTextI18n")
    fun setPrepareAmountView(){
        activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.apply {
            visibility = View.VISIBLE
        }

        activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.text = "预收款余额：" + NumberUtils.toStringDecimal(customData?.statistics?.amount_prepare).formatMoneyText(false, 1.0F, false) + '元'
    }

    /**
     * Safe-call on recyclerView, so calling this before the list exists does nothing.
     */
    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    fun reload(search: CustomerDocSearch) {

    }
}
