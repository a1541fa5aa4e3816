/*
 * Shows a full-screen popup with one customer's summary, filled once at construction from the
 * given CustomBaseDetailEntity: name and contact, recent deal and receipt, a financial activity
 * list, current debt, credit limit, billing and warning cycles, totals and three switches. The
 * init block inflates the layout, binds every view and click handler in initWidget, then
 * configures the window in setPopup; the caller then shows it through showBottom. Some taps open
 * other activities or tip dialogs, while others send an integer type code to the listener from
 * setOnClickListener and close the popup. The "more" link loads further financial log pages from
 * FinanceService and appends them to the adapter. Lifting a finger outside the inner panel
 * dismisses the window.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomBaseDetailEntity
import cn.solsarex.android.saas.sales_only.entity.CustomFinancialListEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.module.customer.CustomerUpdateActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomAnalysisActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonTipDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CustomFinancialListAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.PhoneUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil

/**
 * The activity serves as the Context, as the host of the tip and confirm dialogs' fragment
 * manager, and as the lifecycle binding for the log request. When the entity is null, only click
 * handlers are bound; no text or visibility is changed and the financial adapter is never created.
 */
class CustomInfoPop(private var activity: BaseActivity, var customBaseDetailEntity: CustomBaseDetailEntity?) : PopupWindow() {

    /**
     * Stays null until setOnClickListener is called; every use goes through ?., so type-code taps
     * then only close the popup.
     */
    private var listener: OnClickListener? = null
    /**
     * Assigned in init before initWidget runs, because every findViewById below reads it.
     */
    private var menuView: View
    /**
     * The inner panel whose bounds decide, in the touch listener, whether a touch counts as
     * outside.
     */
    private lateinit var popupLayout: RelativeLayout
    /**
     * Created only inside the entity block; its data list grows as pages load, and its size is the
     * offset for the next page.
     */
    private lateinit var customFinancialListAdapter: CustomFinancialListAdapter
    /**
     * Kept as a field because the request callback in getCustomDetailFinancialLog shows or hides
     * it after each page.
     */
    private lateinit var tvDynamicsMore: TextView

    /**
     * Order matters: menuView must exist before initWidget, and setPopup reads popupLayout, which
     * initWidget assigns.
     */
    init {
        animationStyle = R.style.PopupFadeAnim2
        // Inflated with no parent, so the root's own layout size is not applied; setPopup sets the
        // window to match parent instead.
        menuView = LayoutInflater.from(activity).inflate(R.layout.layout_custom_info_pop, null)
        initWidget()
        setPopup()
    }

    private fun initWidget() {
        val ivClose = menuView.findViewById<ImageView>(R.id.iv_close)
        val tvCustomName = menuView.findViewById<TextView>(R.id.tv_custom_name)
        val tvContact = menuView.findViewById<TextView>(R.id.tv_contact)
        val tvCustomType = menuView.findViewById<TextView>(R.id.tv_custom_type)
        val tvEdit = menuView.findViewById<TextView>(R.id.tv_edit)
        val tvTrend = menuView.findViewById<TextView>(R.id.tv_trend)
        val tvLastBuyEmpty = menuView.findViewById<TextView>(R.id.tv_last_buy_empty)
        val tvLastBuyLabel = menuView.findViewById<TextView>(R.id.tv_last_buy_label)
        val tvLastBuyAmount = menuView.findViewById<TextView>(R.id.tv_last_buy_amount)
        val tvLastBuyDate = menuView.findViewById<TextView>(R.id.tv_last_buy_date)
        val tvLastReceiptEmpty = menuView.findViewById<TextView>(R.id.tv_last_receipt_empty)
        val tvLastReceiptLabel = menuView.findViewById<TextView>(R.id.tv_last_receipt_label)
        val tvLastReceiptAmount = menuView.findViewById<TextView>(R.id.tv_last_receipt_amount)
        val tvLastReceiptDate = menuView.findViewById<TextView>(R.id.tv_last_receipt_date)
        val rcyDynamics = menuView.findViewById<RecyclerView>(R.id.rcy_dynamics)
        val tvDynamicsEmpty = menuView.findViewById<TextView>(R.id.tv_dynamics_empty)
        tvDynamicsMore = menuView.findViewById(R.id.tv_dynamics_more)
        val tvOwedSetting = menuView.findViewById<TextView>(R.id.tv_owed_setting)
        val tvNowOwedEmpty = menuView.findViewById<TextView>(R.id.tv_now_owed_empty)
        val tvOverdueFlag = menuView.findViewById<RoundTextView>(R.id.tv_overdue_flag)
        val llNowOwedLabel = menuView.findViewById<LinearLayout>(R.id.ll_now_owed_label)
        val llNowOwedAmount = menuView.findViewById<LinearLayout>(R.id.ll_now_owed_amount)
        val tvNowOwedAmount = menuView.findViewById<TextView>(R.id.tv_now_owed_amount)
        val tvNowOwedNum = menuView.findViewById<TextView>(R.id.tv_now_owed_num)
        val tvOverdueNum = menuView.findViewById<TextView>(R.id.tv_overdue_num)
        val tvDebtEmpty = menuView.findViewById<TextView>(R.id.tv_debt_empty)
        val tvDebtLabel = menuView.findViewById<TextView>(R.id.tv_debt_label)
        val tvDebtAmount = menuView.findViewById<TextView>(R.id.tv_debt_amount)
        val tvDebtLeft = menuView.findViewById<TextView>(R.id.tv_debt_left)
        val tvSettledCycleEmpty = menuView.findViewById<TextView>(R.id.tv_settled_cycle_empty)
        val tvSettledCycleLabel = menuView.findViewById<TextView>(R.id.tv_settled_cycle_label)
        val tvSettledCycle = menuView.findViewById<TextView>(R.id.tv_settled_cycle)
        val tvWarnCycleEmpty = menuView.findViewById<TextView>(R.id.tv_warn_cycle_empty)
        val tvWarnCycleLabel = menuView.findViewById<TextView>(R.id.tv_warn_cycle_label)
        val tvWarnCycle = menuView.findViewById<TextView>(R.id.tv_warn_cycle)
        val tvSalesOrder = menuView.findViewById<TextView>(R.id.tv_sales_order)
        val tvTotalOwedAmount = menuView.findViewById<TextView>(R.id.tv_total_owed_amount)
        val tvTotalOwedNum = menuView.findViewById<TextView>(R.id.tv_total_owed_num)
        val tvTotalRepaymentAmountLabel = menuView.findViewById<TextView>(R.id.tv_total_repayment_amount_label)
        val tvTotalRepaymentAmount = menuView.findViewById<TextView>(R.id.tv_total_repayment_amount)
        val tvTotalRepaymentNum = menuView.findViewById<TextView>(R.id.tv_total_repayment_num)
        val tvOwedTip = menuView.findViewById<TextView>(R.id.tv_owed_tip)
        val tvOverdueTip = menuView.findViewById<TextView>(R.id.tv_overdue_tip)
        val swLimitOwed = menuView.findViewById<Switch>(R.id.sw_limit_owed)
        val swOweOverdue = menuView.findViewById<Switch>(R.id.sw_owe_overdue)
        val swLookBillLimit = menuView.findViewById<Switch>(R.id.sw_look_bill_limit)
        val tvTotalSellAmount = menuView.findViewById<TextView>(R.id.tv_total_sell_amount)
        val tvPreAmountLeft = menuView.findViewById<TextView>(R.id.tv_pre_amount_left)
        val tvShareOrder = menuView.findViewById<RoundTextView>(R.id.tv_share_order)
        val tvShareCustom = menuView.findViewById<RoundTextView>(R.id.tv_share_custom)
        popupLayout = menuView.findViewById(R.id.popup_layout)

        ivClose.setOnClickListener { dismiss() }
        // 联系客户
        tvContact.setOnClickListener {
            // A null or empty phone opens a prompt to add one instead of dialing; in both cases
            // the popup closes afterwards.
            if (customBaseDetailEntity?.phone.isNullOrEmpty()) {
                showAddCustomPhoneDialog()
            } else {
                PhoneUtil.callPhone(activity, customBaseDetailEntity?.phone)
            }
            dismiss()
        }
        // 客户编辑
        tvEdit.setOnClickListener {
            // The cast only changes the static type; BaseActivity is passed as a plain Activity to
            // the editor's start method.
            CustomerUpdateActivity.start(activity as Activity, customBaseDetailEntity?.custom_id)
            dismiss()
        }
        // 客户分析
        tvTrend.setOnClickListener {
            CustomAnalysisActivity.start(activity, customBaseDetailEntity?.custom_id)
            dismiss()
        }
        // 最近成交
        tvLastBuyLabel.setOnClickListener {
            // Type codes sent to the listener: 0 recent deal, 1 current debt, 2 recent receipt and
            // also total repayment, 3 share order, 4 share customer.
            listener?.onClick(0)
            dismiss()
        }
        // 最近收款
        tvLastReceiptLabel.setOnClickListener {
            listener?.onClick(2)
            dismiss()
        }
        // 客户信用/额度
        tvOwedSetting.setOnClickListener {
            CustomerUpdateActivity.start(activity as Activity, customBaseDetailEntity?.custom_id, true)
            dismiss()
        }
        // 当前欠款
        llNowOwedLabel.setOnClickListener {
            listener?.onClick(1)
            dismiss()
        }
        // 欠款额度
        tvDebtLabel.setOnClickListener {
            // The integer selects which tip CommonTipDialog shows; the popup is not dismissed, so
            // the tip opens over it.
            CommonTipDialog.newInstance(10).show(activity.supportFragmentManager, "commonTipDialog")
        }
        // 结账周期
        tvSettledCycleLabel.setOnClickListener {
            CommonTipDialog.newInstance(12).show(activity.supportFragmentManager, "commonTipDialog")
        }
        // 预警周期
        tvWarnCycleLabel.setOnClickListener {
            CommonTipDialog.newInstance(11).show(activity.supportFragmentManager, "commonTipDialog")
        }
        // 销售单据
        tvSalesOrder.setOnClickListener {
            // Unlike the other navigation taps, this one leaves the popup open.
            SalesOrderListActivity.startActivity(activity as Activity, customBaseDetailEntity?.custom_id, customBaseDetailEntity?.name)
        }
        // 总还款
        tvTotalRepaymentAmountLabel.setOnClickListener {
            listener?.onClick(2)
            dismiss()
        }
        // Tips 9 and 8 hang off the owed and overdue hint labels; like the other tips, they do not
        // close the popup.
        tvOwedTip.setOnClickListener {
            CommonTipDialog.newInstance(9).show(activity.supportFragmentManager, "commonTipDialog")
        }
        tvOverdueTip.setOnClickListener {
            CommonTipDialog.newInstance(8).show(activity.supportFragmentManager, "commonTipDialog")
        }
        tvShareOrder.setOnClickListener {
            listener?.onClick(3)
            dismiss()
        }
        tvShareCustom.setOnClickListener {
            listener?.onClick(4)
            dismiss()
        }

        // Everything from here to the end of initWidget runs only when an entity was supplied.
        customBaseDetailEntity?.let {
            tvCustomName.text = it.name
            if (it.phone.isNullOrEmpty()) {
                // Without a phone, the button shows the generic "contact customer" text; with one,
                // it shows the number itself.
                tvContact.text = "联系客户"
            } else {
                tvContact.text = it.phone
            }
            tvCustomType.text = "分类:${it.type_name}"

            // 最近成交
            if (NumberUtils.toDouble(it.sell_amount) == 0.0) {
                tvLastBuyEmpty.visibility = View.VISIBLE
                tvLastBuyLabel.visibility = View.GONE
                tvLastBuyAmount.visibility = View.GONE
                tvLastBuyDate.visibility = View.GONE
            } else {
                tvLastBuyEmpty.visibility = View.GONE
                tvLastBuyLabel.visibility = View.VISIBLE
                tvLastBuyAmount.visibility = View.VISIBLE
                tvLastBuyDate.visibility = View.VISIBLE
                // The text ends with "元", and SpanUtil gets the same "元" as its tag with size 12f,
                // so the unit is styled apart from the digits.
                val text = NumberUtils.toStringDecimal(it.sell_amount).formatMoneyText(false, 0f, false).toString() + "元"
                SpanUtil.setTextSizeSpanContainTag(activity, tvLastBuyAmount, text, "元", 12f)
                // Shows the date followed by its description in parentheses, e.g. a date, then
                // "(desc)".
                tvLastBuyDate.text = "${it.sell_date}(${it.sell_date_desc})"
            }
            // 最近收款
            if (NumberUtils.toDouble(it.receipt_amount) == 0.0) {
                tvLastReceiptEmpty.visibility = View.VISIBLE
                tvLastReceiptLabel.visibility = View.GONE
                tvLastReceiptAmount.visibility = View.GONE
                tvLastReceiptDate.visibility = View.GONE
            } else {
                tvLastReceiptEmpty.visibility = View.GONE
                tvLastReceiptLabel.visibility = View.VISIBLE
                tvLastReceiptAmount.visibility = View.VISIBLE
                tvLastReceiptDate.visibility = View.VISIBLE
                val text = NumberUtils.toStringDecimal(it.receipt_amount).formatMoneyText(false, 0f, false).toString() + "元"
                SpanUtil.setTextSizeSpanContainTag(activity, tvLastReceiptAmount, text, "元", 12f)
                tvLastReceiptDate.text = "${it.receipt_date}(${it.receipt_date_desc})"
            }
            // 财务动态
            rcyDynamics.layoutManager = LinearLayoutManager(activity)
            // The adapter receives the entity's list itself, so later pages appended to adapter
            // data also extend financialList.list.
            customFinancialListAdapter = CustomFinancialListAdapter(customBaseDetailEntity?.financialList?.list)
            rcyDynamics.adapter = customFinancialListAdapter

            if (customBaseDetailEntity?.financialList?.list.isNullOrEmpty()) {
                rcyDynamics.visibility = View.GONE
                tvDynamicsEmpty.visibility = View.VISIBLE
                tvDynamicsMore.visibility = View.GONE
            } else {
                rcyDynamics.visibility = View.VISIBLE
                tvDynamicsEmpty.visibility = View.GONE
                // The "more" link is driven by the server's total count, not by the list size. A
                // count of "5" shows it; "3" hides it.
                if (NumberUtils.toInt(customBaseDetailEntity?.financialList?.count) > 3) {
                    tvDynamicsMore.visibility = View.VISIBLE
                } else {
                    tvDynamicsMore.visibility = View.GONE
                }
            }
            // Bound here, inside the entity block, so the link never fires when there is no entity
            // and hence no adapter.
            tvDynamicsMore.setOnClickListener { getCustomDetailFinancialLog() }

            // 当前欠款
            if (NumberUtils.toDouble(it.owed_amount) == 0.0) {
                tvNowOwedEmpty.visibility = View.VISIBLE
                llNowOwedLabel.visibility = View.GONE
                llNowOwedAmount.visibility = View.GONE
                // With no current debt, the overdue line is GONE; in the branch below, a zero
                // overdue count makes it INVISIBLE instead, keeping its space.
                tvOverdueNum.visibility = View.GONE
            } else {
                tvNowOwedEmpty.visibility = View.GONE
                llNowOwedLabel.visibility = View.VISIBLE
                llNowOwedAmount.visibility = View.VISIBLE
                val amount = NumberUtils.toStringDecimal(it.owed_amount).formatMoneyText(false).toString() + "元"
                SpanUtil.setTextSizeSpanContainTag(activity, tvNowOwedAmount, amount, "元", 12f)
                // Shows the number of owed bills after the amount, e.g. "/3笔".
                tvNowOwedNum.text = "/" + it.owed_num + "笔"
                // A nonzero overdue count shows the overdue flag and count text and switches the
                // amount to the color_F40C0C resource instead of color_111928.
                if (NumberUtils.toDouble(it.over_due_num) == 0.0) {
                    tvOverdueFlag.visibility = View.GONE
                    tvOverdueNum.visibility = View.INVISIBLE
                    tvNowOwedAmount.setTextColor(ContextCompat.getColor(activity, R.color.color_111928))
                } else {
                    tvOverdueFlag.visibility = View.VISIBLE
                    tvOverdueNum.visibility = View.VISIBLE
                    tvOverdueNum.text = "逾期" + it.over_due_num + "笔"
                    tvNowOwedAmount.setTextColor(ContextCompat.getColor(activity, R.color.color_F40C0C))
                }
            }

            // 欠款额度
            if (it.is_owed == "0") {
                tvDebtEmpty.visibility = View.VISIBLE
                tvDebtEmpty.text = "无限额"
                tvDebtLabel.visibility = View.GONE
                tvDebtAmount.visibility = View.GONE
                tvDebtLeft.visibility = View.GONE
            } else {
                if (NumberUtils.toDouble(it.risk_amount) == 0.0) {
                    tvDebtEmpty.visibility = View.VISIBLE
                    tvDebtEmpty.text = "未设置欠款额度"
                    tvDebtLabel.visibility = View.GONE
                    tvDebtAmount.visibility = View.GONE
                    tvDebtLeft.visibility = View.GONE
                } else {
                    tvDebtEmpty.visibility = View.GONE
                    tvDebtLabel.visibility = View.VISIBLE
                    tvDebtAmount.visibility = View.VISIBLE
                    tvDebtLeft.visibility = View.VISIBLE
                    val amount = NumberUtils.toStringDecimal(it.risk_amount).formatMoneyText(false, 0f, false).toString() + "元"
                    SpanUtil.setTextSizeSpanContainTag(activity, tvDebtAmount, amount, "元", 12f)
                    // The remaining amount is not passed through formatMoneyText, unlike the limit
                    // above, but it gets the same 12f span on "元".
                    val left = "剩余额度" + NumberUtils.toStringDecimal(it.left_risk_amount) + "元"
                    SpanUtil.setTextSizeSpanContainTag(activity, tvDebtLeft, left, "元", 12f)
                }
            }

            // 结账周期
            if (NumberUtils.toDouble(it.bill_cycle_val) == 0.0) {
                tvSettledCycleEmpty.visibility = View.VISIBLE
                tvSettledCycleLabel.visibility = View.GONE
                tvSettledCycle.visibility = View.GONE
            } else {
                tvSettledCycleEmpty.visibility = View.GONE
                tvSettledCycleLabel.visibility = View.VISIBLE
                tvSettledCycle.visibility = View.VISIBLE
                tvSettledCycle.text = it.bill_cycle_val + "天"
            }

            // 预警周期
            if (NumberUtils.toDouble(it.warning_cycle_val) == 0.0) {
                tvWarnCycleEmpty.visibility = View.VISIBLE
                tvWarnCycleLabel.visibility = View.GONE
                tvWarnCycle.visibility = View.GONE
            } else {
                tvWarnCycleEmpty.visibility = View.GONE
                tvWarnCycleLabel.visibility = View.VISIBLE
                tvWarnCycle.visibility = View.VISIBLE
                tvWarnCycle.text = it.warning_cycle_val + "天"
            }

            // 总欠款
            var text = NumberUtils.toStringDecimal(it.total_owed_amount).formatMoneyText(false, 0f, false).toString() + "元"
            SpanUtil.setTextSizeSpanContainTag(activity, tvTotalOwedAmount, text, "元", 12f)
            tvTotalOwedNum.text = "/" + it.total_owed_num + "笔"
            // 还款额
            text = NumberUtils.toStringDecimal(it.total_received_amount).formatMoneyText(false, 0f, false).toString() + "元"
            SpanUtil.setTextSizeSpanContainTag(activity, tvTotalRepaymentAmount, text, "元", 12f)
            tvTotalRepaymentNum.text = "/" + it.total_received_num + "笔"

            // Only the exact string "1" checks a switch; any other value, including null, leaves
            // it unchecked. No change listeners are attached here, so toggling does not touch the
            // entity.
            swLimitOwed.isChecked = it.is_limit_owed == "1"
            swOweOverdue.isChecked = it.is_can_debt == "1"
            swLookBillLimit.isChecked = it.is_phone_consistent == "1"

            // 总销售额
            tvTotalSellAmount.text = NumberUtils.toStringDecimal(it.total_sell_amount) + "元"
            // 预收金额
            tvPreAmountLeft.text = NumberUtils.toStringDecimal(it.left_pre_amount) + "元"
        }
    }

    /**
     * Opened from the contact tap just before the popup dismisses; it is hosted by the activity's
     * fragment manager, so it stays on screen after the popup closes. Confirming opens the
     * customer editor and closes the dialog.
     */
    private fun showAddCustomPhoneDialog() {
        val confirmDialog = CommonConfirmDialog.newInstance("暂无联系电话", "请前往客户资料进行补充", false, 0, "去补充", null)
        confirmDialog.show(activity.supportFragmentManager, "common")
        confirmDialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                CustomerUpdateActivity.start(activity as Activity, customBaseDetailEntity?.custom_id)
                confirmDialog.dismiss()
            }
        })
    }

    /**
     * 客户详情财务动态记录
     */
    private fun getCustomDetailFinancialLog() {
        // The offset is the number of entries already held, with a page size of 10. Example: 3
        // entries shown and a count of 15 gives start 3; receiving 10 makes 13, which is below 15,
        // so "more" stays visible. The next call uses start 13, gets 2, reaches 15 and hides the
        // link.
        val start = customFinancialListAdapter.data!!.size
        FinanceService.getCustomDetailFinancialLog(start, 10, customBaseDetailEntity?.custom_id)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomFinancialListEntity>() {
                    override fun onSucceed(customFinancialListEntity: CustomFinancialListEntity?) {
                        val count = customFinancialListEntity?.list?.size ?: 0
                        // Compares against the count from the initial entity, not one from the
                        // response; a null list in the response counts as 0 new entries.
                        if (NumberUtils.toInt(customBaseDetailEntity?.financialList?.count) <= start + count) {
                            tvDynamicsMore.visibility = View.GONE
                        } else {
                            tvDynamicsMore.visibility = View.VISIBLE
                        }
                        // Appends to the adapter's existing list, then refreshes the whole list
                        // rather than only the inserted range.
                        customFinancialListEntity?.list?.let { customFinancialListAdapter.data?.addAll(it) }
                        customFinancialListAdapter.notifyDataSetChanged()
                    }

                    // Supplies the activity as the Context that HttpObserver asks for when showing
                    // its progress dialog.
                    override fun showProgressDialog(): Context = activity
                })
    }

    //设置弹出窗口的相关 属性 
    private fun setPopup() {
        //设置弹出窗体的View 
        this.contentView = menuView
        //设置弹出窗体的宽 
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置弹出窗体的高 
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        //设置弹出窗体可点击 
        this.isFocusable = true
        //设置弹出窗体的背景 
        this.setBackgroundDrawable(ColorDrawable(0x33000000))

        // menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuView.setOnTouchListener { _, event ->
            val height = popupLayout.top
            val bottom = popupLayout.bottom
            val left = popupLayout.left
            val right = popupLayout.right
            val y = event.y.toInt()
            val x = event.x.toInt()
            // Only ACTION_UP can dismiss, so pressing outside and dragging in still closes the
            // popup if the finger lifts outside the panel.
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < height || y > bottom || x < left || x > right) {
                    dismiss()
                }
            }
            // Returning true claims the gesture for menuView, so the ACTION_UP that follows a DOWN
            // on the backdrop reaches this listener.
            true
        }
        // With clipping off, the window may extend past the screen edges, letting the full-screen
        // backdrop cover bar areas.
        this.isClippingEnabled = false
    }

    fun showBottom(view: View) {
        // Anchored at the bottom, with the navigation bar height as the y offset, so the popup
        // bottom sits above the navigation bar.
        showAtLocation(view, Gravity.BOTTOM, 0, StatusBarUtils.getNavigationBarHeight(activity))
    }

    /**
     * Replaces any earlier listener; passing null turns the type-code callbacks off.
     */
    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * One method receives every type code listed at the deal-label tap; the popup dismisses itself
     * after each call.
     */
    interface OnClickListener {
        fun onClick(type: Int)
    }
}
