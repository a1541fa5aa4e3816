/*
 * Shows a customer list in one of two modes chosen by the launching intent: type 1 lists today's
 * debts, and any other value lists repayment records for a selectable date range. onInit reads the
 * intent extras, relabels the header and wires the search box, sort headers, filter button and
 * date picker. The search box, sort headers and date picker each end by calling onLoad(false) to
 * refetch from the first page. onLoad picks one FinanceService call by type, passing the shared
 * keyword, shopId, sort field and direction (plus dates in repayment mode), then fills the summary
 * totals and hands the rows to onLoadSuccess. A shop picked on the filter screen comes back
 * through onActivityResult and triggers the same reload.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomTodayListData
import cn.solsarex.android.saas.sales_only.entity.CustomTodayOweListData
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomLogDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.ui.widget.TodayCustomLogAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils

import com.chad.library.adapter.base.BaseQuickAdapter

class TodayCustomLogListActivity : ListActivity<TodayCustomLogAdapter, Customer>() {

    companion object {
        /**
         * shopId and shopName may be null; onInit reads all three extras back under the same keys.
         */
        fun start(context: Context, type: Int, shopId: String?, shopName: String?) {
            val intent = Intent(context, TodayCustomLogListActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("shopId", shopId)
            intent.putExtra("shopName", shopName)
            context.startActivity(intent)
        }
    }

    /**
     * Besides labels, this chooses which FinanceService call and which sort field names are used,
     * and it is passed to the adapter and, as a string, to CustomerAmountsDetailActivity.
     */
    private var type = 1 // `1`：欠款，其他：还款
    /**
     * Stays null until the user types in the search box, then holds the box's current text and is
     * sent as the search term.
     */
    private var keyword: String? = null
    private var shopId: String? = null
    private var shopName: String? = null

    /**
     * Both dates start as today's date, so repayment mode first loads a single day; they are only
     * sent by the non-debt request.
     */
    var start_date: String = TimeUtil.getDate()//开始时间
    var end_date: String = TimeUtil.getDate()//结束时间

    /**
     * Sort field and direction sent with every request; both null means no sort, and only
     * onSortChange changes them.
     */
    private var mOrderBy: String? = null
    private var mOrderType: String? = null

    override fun onCreateContentResId(): Int {
        return R.layout.activity_today_custom_log_list
    }

    override fun onCreateAdapter(): TodayCustomLogAdapter {
        return TodayCustomLogAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // A missing extra falls back to debt mode.
        type = intent.getIntExtra("type", 1)
        shopId = intent.getStringExtra("shopId")
        shopName = intent.getStringExtra("shopName")
        // Set before any load so rows are bound for the right mode.
        adapter.type = type
        if (type == 1) {
            // The debt request takes no dates, so the date picker is hidden in this mode.
            findViewById<LinearLayout>(R.id.ll_date_select).setVisibility(View.GONE)
            setToolbarTitle("今日欠款")
            findViewById<TextView>(R.id.tv_title_amount).setText("今日欠款金额")
            findViewById<TextView>(R.id.tv_amount_label).setText("今日新增欠款:")
            findViewById<TextView>(R.id.tv_amount).setTextColor(resources.getColor(R.color.color_F40C0C))
        } else {
            findViewById<LinearLayout>(R.id.ll_date_select).setVisibility(View.VISIBLE)
            val et_search = findViewById<ClearEditText>(R.id.et_search)
            et_search.hint = "搜索客户名称/手机号"
            setToolbarTitle("还款记录")
            findViewById<TextView>(R.id.tv_title_amount).setText("还款金额")
            findViewById<TextView>(R.id.tv_amount_label).setText("还款金额:")
            findViewById<TextView>(R.id.tv_amount).setTextColor(resources.getColor(R.color.color_line_title))
        }

        // Every text change reloads from the first page, so each keystroke issues a new request.
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                onLoad(false)
            }
        })
        // The chosen shop is applied only if it returns RESULT_OK with
        // Constant.REQUEST_CODE_SEARCH_FILTER (see onActivityResult).
        findViewById<TextView>(R.id.tv_filter).setOnClickListener { TodayCustomLogFilterActivity.start(this, shopId, shopName) }

        // The two modes use different sort field names for the same header, matching their
        // different requests.
        findViewById<TextView>(R.id.tv_title_amount).setOnClickListener {
            if (type == 1) {
                onSortChange(findViewById<TextView>(R.id.tv_title_amount), "today_amount_owed")
            } else {
                onSortChange(findViewById<TextView>(R.id.tv_title_amount), "today_receipt_amount")
            }

        }
        findViewById<TextView>(R.id.tv_title_count).setOnClickListener {
            if (type == 1) {
                onSortChange(findViewById<TextView>(R.id.tv_title_count), "owed_count")
            } else {
                onSortChange(findViewById<TextView>(R.id.tv_title_count), "total_count")
            }

        }
        // On confirm the picked range replaces both dates, updates the label and reloads from the
        // first page.
        findViewById<LinearLayout>(R.id.ll_date_select).setOnClickListener({
            DateSelectUtils(this@TodayCustomLogListActivity
            ).showDateDialog(start_date, end_date, object : DateSelectUtils.Listener {
                override fun onConfirm(sd: String, ed: String) {
                    start_date = sd
                    end_date = ed
                    findViewById<TextView>(R.id.tv_date_select).setText(start_date + " 至 " + end_date)

                    onLoad(false)
                }
            }, 0)

        })
        // Shows the default range before anything is picked.
        findViewById<TextView>(R.id.tv_date_select).setText(start_date + " 至 " + end_date)
    }


    /**
     * Each header cycles three states: first click sorts desc with icon type2, second switches to
     * asc with icon type3, third clears the sort with icon type1. Both headers' icons are reset
     * first, so clicking the other header drops the previous sort and starts that header at desc.
     */
    private fun onSortChange(tv: TextView, orderType: String) {
        findViewById<TextView>(R.id.tv_title_amount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
        findViewById<TextView>(R.id.tv_title_count).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)

        // Any state other than desc on the same field (in practice asc) clears the sort entirely.
        if (mOrderBy == orderType) {
            if (mOrderType == "desc") {
                mOrderType = "asc"
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type3, 0)
            } else {
                mOrderBy = null
                mOrderType = null
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type1, 0)
            }
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_sort_type2, 0)
            mOrderBy = orderType
            mOrderType = "desc"
        }
        onLoad(false);
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Page size is Int.MAX_VALUE, so one request asks for every matching row; nextPage comes
        // from listData depending on whether this is a load-more.
        val nextPage = listData.getPageStart(isLoadMore)
        if (type == 1) {
            FinanceService.getCustomCounterList(nextPage, Int.MAX_VALUE, keyword, null, shopId, mOrderBy, mOrderType)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<CustomTodayOweListData>() {
                        override fun showProgressDialog(): Context? {
                            return this@TodayCustomLogListActivity
                        }

                        // A null body leaves the totals and list unchanged, and onLoadSuccess is
                        // not called.
                        override fun onSucceed(t: CustomTodayOweListData?) {
                            if (t != null) {
                                findViewById<TextView>(R.id.tv_amount).setText(NumberUtils.toString(t.stat?.todayOwedAmount).toString())
                                findViewById<TextView>(R.id.tv_custom_count).setText(t.stat?.totalCustomCount.toString())
                                findViewById<TextView>(R.id.tv_title_custom).setText("客户(" + t.stat?.totalCustomCount + ")")
                                findViewById<TextView>(R.id.tv_count).setText(t.stat?.totalOwedCount.toString())
                                onLoadSuccess(t.customList)
                            }
                        }
                    })
        } else {
            // Same parameters as the debt request plus the selected date range.
            FinanceService.getCustomReceiptList2(nextPage, Int.MAX_VALUE, keyword, null, shopId, mOrderBy, mOrderType, start_date, end_date)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<CustomTodayListData>() {
                        override fun showProgressDialog(): Context? {
                            return this@TodayCustomLogListActivity
                        }

                        override fun onSucceed(t: CustomTodayListData?) {
                            if (t != null) {
                                findViewById<TextView>(R.id.tv_amount).setText(NumberUtils.toString(t.total_receipt_amount).toString())
                                findViewById<TextView>(R.id.tv_custom_count).setText(t.total_custom_count.toString())
                                findViewById<TextView>(R.id.tv_title_custom).setText("客户(" + t.total_custom_count + ")")
                                findViewById<TextView>(R.id.tv_count).setText(t.total_receipt_count.toString())
                                onLoadSuccess(t.list)
                            }
                        }
                    })
        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The preference defaults to true, so when it was never stored the amounts detail screen
        // opens with the mode passed along; only an explicit false opens CustomLogDetailActivity.
        if (SpUtils.getBoolean("sp_is_storage_permission_agree", true)) {
            CustomerAmountsDetailActivity.start(this, list[position], shopId, shopName, type.toString())
        } else {
            CustomLogDetailActivity.start(this@TodayCustomLogListActivity, list[position], shopId, shopName)
        }
    }

    /**
     * Only a successful return from the filter screen is handled; shopId and shopName are replaced
     * (null if data is missing), while keyword, sort and dates are kept for the reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE_SEARCH_FILTER) {

                shopId = data?.getStringExtra("shopId")
                shopName = data?.getStringExtra("shopName")

                onLoad(false)
            }
        }
    }
}
