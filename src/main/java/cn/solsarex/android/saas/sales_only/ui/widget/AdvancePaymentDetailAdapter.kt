/*
 * Binds one settlement-account row per LoanAccountEntity, showing the account name plus an amount
 * field and a remark field. isEdit chooses between an editable form and a read-only form, and type
 * chooses the label wording. Whatever the user types is written straight back into the bound item,
 * and amount edits also call onTextChangeListener. Both type and isEdit are read only at bind
 * time, so changing either shows only after the rows are rebound. Each bind clears the recycled
 * fields' old watchers, attaches new ones, and only then puts the stored text back.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.LoanAccountEntity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AdvancePaymentDetailAdapter(dataList: MutableList<LoanAccountEntity>) : BaseQuickAdapter<LoanAccountEntity, BaseViewHolder>(R.layout.item_advance_payment_detail, dataList) {

    /**
     * 来源
     * 1：收款单；2：付款单
     */
    var type: Int = 0

    /**
     * 是否可编辑
     */
    var isEdit = true

    /**
     * Invoked after every amount edit; it gets no arguments, so the host must read the amounts
     * from the data list itself.
     */
    var onTextChangeListener: OnTextChangeListener? = null

    interface OnTextChangeListener {
        fun onTextChange()
    }

    override fun convert(helper: BaseViewHolder, item: LoanAccountEntity) {
        // The label number is layoutPosition + 1, so the first row reads 1. The delete icon is
        // hidden in read-only mode and whenever only one row is left.
        helper.setText(R.id.tv_sort, String.format("结算账户%s", helper.layoutPosition + 1))
                .setGone(R.id.iv_delete, data.size <= 1 || !isEdit)

        val tvAccountTitle = helper.getView<TextView>(R.id.tv_account_title)
        val tvAccount = helper.getView<TextView>(R.id.tv_account)
        val tvRepaymentAmountTitle = helper.getView<TextView>(R.id.tv_loan_money_label)
        val etRepaymentAmount = helper.getView<ExtendedEditText>(R.id.et_loan_money)
        val etRemark = helper.getView<ExtendedEditText>(R.id.et_remark)

        tvAccount.text = item.account_name
        if (isEdit) {
            tvAccountTitle.text = "结算账户*"
            tvAccount.hint = "请选择结算账户"

            // Types 1 and 2 select the receipt and payment wording; any other value, including the
            // default 0, falls back to the loan wording.
            tvRepaymentAmountTitle.text = when (type) {
                1 -> "预收金额*"
                2 -> "预付金额*"
                else -> "借款金额*"
            }
            // The span call works on the text already in the TextView, so it must come after the
            // title is set.
            SpanUtil.setTextColorSpan(tvAccountTitle, context.resources.getColor(R.color.color_ff0000), "*")
            SpanUtil.setTextColorSpan(tvRepaymentAmountTitle, context.resources.getColor(R.color.color_ff0000), "*")

            etRepaymentAmount.isEnabled = true
            etRepaymentAmount.hint = when (type) {
                1 -> "请输入预收金额"
                2 -> "请输入预付金额"
                else -> "请输入借款金额"
            }

            etRemark.isEnabled = true
            etRemark.hint = "请输入备注信息"

            val drawable = context.resources.getDrawable(R.mipmap.ic_arrow_right)
            tvAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        } else {
            tvAccountTitle.text = "结算账户"
            tvAccount.hint = null

            tvRepaymentAmountTitle.text = when (type) {
                1 -> "预收金额"
                2 -> "预付金额"
                else -> "借款金额"
            }

            etRepaymentAmount.isEnabled = false
            etRepaymentAmount.hint = null

            etRemark.isEnabled = false
            etRemark.hint = null

            // A null drawable removes the arrow that a recycled row may still carry from editable
            // mode.
            val drawable = null
            tvAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }

        val amountFilters: Array<InputFilter> = arrayOf(FloorValueFilter().setDigits(2))
        etRemark.filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())
        // Only types 1 and 2 accept a minus sign, so only those amounts can be typed as negative;
        // other types take digits and a point only.
        etRepaymentAmount.keyListener = when (type) {
            1, 2 -> DigitsKeyListener.getInstance("0123456789.-")
            else -> DigitsKeyListener.getInstance("0123456789.")
        }
        etRepaymentAmount.filters = amountFilters

        // A recycled row's field still holds watchers bound to the previous item; clearing them
        // stops the reused row from writing into that old entity.
        etRepaymentAmount.clearTextChangedListeners()
        etRepaymentAmount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                item?.apply {
                    amount = s.toString()
                }
                onTextChangeListener?.onTextChange()
            }
        })
        etRemark.clearTextChangedListeners()
        etRemark.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                item?.apply {
                    remark = s.toString()
                }
            }
        })

        // A null or empty amount clears the field, and anything else is put back. Because the
        // watchers are already attached, this setText can pass through them and write the same
        // value back into the item.
        if (item?.amount == null || item?.amount.isNullOrEmpty()) {
            etRepaymentAmount.setText(null)
        } else {
            etRepaymentAmount.setText(item?.amount)
        }

        if (item?.remark == null || item?.remark.isNullOrEmpty()) {
            etRemark.setText(null)
        } else {
            etRemark.setText(item?.remark)
        }
    }
}
