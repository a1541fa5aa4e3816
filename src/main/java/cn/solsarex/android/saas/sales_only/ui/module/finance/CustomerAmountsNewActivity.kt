/*
 * Shows customers with outstanding balances as a paged, horizontally scrollable table, with
 * summary totals, four filter tabs, a shop picker, and sortable column headers whose set and order
 * come from the server. onInit wires the views and ends with getSet, which fetches the column
 * settings, builds two identical header rows and then requests the first page. The second header
 * row, ll_list_title2, is shown as a sticky copy once the page scrolls past hsv. The filter code,
 * the sort fields, search and shopId are shared state that each onLoad call sends with its
 * request. onLoad does nothing until the column settings are loaded, and it lets only one request
 * run at a time. A CustomerChange event reloads, after a delay, as many rows as are already shown.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet
import cn.solsarex.android.saas.sales_only.entity.CustomSetResult
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerAmountsData
import cn.solsarex.android.saas.sales_only.entity.CustomerAmountsSearch
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.entity.TabEntity
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonDescriptionDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAmountsNewAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ShopDialogSelectAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_customer_amounts_new.*

/**
 * 客户欠款
 */
class CustomerAmountsNewActivity : ListActivity<CustomerAmountsNewAdapter, Customer>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CustomerAmountsNewActivity::class.java))
        }
    }

    // Set only by onEventMainThread and cleared by the next onLoad that gets past its guards;
    // while true, that load refetches from offset 0 with a page size equal to the number of rows
    // already loaded.
    private var isResume = false

    // Current server sort: mOrderBy holds a column field and mOrderType holds "desc" or "asc";
    // both are null when no sort is applied. onSortChange cycles them, and onLoad sends them as
    // they are.
    private var mOrderBy: String? = null
    private var mOrderType: String? = null

    /**
     * 筛选全部欠款，预警客户，逾期客户，到期客户
     */
    private var filterOwed = "1"

    // Replaced by the filter result in onActivityResult; of its fields, only customerTypeId is
    // sent by onLoad.
    var search = CustomerAmountsSearch()
    // Read from preferences when the activity is built, then changed only in memory by the shop
    // picker; an empty shop_id is the "all shops" entry.
    var shopId: String? = SpUtils.getString("sp_shop_id")
    var shopName: String? = SpUtils.getString("sp_shop_name")

    // Column settings from getSet; while it is empty, onLoad returns at once, so no data is
    // requested before the columns exist.
    private var customSetList: ArrayList<CustomSet> = arrayListOf()

    /**
     * 是否是店员身份
     */
    private val isOwnerSell: Boolean =  SpUtils.getString("sp_owner_sell_id").let {
        // Null or empty stored id gives false; otherwise the value is read again and any value
        // other than "0" gives true, which locks the shop picker in initToolbar.
        if (it == null || it.isEmpty()) {
            return@let false
        } else {
            return@let "0" != SpUtils.getString("sp_owner_sell_id")
        }
    }

    override fun onCreateAdapter() = CustomerAmountsNewAdapter(list, this)

    // getSet runs last, so the first data load happens only after every listener and the tab
    // layout are in place.
    override fun onInit(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        et_search.hint = "搜索客户名称"
        vg_search.setOnClickListener {
            CustomLogSearchActivity.start(this, shopId, shopName)
        }
        initToolbar()
        initTabLayout()
        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            FilterActivity.start(this@CustomerAmountsNewActivity, search)
        }
        tv_collection_top.setOnClickListener {
            updateCollectionLog()
            val intent = Intent(this, SharePostListActivity::class.java)
            intent.putExtra("shopId", shopId)
            intent.putExtra("shopName", shopName)
            startActivity(intent)
        }
        tv_owed_detail_desc.setOnClickListener {
            showDescDialog()
        }
        tv_setting.setOnClickListener {
            CustomShowSettingActivity.start(this, 0)
        }
        // One listener does two things: it shows the sticky header once the vertical scroll passes
        // the top of hsv, and it detects the bottom of the page to load more rows.
        nsv.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            hsv_title_bar.visibility = if (scrollY > hsv.top) View.VISIBLE else View.GONE
            //判断是否滑动到底部
            val child = v.getChildAt(0)
            // The maximum scroll offset is the child's height minus the viewport height, and only
            // an exact match counts as the bottom. Repeated hits are absorbed by mNeedLoadMore and
            // by the in-flight guard inside onLoad.
            if (scrollY == (child.measuredHeight - v.measuredHeight)) {
                LogUtils.d("onBottom")
                if (mNeedLoadMore) {
                    onLoad(true)
                }
            }
        }
        tv_today_owe_count.setOnClickListener {
            TodayCustomLogListActivity.start(this, 1, shopId, shopName)
        }
        tv_today_receipt_count.setOnClickListener {
            TodayCustomLogListActivity.start(this, 2, shopId, shopName)
        }

        // The two horizontal scroll views mirror each other's x offset so that the sticky header
        // stays aligned with the table. The "see more" hint shows only at the left edge, l == 0.
        hsv.setScrollListener { scrollView, l, t, oldl, oldt ->
            tv_see_more.visibility = if (l == 0) View.VISIBLE else View.GONE
            hsv_title_bar.scrollTo(l, 0)
        }
        hsv_title_bar.setScrollListener { scrollView, l, t, oldl, oldt ->
            tv_see_more.visibility = if (l == 0) View.VISIBLE else View.GONE
            hsv.scrollTo(l, 0)
        }
        getSet()
    }

    // Called from onInit and after the custom-setting screen returns OK. On success it replaces
    // the column list, hands that list to the adapter, rebuilds both header rows and reloads the
    // first page.
    private fun getSet() {
        FinanceService.getCustomSetDetail(
            "app/financialLog/customList"
        )
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomSetResult>() {
                override fun onSucceed(t: CustomSetResult?) {
                    customSetList.clear()
                    t?.cols_value?.let {
                        customSetList.addAll(it)
                    }
                    adapter.customSetList = customSetList
                    initListTitle()
                    onLoad(false)
                }
            })
    }

    // Sortable header cells, in the order they were added to each row. Both rows are built from
    // the same list with the same conditions, so index i points to the same column in both lists,
    // which onSortChange relies on.
    private var mTvList: ArrayList<TextView> = arrayListOf()
    private var mTvList2: ArrayList<TextView> = arrayListOf()
    private fun initListTitle() {
        // The first two children are fixed and kept. The range is evaluated once, so the loop
        // removes index 2 (childCount − 2) times; for example, 7 children gives 5 removals and
        // leaves 2.
        if (ll_list_title.childCount > 2) {
            for (i in 2 until ll_list_title.childCount) {
                ll_list_title.removeViewAt(2)
            }
        }
        if (ll_list_title2.childCount > 2) {
            for (i in 2 until ll_list_title2.childCount) {
                ll_list_title2.removeViewAt(2)
            }
        }

        // Cell widths are converted from dp to pixels once: 108 for most columns, 56 for the count
        // column and 80 for the operate column.
        val width108 = DensityUtil.dip2px(this@CustomerAmountsNewActivity, 108f)
        val width56 = DensityUtil.dip2px(this@CustomerAmountsNewActivity, 56f)
        val width80 = DensityUtil.dip2px(this@CustomerAmountsNewActivity, 80f)

        mTvList.clear()
        mTvList2.clear()
        // Only entries with is_show "1" and a known field get a cell, in the server's order;
        // unknown fields are skipped. Each sortable cell's tag is its index in mTvList, so if
        // amount_owed is the first visible sortable column, its tag is 0.
        customSetList.forEach {
            if (it.is_show == "1") {
                if (it.field == "over_due_amount_owed") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "逾期金额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title.addView(view, layoutParams)
                    mTvList.add(textView)
                    textView.tag = mTvList.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "over_due_amount_owed")
                    }
                } else if (it.field == "amount_owed") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "欠款余额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title.addView(view, layoutParams)
                    mTvList.add(textView)
                    textView.tag = mTvList.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "amount_owed")
                    }
                } else if (it.field == "amount_prepare") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "预收款余额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title.addView(view, layoutParams)
                    mTvList.add(textView)
                    textView.tag = mTvList.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "amount_prepare")
                    }
                } else if (it.field == "longest_owed_days") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title2,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "最长欠款天数"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title.addView(view, layoutParams)
                    mTvList.add(textView)
                    textView.tag = mTvList.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "longest_owed_days")
                    }
                } else if (it.field == "first_owed_date") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title2,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "最早欠款日期"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title.addView(view, layoutParams)
                    mTvList.add(textView)
                    textView.tag = mTvList.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "first_owed_date")
                    }
                } else if (it.field == "warning_amount_owed") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "预警金额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title.addView(view, layoutParams)
                    mTvList.add(textView)
                    textView.tag = mTvList.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "warning_amount_owed")
                    }
                } else if (it.field == "owed_count") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title2,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "笔数"
                    val layoutParams = LinearLayout.LayoutParams(
                        width56,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title.addView(view, layoutParams)
                    mTvList.add(textView)
                    textView.tag = mTvList.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "owed_count")
                    }
                } else if (it.field == "operate") {
                    val view = TextView(this@CustomerAmountsNewActivity)
                    val layoutParams = LinearLayout.LayoutParams(
                        width80,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    view.text = "操作"
                    view.setTextColor(resources.getColor(R.color.color_6b7280))
                    view.textSize = 13f
                    view.gravity = Gravity.CENTER
                    ll_list_title.addView(view, layoutParams)
                }
            }
        }

        // Mirrors the loop above into the sticky row. The branch conditions and their order must
        // stay identical, or the indexes in mTvList2 will drift from those in mTvList.
        customSetList.forEach {
            if (it.is_show == "1") {
                if (it.field == "over_due_amount_owed") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "逾期金额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title2.addView(view, layoutParams)
                    mTvList2.add(textView)
                    textView.tag = mTvList2.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "over_due_amount_owed")
                    }
                } else if (it.field == "amount_owed") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "欠款余额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title2.addView(view, layoutParams)
                    mTvList2.add(textView)
                    textView.tag = mTvList2.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "amount_owed")
                    }
                } else if (it.field == "amount_prepare") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "预收款余额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title2.addView(view, layoutParams)
                    mTvList2.add(textView)
                    textView.tag = mTvList2.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "amount_prepare")
                    }
                } else if (it.field == "longest_owed_days") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title2,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "最长欠款天数"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title2.addView(view, layoutParams)
                    mTvList2.add(textView)
                    textView.tag = mTvList2.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "longest_owed_days")
                    }
                } else if (it.field == "first_owed_date") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title2,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "最早欠款日期"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title2.addView(view, layoutParams)
                    mTvList2.add(textView)
                    textView.tag = mTvList2.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "first_owed_date")
                    }
                } else if (it.field == "warning_amount_owed") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "预警金额"
                    val layoutParams = LinearLayout.LayoutParams(
                        width108,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title2.addView(view, layoutParams)
                    mTvList2.add(textView)
                    textView.tag = mTvList2.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "warning_amount_owed")
                    }
                } else if (it.field == "owed_count") {
                    val view =
                        LayoutInflater.from(this@CustomerAmountsNewActivity)
                            .inflate(
                                R.layout.item_custom_list_title2,
                                null
                            )
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    textView.text = "笔数"
                    val layoutParams = LinearLayout.LayoutParams(
                        width56,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_list_title2.addView(view, layoutParams)
                    mTvList2.add(textView)
                    textView.tag = mTvList2.size - 1
                    textView.setOnClickListener {
                        onSortChange(textView.tag as Int, "owed_count")
                    }
                } else if (it.field == "operate") {
                    val view = TextView(this@CustomerAmountsNewActivity)
                    val layoutParams = LinearLayout.LayoutParams(
                        width80,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    view.text = "操作"
                    view.setTextColor(resources.getColor(R.color.color_6b7280))
                    view.textSize = 13f
                    view.gravity = Gravity.CENTER
                    ll_list_title2.addView(view, layoutParams)
                }
            }
        }
    }

    // Resets every header icon, then cycles the sort state for the clicked column: a different
    // column becomes desc (icon 2), the same column goes from desc to asc (icon 3), and asc clears
    // the sort. For example, tapping amount_owed three times gives desc, then asc, then no sort.
    // Every tap reloads the first page.
    fun onSortChange(index: Int, orderType: String) {
        var currentTextView = mTvList[index]
        var currentTextView2 = mTvList2[index]

        mTvList.forEach {
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
        }
        mTvList2.forEach {
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
        }
        if (mOrderBy == orderType) {
            if (mOrderType == "desc") {
                mOrderType = "asc"
                currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type3, 0)
                currentTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type3, 0)
            } else {
                mOrderBy = null
                mOrderType = null
                currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
                currentTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
            }
        } else {
            currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type2, 0)
            currentTextView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type2, 0)
            mOrderBy = orderType
            mOrderType = "desc"
        }
        onLoad(false)
    }

    // Guard for an in-flight list request. It is set before the call and cleared in onFinish, so
    // any onLoad that arrives in between is dropped, not queued.
    private var mSubmitFlag = false

    // Set by a filter result and read only in the isResume branch of onLoad, where it forces a
    // page of Constant.PAGE_NUM rows and is cleared.
    private var isOnResult = false

    // Recomputed after each page as loaded rows < totalCount; the bottom-scroll listener checks it
    // before loading more.
    private var mNeedLoadMore = true

    override fun onLoad(isLoadMore: Boolean) {
        if (customSetList.isEmpty()) {
            return
        }
        if (mSubmitFlag) {
            return
        }
        mSubmitFlag = true
        val pageStart: Int
        val pageSize: Int
        // In a refresh after a change, the load restarts at 0 but keeps the current depth: with 45
        // rows loaded the request is start 0, limit 45, and with no rows it falls back to
        // PAGE_NUM. isLoadMore is still passed through, so onLoad(false) from the event clears the
        // list before adding rows.
        if (isResume) {
            // 从头重新拉取，数量为当前已加载的条数
            pageSize = if (isOnResult) {
                isOnResult = false
                Constant.PAGE_NUM
            } else {
                getPageStart(isResume).takeIf { it > 0 } ?: Constant.PAGE_NUM
            }
            isResume = false
            pageStart = 0
        } else {
            // A normal load takes its offset from the loaded row count when loading more, and 0
            // otherwise, with a fixed page size.
            pageStart = getPageStart(isLoadMore)
            pageSize = Constant.PAGE_NUM
        }
        FinanceService.getCustomerAccountsData(
            start = pageStart,
            limit = pageSize,
            filterOwed = filterOwed,
            typeId = search.customerTypeId,
            shopId = shopId,
            orderBy = mOrderBy,
            orderType = mOrderType
        ).compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomerAmountsData>() {
                override fun showProgressDialog(): Context {
                    return this@CustomerAmountsNewActivity
                }

                // Releases the in-flight guard set above so the next onLoad can run.
                override fun onFinish() {
                    super.onFinish()
                    mSubmitFlag = false
                }

                override fun onSucceed(t: CustomerAmountsData?) {
                    if (t == null) {
                        return
                    }
                    // The customer count follows the tab order set in initTabLayout: tab 1 shows
                    // warnCount, tab 2 totalDueCount, tab 3 totalOverdueCount, and any other tab
                    // owedCount.
                    t.statistics?.let {
                        tv_total_owed_amount.text = it.owedAmount.formatMoneyText()
                        tv_total_owed_count.text = "总欠款余额(${it.totalOwedCount}笔)  欠款客户${it.owedCount}个"
                        var customCount =
                            when (tab_layout.currentTab) {
                                1 -> it.warnCount
                                2 -> it.totalDueCount
                                3 -> it.totalOverdueCount
                                else -> it.owedCount
                            }
                        tv_custom_count.text = "客户($customCount)"
                        tv_custom_count2.text = "客户($customCount)"

                        // 今日新增欠款
                        tv_today_owe_amount.text = it.today_total_amount_owed.formatMoneyText()
                        tv_today_owe_count.text = "今日新增欠款(${it.today_total_owed_count}笔)"
                        // 今日还款
                        tv_today_receipt_amount.text = it.today_receipt_amount.formatMoneyText()
                        tv_today_receipt_count.text = "今日还款(${it.today_receipt_count}笔)"
                    }

                    // A first-page load replaces the rows and a load-more appends to them; the
                    // statistics above are refreshed either way.
                    if (!isLoadMore) {
                        list.clear()
                    }
                    var customDataList = arrayListOf<Customer>()
                    // Incoming rows that check finds already present are dropped, so overlapping
                    // pages do not add duplicate rows.
                    t.list.forEach {
                        if (!check(it)) {
                            customDataList.add(it)
                        }
                    }
                    list.addAll(customDataList)
                    // For example, 40 loaded rows with totalCount 45 keeps load-more on, while 45
                    // rows turns it off.
                    mNeedLoadMore = list.size < t.totalCount
                    adapter.notifyDataSetChanged()
                    tv_see_more.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                    showListEmpty()

                    // 列表为空时显示空布局
                    if (list.isEmpty()) {
                        hsv.visibility = View.GONE
                        ll_empty_view.visibility = View.VISIBLE
                    } else {
                        hsv.visibility = View.VISIBLE
                        ll_empty_view.visibility = View.GONE
                        onPageSuccess()
                    }

                    // Load-more is turned on each time, then marked either complete (more rows can
                    // follow) or ended, from the same flag the scroll listener uses.
                    adapter.loadMoreModule.isEnableLoadMore = true
                    if (mNeedLoadMore) {
                        adapter.loadMoreModule.loadMoreComplete()
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            })
    }

    /**
     * 判断列表中是否已存在该客户
     */
    private fun check(customer: Customer): Boolean {
        // A null id counts as 0.
        var customerId = customer.custom_id?.toInt() ?: 0
        // Scans from the tail and stops at the first row whose id is smaller than the new id, so
        // the result depends on ids ascending toward the tail. For example, with [50, 70, 90], the
        // id 70 is found after two steps, and the id 60 stops at 50 and returns false.
        for (i in list.size - 1 downTo 0) {
            val temp = list[i]
            val tempCustomerId = temp.custom_id?.toInt() ?: 0
            if (tempCustomerId == customerId) {
                return true
            } else if (customerId > tempCustomerId) {
                return false
            }
        }
        return false
    }

    // Offset for the next request: the loaded row count when loading more, otherwise 0; the
    // isResume path uses it as a page size.
    private fun getPageStart(isLoadMore: Boolean): Int {
        return if (isLoadMore) {
            list.size
        } else {
            0
        }
    }

    // 顶部状态栏
    var view_toolbar: View? = null
    // Kept as fields so that the shop picker can anchor to the toolbar and update the title after
    // a pick.
    var tv_title: TextView? = null
    private fun initToolbar() {
        view_toolbar = LayoutInflater.from(this).inflate(
            R.layout.view_toolbar_customer_accounts,
            null
        )
        val iv_back = view_toolbar?.findViewById<ImageView>(R.id.iv_back)
        val toolbar_right = view_toolbar?.findViewById<TextView>(R.id.toolbar_right)
        iv_back?.setOnClickListener {
            // 返回箭头
            finish()
        }
        tv_title = view_toolbar?.findViewById(R.id.tv_title)
        tv_title?.text = SpUtils.getString("sp_shop_name")
        // Owner-sell users cannot change shop: the title is disabled and loses its drawable, so no
        // click handler is set.
        if (isOwnerSell) {
            tv_title?.isEnabled = false
            tv_title?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            tv_title?.setOnClickListener {
                // Requests the first 100 stores on each title tap and opens the picker; a null
                // response throws instead of showing an empty picker.
                FinanceService.getStoreList(0, 100, "", "1", "0")
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<ListData<Shop>>() {
                        override fun onSucceed(t: ListData<Shop>?) {
                            t ?: throw NullPointerException()
                            updateShopList(t)
                        }
                    })
            }
        }
        // Clears the stored "sp_is_storage_permission_agree" preference, opens
        // CustomerAmountsActivity and closes this screen.
        toolbar_right?.visibility = View.VISIBLE
        toolbar_right?.setOnClickListener {
            SpUtils.put("sp_is_storage_permission_agree", false)
            CustomerAmountsActivity.start(this)
            finish()
        }

        setToolbarContainer(view_toolbar)
    }

    // Prepends an "all shops" entry with an empty shop_id to the caller's list, which changes
    // data.list itself, and marks the current shopId as selected.
    fun updateShopList(data: ListData<Shop>) {
        val dialog = SpinnerPop_Common(this)
        var listData = kotlin.collections.ArrayList<Shop>()
        val allShop = Shop()
        allShop.shop_id = ""
        allShop.name = "全部门店"
        data.list.add(0, allShop)
        listData.addAll(data.list)
        var shopDialogAdapter = ShopDialogSelectAdapter(listData)
        shopDialogAdapter.setShop_id(shopId)
        // The popup height is capped at six 48dp rows; for example, 10 stores plus the "all shops"
        // entry gives 11 rows, so the height is 288dp in pixels. Six or fewer rows wrap their
        // content.
        if (listData.size > 6) {
            dialog.layoutParams.height = UiUtils.dp2px(48f) * 6
        } else {
            dialog.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog.setAdapter(shopDialogAdapter)
        dialog.show(view_toolbar)
        shopDialogAdapter.setOnItemClickListener { adapter1: BaseQuickAdapter<*, *>, view: View, i ->
            val item = adapter1.getItem(i) as Shop
            // 更换为当前选中的门店名称
            tv_title?.text = item.name
            // 记录当前选中的门店信息
            shopId = item.shop_id
            // The new shop is kept only in memory, not written back to preferences, and it reaches
            // later requests and child screens through shopId and shopName.
            shopName = item.name
            dialog.dismiss()
            // Uses the inherited refresh() rather than onLoad directly.
            refresh()

        }
    }

    // Tab positions map to filter codes that are not in positional order: 0→"1", 1→"4", 2→"2",
    // 3→"3". The statistics count in onLoad follows the same tab positions.
    private fun initTabLayout() {
        val tabEntities = ArrayList<CustomTabEntity>()
        tabEntities.add(TabEntity("全部欠款客户"))
        tabEntities.add(TabEntity("预警客户"))
        tabEntities.add(TabEntity("到期客户"))
        tabEntities.add(TabEntity("逾期客户"))
        tab_layout.setTabData(tabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    filterOwed = "1"
                } else if (position == 1) {
                    filterOwed = "4"
                } else if (position == 2) {
                    filterOwed = "2"
                } else if (position == 3) {
                    filterOwed = "3"
                }
                // Every tab change reloads the first page with the new code and keeps the current
                // sort and shop.
                onLoad(false)
            }

            // Reselecting the current tab does nothing, so it does not reload.
            override fun onTabReselect(position: Int) {}
        })

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Passes the tapped row and the current shop to the detail screen.
        CustomerAmountsDetailActivity.start(this, list[position], shopId, shopName)
    }

    private fun updateCollectionLog() {
        // Sent when the collection button is tapped; the result is ignored, and the share-post
        // list opens at once without waiting for it.
        FinanceService.updateCollectionLog().compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(obj: Any?) {

                }
            })
    }

    /**
     * 获取说明弹窗dialog
     */
    private fun showDescDialog() {
        val dialog = CommonDescriptionDialog.newInstance(type = 0)
        dialog.show(supportFragmentManager, "dialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 0 must carry a CustomerAmountsSearch under "search", because
        // the cast does not accept a missing extra. That search replaces the current one and the
        // first page reloads.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            search = data.getSerializableExtra("search") as CustomerAmountsSearch
            isOnResult = true
            onLoad(false)
        } else if (resultCode == Activity.RESULT_OK) {
            // 个性化设置进行保存，重新加载设置结果
            if(requestCode == Constant.REQUEST_CODE_FOR_CUSTOM_SETTING) {
                getSet()
            }
        }
    }

    // Returns false to the base class's resume-load hook. Reloads here come from getSet, tab and
    // sort changes, results and CustomerChange events.
    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_customer_amounts_new
    }


    override fun onDestroy() {
        // Pairs with the register call in onInit; unregistering first stops events from reaching
        // an activity that is being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // greenrobot EventBus delivers CustomerChange here on the main thread. The reload is posted
    // 3.5 seconds later, and isResume makes it refetch as many rows as are loaded. If a request is
    // still running at that moment, onLoad returns and isResume stays set for the next load.
    fun onEventMainThread(newOrder: CustomerChange) {
        isResume = true
        val handler = Handler()
        handler.postDelayed(Runnable { onLoad(false) }, 3500)
    }
}
