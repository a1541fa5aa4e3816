/*
 * Handles the OK key of the return keyboard dialog. It checks count, then weight, then refund
 * amount against the item's return limits. On the first failure it focuses that field and shows a
 * toast. Only when every check passes does it hand the count (as a decimal string), the weight and
 * the price to the listener and dismiss the dialog.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem

import com.chhd.customkeyboard.CustomKeyboardView

import kotlin.jvm.internal.Ref

class ReturnOkKeyClick(
    private val item: GoodsReturnItem,
    private val etCount: EditText,
    private val etWeight: EditText,
    private val etPrice: EditText,
    private val onReturnGoodsKeyClickListener: CustomKeyboardUtils.OnReturnGoodsKeyClickListener,
    private val packageUnit: Ref.ObjectRef<String>
) : CustomKeyboardUtils.OnInnerKeyClick {
    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        // A failed check has already focused the field and shown a toast, so the dialog stays open
        // for correction.
        if (!checkKeyBoardData(item)) {
            return
        } else {
            val count = NumberUtils.toStringDecimal(etCount.text)
            val weight = NumberUtils.toDouble(etWeight)
            val price = NumberUtils.toDouble(etPrice)
            // When isOpenKg is false, the entered weight is halved before it is passed on; for
            // example, 10 becomes 5.
            val realWeight = if (SystemSettingsUtils.isOpenKg) {
                weight
            } else {
                weight / 2
            }
            onReturnGoodsKeyClickListener.onOkClick(count, realWeight, price)
            dialog.dismiss()
        }
    }

    /**
     * Dismissal needs no cleanup here.
     */
    override fun onDismiss() {

    }

    /**
     * 键盘输入的 校验
     */
    private fun checkKeyBoardData(item: GoodsReturnItem): Boolean {
        var isValid = false
        val count = NumberUtils.toDouble(etCount)
        val maxReturnCount = NumberUtils.toDouble(item.max_return_package)
        // A blank count is rejected only for fixed or fixed-multi-unit items. Other items may
        // leave it empty and go on to the weight check.
        if (StringUtils.isBlank(etCount.text) && (item.isFixed || TransformUtil.isFixedMultiUnit(item.ifFixed))) {
            etCount.requestFocus()
            ToastUtils.show("请输入退货件数")
            isValid = false
        } else if (count > maxReturnCount) {
            etCount.requestFocus()
            ToastUtils.show("退货件数不能大于" + maxReturnCount + packageUnit.element)
            isValid = false
        } else {
            // This is set to true first so that the weight and price checks below can each turn it
            // back to false. The price check runs only if the weight check passed.
            isValid = true
            // Fixed-multi-unit items have no weight check; for all others a blank weight or one
            // above maxReturnWeightWithUnit fails.
            if (!TransformUtil.isFixedMultiUnit(item.ifFixed)) {//如果为指定重量 则跳过
                val weight = NumberUtils.toDouble(etWeight)
                val maxReturnWeight = NumberUtils.toDouble(item.maxReturnWeightWithUnit)
                if (StringUtils.isBlank(etWeight.text)) {
                    etWeight.requestFocus()
                    ToastUtils.show("请输入退货重量")
                    isValid = false
                } else if (weight > maxReturnWeight) {
                    etWeight.requestFocus()
                    ToastUtils.show("退货重量不能大于" + maxReturnWeight + SystemSettingsUtils.weightUnit)
                    isValid = false
                }
            }
            if (isValid) {
                val price = NumberUtils.toDouble(etPrice)
                val maxReturnAmount = NumberUtils.toDouble(item.max_return_amount)
                if (StringUtils.isBlank(etPrice.text)) {
                    etPrice.requestFocus()
                    ToastUtils.show("请输入退款金额")
                    isValid = false
                } else if (price > maxReturnAmount) {
                    // The limit in the message is formatted with DEFAULT_SCALE, while the
                    // comparison above uses the raw parsed value.
                    val maxReturn = NumberUtils.toString(item.max_return_amount, Constant.DEFAULT_SCALE)
                    etPrice.requestFocus()
                    ToastUtils.show("退款金额不能大于" + maxReturn + "元")
                    isValid = false
                }
            }
        }
        return isValid
    }
}
