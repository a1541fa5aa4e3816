/*
 * Validates and submits the keypad dialog for returning purchased goods. When OK is pressed,
 * checkKeyBoardData checks the piece count, weight and refund amount from the three fields against
 * the item's return limits. Only if all three pass are the values converted and passed to the
 * listener, after which the dialog closes. A failed check focuses the offending field and shows a
 * toast, and the dialog stays open.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsBuyReturnItem

import com.chhd.customkeyboard.CustomKeyboardView

/**
 * Holds the item whose return limits apply and the three fields it reads. It keeps no state of its
 * own between clicks.
 */
class BuyReturnKeyClick(
        private val item: GoodsBuyReturnItem,
        private val etCount: EditText,
        private val etWeight: EditText,
        private val etPrice: EditText,
        private val listener: CustomKeyboardUtils.OnReturnGoodsKeyClickListener
) : CustomKeyboardUtils.OnInnerKeyClick {

    /**
     * Closing the dialog is not reported to the listener.
     */
    override fun onDismiss() {

    }

    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        // Validation runs first. On failure the method returns with the dialog still showing.
        if (!checkKeyBoardData(item)) return

        val count = NumberUtils.toInt(etCount)
        val weight = NumberUtils.toDouble(etWeight)
        val price = NumberUtils.toDouble(etPrice)

        // 未开启公斤时按斤换算
        val weightWithUnit = if (!SystemSettingsUtils.isOpenKg) {
            // For example, 10 typed in jin becomes 5.0. With kg enabled the typed value passes
            // unchanged.
            weight / 2.0
        } else weight

        // The count goes to the listener as text, while weight and price go as numbers. The dialog
        // is dismissed only after the callback.
        listener.onOkClick(count.toString(), weightWithUnit, price)
        dialog.dismiss()
    }

    private fun checkKeyBoardData(item: GoodsBuyReturnItem): Boolean {

        // 退货数量
        val count = NumberUtils.toInt(etCount)
        val max_return_package = NumberUtils.toInt(item.max_return_package)
        // A blank count is rejected only for fixed items. For other items a blank count goes on to
        // the upper-bound check.
        if (StringUtils.isBlank(etCount.text) && item.isFixed) {
            etCount.requestFocus()
            ToastUtils.show("请输入退货件数")
            return false
        } else if (count > max_return_package) {
            etCount.requestFocus()
            ToastUtils.show("退货件数不能大于" + max_return_package + "件")
            return false
        }

        // 退货重量
        val weight = NumberUtils.toDouble(etWeight)
        val max_return_weight = NumberUtils.toDouble(item.maxReturnWeightWithBuyUnit)
        // This mirrors the count rule: a blank weight is rejected only for items that are not
        // fixed. The typed weight is compared before any jin conversion, against the limit in the
        // buy unit.
        if (StringUtils.isBlank(etWeight.text) && !item.isFixed) {
            etWeight.requestFocus()
            ToastUtils.show("请输入退货重量")
            return false
        } else if (weight > max_return_weight) {
            etWeight.requestFocus()
            ToastUtils.show("退货重量不能大于" + max_return_weight + SystemSettingsUtils.getWeightUnit())
            return false
        }

        // 退款金额
        val price = NumberUtils.toDouble(etPrice)
        val max_return_amount = NumberUtils.toDouble(item.max_return_amount)
        // The refund has no required-field check, only an upper bound, and a value equal to the
        // maximum passes.
        if (price > max_return_amount) {
            // The message formats the limit with Constant.DEFAULT_SCALE, while the comparison uses
            // the raw parsed value.
            val max_return_amount_str = NumberUtils.toString(item.max_return_amount, Constant.DEFAULT_SCALE)
            etPrice.requestFocus()
            ToastUtils.show("退款金额不能大于" + max_return_amount_str + "元")
            return false
        }
        return true
    }
}
