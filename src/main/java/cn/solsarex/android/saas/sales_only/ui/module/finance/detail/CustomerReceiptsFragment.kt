/*
 * Shows one customer's receipt records as a paged table whose columns come from a server-side
 * column setting. onInit reads the customer and shop ids from the arguments, wires the scroll
 * views and calls getSet. getSet fetches the column list, has initListTitle build two matching
 * header rows, then starts the first onLoad. onLoad requests a page from FinanceService, fills the
 * totals and the list, and updates the empty or table views. Header clicks go through
 * onSortChange, which changes mOrderBy and mOrderType and reloads from offset 0; reload and
 * isOpenResumeLoad set flags that the next onLoad reads on its resume branch.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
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
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomShowSettingActivity
import cn.solsarex.android.saas.sales_only.ui.view.ObservableHorizontalScrollView
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerReceiptsAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.rxjava3.core.Flowable

/**
 * List and adapter come from ListFragment; the adapter wraps the same list that onLoad clears and
 * appends to.
 */
class CustomerReceiptsFragment: ListFragment<CustomerReceiptsAdapter, CustomerDoc>() {
    private var customId: String? = null
    private var shopId: String? = null
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Count of receipts, as a string, taken from the statistics only when no date range is set;
     * setPrepareAmountView reads it.
     */
    var totalAmountCount: String = "0"
    /**
     * Set by reload and cleared by the resume branch of onLoad, which then asks for a fresh first
     * page instead of reusing the loaded count.
     */
    private var isOnResult = false
    /**
     * Column settings from getSet; while it is empty onLoad sends no request.
     */
    private var customSetList = arrayListOf<CustomSet>()
    /**
     * Sortable header TextViews of the inline row, in display order; each one's tag is its index
     * here.
     */
    private val mTvList = arrayListOf<TextView>()
    /**
     * Same as mTvList for the sticky row; both lists are built with the same filters, so index i
     * refers to the same column in each.
     */
    private val mTvList2 = arrayListOf<TextView>()
    private var relatedCustomerId: String? = null
    private var mOrderBy: String? = null
    /**
     * Holds "desc", "asc" or null, and is set together with mOrderBy in onSortChange.
     */
    private var mOrderType:String? = null
    /**
     * False once the list holds totalCount rows; stops bottom-of-scroll loads.
     */
    private var mNeedLoadMore = true
    /**
     * Offset of the last page requested; used to drop a repeated request for the same nonzero
     * offset.
     */
    private var currentStart = 0
    /**
     * Set by isOpenResumeLoad so the next onLoad reloads from offset 0.
     */
    private var isResume = false

    override fun onCreateAdapter(): CustomerReceiptsAdapter = CustomerReceiptsAdapter(list)

    override fun onCreateContentResId(): Int = R.layout.fragment_customer_receipts

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        customId = arguments?.getString("customId")
        shopId = arguments?.getString("shopId")
        // Vertical scroll drives two things: the sticky header copy and loading the next page at
        // the bottom.
        requireView().findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener{ v, scrollX, scrollY, oldScrollX, oldScrollY ->

            requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv_title_bar).visibility =
                if(scrollY > requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv).top) View.VISIBLE else View.GONE

            val contentView = v.getChildAt(0)
            // Bottom is reached when scrollY equals content height minus viewport height, e.g.
            // content 2000px in an 800px viewport gives 1200.
            if (scrollY == (contentView.measuredHeight - v.measuredHeight)) {
                LogUtils.d("onBottom")
                if (mNeedLoadMore) {
                    onLoad(true)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the column settings screen with type 1.
                CustomShowSettingActivity.start(activity, 1)
            }
        })

        // Both horizontal scrollers mirror each other, so body columns and sticky headers stay
        // aligned; tv_see_more shows only while at the leftmost position.
        requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv)
                .setScrollListener(object : ObservableHorizontalScrollView.ScrollListener {
                    override fun onScrollChanged(view: ObservableHorizontalScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
                        requireView().findViewById<RoundTextView>(R.id.tv_see_more).visibility =
                            if (x == 0) View.VISIBLE else View.GONE
                        requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv_title_bar).scrollTo(x, 0)
                    }
                })

        requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv_title_bar)
                .setScrollListener(object : ObservableHorizontalScrollView.ScrollListener{
                    override fun onScrollChanged(view: ObservableHorizontalScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
                        requireView().findViewById<RoundTextView>(R.id.tv_see_more).visibility =
                                if (x == 0) View.VISIBLE else View.GONE
                        requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv).scrollTo(x, 0)
                    }
                })
        // Columns must be known before any page loads, so the first request is started from
        // getSet's success.
        getSet()

    }

    /**
     * Chooses offset and page size from the resume, reload and load-more state, then requests a
     * page and renders it.
     */
    override fun onLoad(isLoadMore: Boolean) {
        if (customSetList.isEmpty()){
            return
        }
        val start: Int
        val pageNum: Int
        // Resume branch: reload from offset 0, either one normal page after a date change or as
        // many rows as are loaded now.
        if (isResume) {
            //返回页面时从头重新加载，条数取已加载的数量
            start = 0
            if (isOnResult) {
                isOnResult = false
                // After reload the date range has changed, so the old row count says nothing and
                // one normal page is requested.
                pageNum = Constant.PAGE_NUM3
            } else {
                // getPageStart(true) returns list.size, used here as the page size, not as an
                // offset. With an empty list this asks for one normal page.
                pageNum = getPageStart(isResume).takeIf { it > 0 } ?: Constant.PAGE_NUM3
            }
            // The flag is one-shot; later calls use the normal paging branch.
            isResume = false
        } else {
            // Load more starts at the current size, e.g. 20 loaded rows give start 20; a refresh
            // gives 0.
            start = getPageStart(isLoadMore)
            pageNum = Constant.PAGE_NUM3
        }
        //防止请求两次同一分页数据
        if (start != 0 && currentStart == start) return
        // A bottom scroll firing twice with 20 rows sends only the first request for offset 20;
        // offset 0 always passes.
        currentStart = start

        FinanceService.getCustomReceiptList(customId, start, pageNum, startDate, endDate, null, null, null, shopId, null, null, relatedCustomerId, mOrderBy, mOrderType)
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .flatMap { data ->
                    data.start = start
                    Flowable.just(data)
                }
                .doOnError {
                    // Clears the guard if this offset failed, so the same page can be requested
                    // again.
                    if (currentStart == start) currentStart = 0
                }
                .subscribe(object : HttpObserver<CustomerDocData>() {
                    // The hosting activity is the context for the progress dialog.
                    override fun showProgressDialog(): Context? = activity

                    override fun onSucceed(t: CustomerDocData?) {
                        if (t != null) {
                            if (activity is CustomerAmountsDetailActivity) {
                                // The activity-wide received total is written only while empty, so
                                // the first loaded response sets it and later pages or filters
                                // leave it.
                                if (activity?.findViewById<TextView>(R.id.tv_total_received_amount)?.text.isNullOrEmpty()) {
                                    activity?.findViewById<TextView>(R.id.tv_total_received_amount)?.text = NumberUtils.toStringDecimal(t.statistics?.amount_received).formatMoneyText(false)
                                }
                            }
                            // Only unfiltered results update the receipt count; the count is shown
                            // at once only when the view pager is on page index 2.
                            if (startDate == null && endDate == null) {
                                totalAmountCount = NumberUtils.toStringDecimal(t.statistics?.total_count)
                                activity?.let {
                                    it.findViewById<ViewPager>(R.id.view_pager)?.let {
                                        if (it.currentItem == 2) {
                                            setPrepareAmountView()
                                        }
                                    }
                                }
                            }
                            // Table totals come from the response statistics on every page,
                            // filtered or not.
                            requireView().findViewById<TextView>(R.id.tv_total_list_count).text = t.statistics?.total_count
                            requireView().findViewById<TextView>(R.id.tv_total_list_amount).text = "${NumberUtils.toStringDecimal(t.statistics?.amount_received).formatMoneyText(false, 1f, false)}元"
                            requireView().findViewById<TextView>(R.id.tv_total_discount_amount).text = "${NumberUtils.toStringDecimal(t.statistics?.discount_amount).formatMoneyText(false, 1f, false)}元"
                            // A refresh replaces the rows; load more appends.
                            if (!isLoadMore) {
                                this@CustomerReceiptsFragment.list.clear()
                            }
                            this@CustomerReceiptsFragment.list.addAll(t.list)
                            // e.g. 20 rows loaded and totalCount 35 keeps loading on; at 35 it
                            // stops.
                            mNeedLoadMore = list.size < t.totalCount
                            //刷新adapter
                            adapter.notifyDataSetChanged()

                            // With no rows the table headers, totals and see-more hint are hidden
                            // and the empty view shown.
                            requireView().findViewById<RoundTextView>(R.id.tv_see_more).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE

                            if (list.isEmpty()) {
                                requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_total_label).visibility = View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.rl_owed_detail_label).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                            }else {
                                requireView().findViewById<ObservableHorizontalScrollView>(R.id.hsv).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.ll_total_label).visibility = View.VISIBLE
                                requireView().findViewById<RelativeLayout>(R.id.rl_owed_detail_label).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.GONE
                                onPageSuccess()
                            }
                            // The adapter's load-more is marked complete or ended to match
                            // mNeedLoadMore.
                            adapter.loadMoreModule.isEnableLoadMore = true
                            if (mNeedLoadMore){
                                adapter.loadMoreModule.loadMoreComplete()
                            }else{
                                adapter.loadMoreModule.loadMoreEnd()
                            }
                        }
                    }
                })
    }

    /**
     * Offset for the next request: current row count for load more, else 0. The resume branch also
     * uses it as a page size.
     */
    private fun getPageStart(isLoadMore: Boolean): Int {
        return if (isLoadMore) list.size else 0
    }

    /**
     * Fetches column settings for the receipt list key, rebuilds the headers and loads the first
     * page; each call resets the table.
     */
    fun getSet(){
        FinanceService.getCustomSetDetail("app/financialLog/customReceiptList").compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomSetResult>() {

                    override fun onSucceed(t: CustomSetResult?) {
                        // Cleared even when the result or its cols_value is null, leaving no
                        // columns, which keeps onLoad from requesting.
                        customSetList.clear()
                        t?.let {
                            it.cols_value?.let { cols -> customSetList.addAll(cols) }
                        }
                        // The adapter gets the same list object, so its cells follow the header
                        // order built below.
                        adapter.customSetList = customSetList
                        initListTitle()
                        onLoad(false)
                    }
                })
    }

    /**
     * Builds the column headers twice: once into ll_list_title inside the table and once into
     * ll_list_title2 in the sticky bar.
     */
    private fun initListTitle() {
        // Sizes are given in dp and converted to pixels for this device.
        val margin = DensityUtil.dip2px(context, 8f)
        val rightMargin = DensityUtil.dip2px(context, 8f)
        val dateRightWidth = DensityUtil.dip2px(context, 92f)
        val receiptUserWidth = DensityUtil.dip2px(context, 72f)
        val amountWidth = DensityUtil.dip2px(context, 83f)
        // Views and lists are emptied first so a repeated getSet does not duplicate headers or
        // shift sort indexes.
        mTvList.clear()
        mTvList2.clear()
        requireView().findViewById<LinearLayout>(R.id.ll_list_title).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ll_list_title2).removeAllViews()
        // Only entries with is_show "1" and one of the six known fields get a header, in the
        // server's order; other fields are skipped.
        customSetList.forEach {
            if(it.is_show == "1") {
                if (it.field == "tdate") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.LEFT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "收款日期"
                    tv.textSize = 12F
                    val params = LinearLayout.LayoutParams(dateRightWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title).addView(titleV, params)
                    mTvList.add(tv)
                    // Tag is the index among sortable headers only, e.g. tdate, receipt_user_name,
                    // amount_received give tags 0 and 1, since the receiver column is not added.
                    tv.tag = mTvList.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "tdate")
                    }
                } else if (it.field == "receipt_user_name") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.LEFT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    // The receiver column drops the sort icon and has no click handler, so it
                    // cannot be sorted.
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    tv.text = "收款人"
                    tv.textSize = 12F
                    tv.setPadding(margin, 0, 0, 0)
                    val params = LinearLayout.LayoutParams(receiptUserWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title).addView(titleV, params)
                } else if (it.field == "amount_received") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "实收金额"
                    tv.textSize = 12F
                    tv.setPadding(0, 0, rightMargin, 0)
                    val params = LinearLayout.LayoutParams(dateRightWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title).addView(titleV, params)
                    mTvList.add(tv)
                    tv.tag = mTvList.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "amount_received")
                    }
                } else if (it.field == "discount_amount") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "优惠金额"
                    tv.textSize = 12F
                    tv.setPadding(0, 0, rightMargin, 0)
                    val params = LinearLayout.LayoutParams(amountWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title).addView(titleV, params)
                    mTvList.add(tv)
                    tv.tag = mTvList.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "discount_amount")
                    }
                } else if (it.field == "prepare_receipt_amount"){
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "预收款核销"
                    tv.textSize = 12F
                    tv.setPadding(0, 0, rightMargin, 0)
                    val params = LinearLayout.LayoutParams(dateRightWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title).addView(titleV, params)
                    mTvList.add(tv)
                    tv.tag = mTvList.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "prepare_receipt_amount")
                    }
                } else if (it.field == "amount_receivable") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "应收金额"
                    tv.textSize = 12F
                    // This header has no extra right padding, unlike the other right-aligned
                    // amount headers.
                    val params = LinearLayout.LayoutParams(amountWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title).addView(titleV, params)
                    mTvList.add(tv)
                    tv.tag = mTvList.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "amount_receivable")
                    }
                }
            }
        }
        // Second pass builds the sticky row with the same conditions, so mTvList2 indexes match
        // mTvList.
        customSetList.forEach {
            if(it.is_show == "1") {
                if (it.field == "tdate") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.LEFT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "收款日期"
                    tv.textSize = 12F
                    val params = LinearLayout.LayoutParams(dateRightWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title2).addView(titleV, params)
                    mTvList2.add(tv)
                    tv.tag = mTvList2.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "tdate")
                    }
                } else if (it.field == "receipt_user_name") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.LEFT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    tv.text = "收款人"
                    tv.textSize = 12F
                    tv.setPadding(margin, 0, 0, 0)
                    val params = LinearLayout.LayoutParams(receiptUserWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title2).addView(titleV, params)
                } else if (it.field == "amount_received") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "实收金额"
                    tv.textSize = 12F
                    tv.setPadding(0, 0, rightMargin, 0)
                    val params = LinearLayout.LayoutParams(dateRightWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title2).addView(titleV, params)
                    mTvList2.add(tv)
                    tv.tag = mTvList2.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "amount_received")
                    }
                } else if (it.field == "discount_amount") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "优惠金额"
                    tv.textSize = 12F
                    tv.setPadding(0, 0, rightMargin, 0)
                    val params = LinearLayout.LayoutParams(amountWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title2).addView(titleV, params)
                    mTvList2.add(tv)
                    tv.tag = mTvList2.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "discount_amount")
                    }
                } else if (it.field == "prepare_receipt_amount"){
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "预收款核销"
                    tv.textSize = 12F
                    tv.setPadding(0, 0, rightMargin, 0)
                    val params = LinearLayout.LayoutParams(dateRightWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title2).addView(titleV, params)
                    mTvList2.add(tv)
                    tv.tag = mTvList2.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "prepare_receipt_amount")
                    }
                } else if (it.field == "amount_receivable") {
                    val titleV = LayoutInflater.from(context).inflate(R.layout.item_custom_detail_title, null)
                    titleV.findViewById<RelativeLayout>(R.id.rl_root).gravity = Gravity.RIGHT
                    val tv = titleV.findViewById<TextView>(R.id.tv_title)
                    tv.text = "应收金额"
                    tv.textSize = 12F
                    val params = LinearLayout.LayoutParams(amountWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    requireView().findViewById<LinearLayout>(R.id.ll_list_title2).addView(titleV, params)
                    mTvList2.add(tv)
                    tv.tag = mTvList2.size - 1
                    tv.setOnClickListener {
                        onSortChange((tv.tag as Int), "amount_receivable")
                    }
                }
            }
        }
    }

    /**
     * Sort cycles per column: a new column starts "desc", a second click gives "asc", a third
     * clears sorting. e.g. three clicks on amount_received send desc, asc, then no order. All
     * icons are reset first, then the chosen header in both rows gets the new icon.
     */
    internal fun onSortChange(index: Int, orderType: String) {
        val tvTitle = mTvList[index]
        // index comes from the tag set in initListTitle, which is valid for both lists since they
        // hold the same columns.
        val tvTitle2 = mTvList2[index]

        for (v in mTvList) {
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
        }

        for (v in mTvList2) {
            v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
        }

        if (mOrderBy == orderType) {
            if (mOrderType == "desc") {
                mOrderType = "asc"
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type3, 0)
                tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type3, 0)
            } else {
                mOrderBy = null
                mOrderType = null
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
                tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
            }
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type2, 0)
            tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type2, 0)
            mOrderBy = orderType
            mOrderType = "desc"
        }
        // Refresh from offset 0 with the new order; start 0 skips the repeated-offset guard.
        onLoad(false)
    }

    /**
     * Opens the document behind the clicked row through OrderJumpUtils.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = adapter.getItem(position) as CustomerDoc
        if (item.deal_type_id.equals(OrderJumpUtils.DEAL_TYPE_RECEIVE)) {
            //收款流水id页存在receipt_id和deal_id字段，比较特殊，需要特殊处理下
            item.deal_id = item.receipt_id
        }
        // Null type or id is passed on as an empty string.
        OrderJumpUtils.jump(context!!, item.deal_type_id ?: "", item.deal_id ?: "")
    }

    /**
     * Only stores the date range and flags a fresh load; no request is sent here, and the flag is
     * read only on the resume branch of onLoad.
     */
    fun reload(startDate: String?, endDate: String?) {
        this.isOnResult = true
        this.startDate = startDate
        this.endDate = endDate
    }

    /**
     * Marks the next onLoad as a resume reload whenever the base class asks this, then keeps the
     * base answer.
     */
    override fun isOpenResumeLoad(): Boolean {
        isResume = true
        return super.isOpenResumeLoad()
    }

    /**
     * Shows the receipt count in the activity's tv_total_prepare_amount when it is nonzero, else
     * hides that view.
     */
    fun setPrepareAmountView() {
        if (NumberUtils.toDouble(totalAmountCount) != 0.0) {
            activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.visibility = View.VISIBLE
            activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.text = "收款笔数:" + totalAmountCount
        } else {
            activity?.findViewById<TextView>(R.id.tv_total_prepare_amount)?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Stores the customer and shop ids in the arguments; onInit reads them back by the same
         * keys.
         */
        fun newInstance(customId: String?, shopId: String?): CustomerReceiptsFragment {
            val fragment = CustomerReceiptsFragment()
            val args = Bundle()
            args.putString("customId", customId)
            args.putString("shopId", shopId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Resets only the vertical scroll; the horizontal column scroll stays where it is.
     */
    fun scrollToTop() {
        requireView().findViewById<NestedScrollView>(R.id.nsv).scrollTo(0, 0)

    }
}
