/*
 * Shows a paged, pull-to-refresh list of performance detail rows, filtered by a customer and a
 * date range, with a header that shows totals for that range. All filter state lives in
 * searchEntity. The date tabs, the custom date dialog, the search screen result and the row clicks
 * read or replace it, and the first three then reload the list through onLoad. The toolbar title
 * opens a dropdown that switches between this report and the product sales report by replacing
 * this activity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PerformanceDetailSummaryEntity
import cn.solsarex.android.saas.sales_only.entity.PerformanceDetailSummaryListEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.SellSummaryService
import cn.solsarex.android.saas.sales_only.ui.widget.PerformanceDetailSummaryAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.RadioGroupWithLayout
import cn.solsarex.android.saas.sales_only.util.DateUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnDismissListener
import com.orhanobut.dialogplus.ViewHolder

import kotlinx.android.synthetic.main.activity_performance_detail_summary.*

class PerformanceDetailSummaryActivity : PullToRefreshActivity<PerformanceDetailSummaryAdapter, PerformanceDetailSummaryEntity>() {

    // True while the report switch dialog is open, so that tapping the title again does not stack
    // a second dialog; the dialog's dismiss listener clears it.
    private var mIsShow: Boolean = false

    // The current filter, sent with every page request and passed to the search and detail
    // screens; it is reassigned as a whole when the search screen returns.
    var searchEntity = SaleSummaryProductSearchEntity()
    // These lateinit views belong to the list header inflated in onInit, not to the activity
    // layout, so they may be touched only after onInit has assigned them.
    lateinit var tv_date_show: TextView
    lateinit var tv_total_amount: TextView
    lateinit var tv_total_profit: TextView
    lateinit var tv_sell_num: TextView
    lateinit var tv_custom_num: TextView

    override fun onCreateContentResId(): Int = R.layout.activity_performance_detail_summary

    override fun onCreateAdapter(): PerformanceDetailSummaryAdapter = PerformanceDetailSummaryAdapter(list)

    // The toolbar is built first, because setToolBarView looks up tv_title in the activity's
    // views, which exist only once the toolbar container is set.
    override fun onInit(savedInstanceState: Bundle?) {

        setToolBarView()

        // With the sp_working flag unset, the range starts and ends today; otherwise both ends
        // come from the stored sp_tdate and the custom tab is selected. The tab listener is
        // attached later in this method, so these check calls do not trigger a reload.
        if (!SpUtils.getBoolean("sp_working", false)) {
            searchEntity.begin_date = DateUtil.getDate()
            searchEntity.end_date = DateUtil.getDate()
            rg.check(R.id.rb_today)
        } else {
            searchEntity.begin_date = SpUtils.getString("sp_tdate")
            searchEntity.end_date = SpUtils.getString("sp_tdate")
            rg.check(R.id.rb_custom)
        }

        val headView = LayoutInflater.from(this).inflate(R.layout.view_performanca_detail_head_aems, null)

        tv_total_amount = headView.findViewById(R.id.tv_total_amount)
        tv_total_profit = headView.findViewById(R.id.tv_total_profit)
        tv_sell_num = headView.findViewById(R.id.tv_sell_num)
        tv_custom_num = headView.findViewById(R.id.tv_custom_num)
        tv_date_show = headView.findViewById(R.id.tv_date_show)

        // The totals live in the adapter header, so they scroll with the rows and are refilled
        // from each response's total.
        adapter.setHeaderView(headView)

        tv_date_show.text = String.format("(%s 至 %s)", searchEntity.begin_date, searchEntity.end_date)

        // Each preset tab sets both ends of the range, restyles the tabs and reloads. The week tab
        // passes 6 to getPastDate and the month tab passes 29, with today as the end date in both
        // cases. Selecting the custom tab only restyles; its dates come from the click listener
        // below.
        rg.setOnCheckedChangeListener(object : RadioGroupWithLayout.OnCheckedChangeListener {
            override fun onCheckedChanged(layout: RadioGroupWithLayout, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_today -> {
                        searchEntity.begin_date = TimeUtil.getDate()
                        searchEntity.end_date = TimeUtil.getDate()
                        refreshDate()
                        refresh()
                    }
                    R.id.rb_yesterday -> {
                        searchEntity.begin_date = TimeUtil.getPastDate(1)
                        searchEntity.end_date = TimeUtil.getPastDate(1)
                        refreshDate()
                        refresh()
                    }
                    R.id.rb_week -> {
                        searchEntity.begin_date = TimeUtil.getPastDate(6)
                        searchEntity.end_date = TimeUtil.getDate()
                        refreshDate()
                        refresh()
                    }
                    R.id.rb_month -> {
                        searchEntity.begin_date = TimeUtil.getPastDate(29)
                        searchEntity.end_date = TimeUtil.getDate()
                        refreshDate()
                        refresh()
                    }
                    R.id.rb_custom -> {
                        refreshDate()
                    }
                }
            }
        })

        // A click on the custom tab opens the date dialog, prefilled with the current range. The
        // new range is applied and loaded only on confirm, so cancelling keeps the old dates.
        rb_custom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val instanceImpl = DateSelectUtils(this@PerformanceDetailSummaryActivity)
                instanceImpl.showDateDialog(searchEntity.begin_date, searchEntity.end_date, object : DateSelectUtils.Listener {
                    override fun onConfirm(startDate: String, endDate: String) {
                        searchEntity.begin_date = startDate
                        searchEntity.end_date = endDate
                        tv_date_show.text = String.format("(%s 至 %s)", searchEntity.begin_date, searchEntity.end_date)
                        refresh()
                        instanceImpl.dismiss()
                    }

                }, 0, false, 0, false)
            }
        })
    }


    // Requests one page of Constant.PAGE_NUM rows starting at the offset the base list gives for a
    // first page or the next page. The subscription is bound to the activity's destroy, and a null
    // result is ignored.
    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)

        SellSummaryService.getPerformanceDetailSummaryList(start, Constant.PAGE_NUM, searchEntity.customer_id, searchEntity.begin_date, searchEntity.end_date)
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<PerformanceDetailSummaryListEntity>() {

                    override fun onSucceed(result: PerformanceDetailSummaryListEntity?) {
                        result?.let {
                            // The requested offset is stamped onto the result before it is handed
                            // on, so the list handling receives the page position with the data.
                            it.start = start
                            showSaleSummaryProductList(it)
                        }

                    }

                    override fun showPageView(): IPageView = this@PerformanceDetailSummaryActivity

                })
    }


    // Restyles all five tabs from the radio group's current selection: the checked tab gets the
    // red background and white text, and every other tab gets grey with dark text. It also
    // rewrites the range label. The custom tab's test is written inverted, but it gives the same
    // result.
    private fun refreshDate() {
        tv_today.setRvBackgroundColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_today) R.color.color_F40C0C else R.color.color_F3F4F6))
        tv_today.setTextColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_today) R.color.white else R.color.color_374151))

        tv_yesterday.setRvBackgroundColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_yesterday) R.color.color_F40C0C else R.color.color_F3F4F6))
        tv_yesterday.setTextColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_yesterday) R.color.white else R.color.color_374151))

        tv_week.setRvBackgroundColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_week) R.color.color_F40C0C else R.color.color_F3F4F6))
        tv_week.setTextColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_week) R.color.white else R.color.color_374151))

        tv_month.setRvBackgroundColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_month) R.color.color_F40C0C else R.color.color_F3F4F6))
        tv_month.setTextColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId == R.id.rb_month) R.color.white else R.color.color_374151))

        tv_custom.setRvBackgroundColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId != R.id.rb_custom) R.color.color_F3F4F6 else R.color.color_F40C0C))
        tv_custom.setTextColor(ContextCompat.getColor(this, if (rg.checkedRadioButtonId != R.id.rb_custom) R.color.color_374151 else R.color.white))

        tv_date_show.text = String.format("(%s 至 %s)", searchEntity.begin_date, searchEntity.end_date)
    }


    // Assigned in setToolBarView; also used by the switch dialog to flip the arrow icon.
    lateinit var tv_title: TextView

    private fun setToolBarView() {
        val toolBarView = LayoutInflater.from(this)
                .inflate(R.layout.view_toolbar_good_report, null)


        setToolbarContainer(toolBarView)


        // This lookup searches the activity's views, so it depends on setToolbarContainer having
        // already attached the inflated toolbar.
        tv_title = findViewById(R.id.tv_title)
        tv_title.text = "业绩明细表"

        tv_title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!mIsShow) {
                    showSwitchDialog()
                }
            }
        })

        findViewById<View>(R.id.v_toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<View>(R.id.iv_toolbar_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The search screen receives the current filter; its result is handled in
                // onActivityResult under Constant.REQUEST_CODE_SEARCH.
                SaleSummaryProductSearchActivity.startActivity(this@PerformanceDetailSummaryActivity, searchEntity, true)
            }
        })

    }


    // Opens the product detail for the tapped row's customer within the range now shown. The local
    // searchEntity shadows the field, so the range is read through this.searchEntity and the
    // page's filter is left unchanged.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val entity = adapter.getItem(position) as PerformanceDetailSummaryEntity

        val searchEntity = SaleSummaryProductSearchEntity()
        searchEntity.customer_id = entity.custom_id
        searchEntity.customer_name = entity.custom_name
        searchEntity.begin_date = this.searchEntity.begin_date
        searchEntity.end_date = this.searchEntity.end_date
        SaleSummaryProductDetailActivity.startActivity(this, searchEntity)
    }


    // The header totals are updated only when the response carries a total, but the rows are
    // always passed to onLoadSuccess.
    fun showSaleSummaryProductList(t: PerformanceDetailSummaryListEntity) {

        t.total?.let { initHeaderView(it) }

        onLoadSuccess(t)
    }

    // Both amounts go through NumberUtils.toStringDecimal and are then styled as unbolded money
    // text. The customer count is formatted the same way without money styling, and the sales
    // count text is shown as the server sent it.
    private fun initHeaderView(total: PerformanceDetailSummaryListEntity.Total) {

        tv_total_amount.text = NumberUtils.toStringDecimal(total.total_amount).formatMoneyText(false, isBold = false)
        tv_total_profit.text = NumberUtils.toStringDecimal(total.total_profit).formatMoneyText(false, isBold = false)
        tv_custom_num.text = NumberUtils.toStringDecimal(total.custom_num)
        tv_sell_num.text = total.sell_num_text
    }

    // Opens a dropdown under the toolbar that lists both reports, with this one shown in bold red
    // as the current one. The up arrow and mIsShow are set here and reverted only in the dismiss
    // listener.
    private fun showSwitchDialog() {

        mIsShow = true

        tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_triangle_up, 0)

        val headerView = LayoutInflater.from(this).inflate(R.layout.dialog_good_report_switch, null)

        val tv_sale_summary = headerView.findViewById<TextView>(R.id.tv_sale_summary)
        val tv_performance_details = headerView.findViewById<TextView>(R.id.tv_performance_details)

        tv_sale_summary.setTextColor(ContextCompat.getColor(this, R.color.color_2f))
        tv_sale_summary.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

        tv_performance_details.setTextColor(ContextCompat.getColor(this, R.color.color_F40C0C))
        tv_performance_details.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        val holderView = ViewHolder(headerView)
        // Anchored to the top with an 80dp top margin, so the dropdown appears below the toolbar
        // rather than over it.
        val dialog = DialogPlus.newDialog(this)
                .setContentHolder(holderView)
                .setGravity(Gravity.TOP)
                .setMargin(0, UiUtils.dp2px(this, 80f), 0, 0)
                .setOnDismissListener(object : OnDismissListener {
                    override fun onDismiss(dialog: DialogPlus) {
                        mIsShow = false
                        tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_triangle_down, 0);
                    }
                })
                .create()
        dialog.show()

        // Switching to the product sales report starts it with no transition and finishes this
        // activity, so the two reports replace each other instead of piling up on the back stack.
        tv_sale_summary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //商品销售明细
                startActivity(Intent(activity, SaleSummaryProductActivity::class.java))
                overridePendingTransition(0, 0)
                finish()
            }
        })
        tv_performance_details.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //业绩明细表
                dialog.dismiss()
            }
        })
    }

    // Only an OK result with data and the search request code is acted on. The returned entity
    // replaces the whole filter, and the list reloads from the first page.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == Constant.REQUEST_CODE_SEARCH) {
                searchEntity = data.getSerializableExtra("intent_search_entity") as SaleSummaryProductSearchEntity
                onLoad(false)
            }
        }
    }


    // The base list calls this when there are no rows; each call builds a fresh empty view with
    // the hint text.
    override fun showListEmpty() {
        adapter.setEmptyView(getEmptyView())
    }


    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.layout_common_empty_view, null)
        val tvHint = emptyView.findViewById<TextView>(R.id.tv_hint)
        tvHint.text = "暂无数据"

        return emptyView
    }
}
