/*
 * Shows each advance-payment record with its business date and unused balance, and lets the user
 * type how much of it to apply. Typed text is stored in item.amount and handed as a string to the
 * listener given through setOnTextChangeListener. The field uses size 15 when empty and 22 when
 * filled, both while typing and when a row is bound. The library's LoadMoreModule is mixed in for
 * paging.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import android.text.method.DigitsKeyListener

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AdvancePaymentListEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 修改预收预付列表中的金额
 */
class AdvancePaymentOrderSelectNewAdapter(list: MutableList<AdvancePaymentListEntity>?)
    : BaseQuickAdapter<AdvancePaymentListEntity, BaseViewHolder>(R.layout.item_advance_payment_order_select_new, list), LoadMoreModule {

    var type: Int = 0

    private var onTextChangeListener: OnTextChangeListener? = null

    override fun convert(holder: BaseViewHolder, item: AdvancePaymentListEntity) {
        val llAmountInput = holder.getView<RoundLinearLayout>(R.id.ll_amount_input)
        val etAmount = holder.getView<ExtendedEditText>(R.id.et_amount)
        holder.setText(R.id.tv_date, "业务日期：" + item.tdate)
                .setText(R.id.tv_advance_left_amount, item.un_used_amount.formatMoneyText().toString() + "元")

        val amountFilters: Array<InputFilter> = arrayOf(FloorValueFilter().setDigits(2))
        // A minus sign is allowed only when the unused balance is negative. For example, -50
        // allows "0123456789.-", while 50 allows "0123456789." only.
        etAmount.keyListener = if (NumberUtils.toDouble(item.un_used_amount) < 0) DigitsKeyListener.getInstance("0123456789.-") else DigitsKeyListener.getInstance("0123456789.")
        etAmount.filters = amountFilters

        // Old watchers are removed first so that a recycled field stops updating the entity it
        // showed before.
        etAmount.clearTextChangedListeners()
        etAmount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                item?.apply {
                    amount = s.toString()
                }
                if (s.isNullOrEmpty()) {
                    etAmount.setTextSize(15F)
                } else {
                    etAmount.setTextSize(22F)
                }
                onTextChangeListener?.onTextChange(s.toString())
            }
        })
        // An amount that parses to 0.0, such as "0" or "0.00", leaves the field blank at the small
        // size. Any other amount is formatted before it is set, and the new watcher may store that
        // formatted text back into item.amount.
        if (NumberUtils.toDouble(item.amount) == 0.0) {
            etAmount.setText(null)
            etAmount.setTextSize(15F)
        } else {
            etAmount.setText(NumberUtils.toStringDecimal(item.amount).formatMoneyText())
            etAmount.setTextSize(22F)
        }
    }

    fun setOnTextChangeListener(onTextChangeListener: OnTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener
    }

    /**
     * As a fun interface, it lets callers pass a lambda.
     */
    fun interface OnTextChangeListener {
        fun onTextChange(text: String)
    }
}
