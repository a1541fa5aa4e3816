/*
 * Validates and submits the sale keypad dialog, which edits count, weight, tare, price and
 * commission. OK requires a count above zero for fixed items or, under the stored settings, a
 * weight above zero for loose ones, and then applies the count and weight caps. A failure shows a
 * toast, focuses the field, moves the cursor to its end and calls attachTo with that field. After
 * validation the method converts the jin-based values, closes the dialog and passes all five
 * values to the listener.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodsItem

import com.chhd.customkeyboard.CustomKeyboardView

class GoodsInnerKeyClick(
        private val etCount: EditText,
        private val etWeight: EditText,
        private val etTare: EditText,
        private val etPrice: EditText,
        private val etCommission: EditText,
        private val item: GoodsItem,
        private val maxCount: Double,
        private val maxWeightWithUnit: Double,
        private val listener: CustomKeyboardUtils.OnGoodsKeyClickListener
) : CustomKeyboardUtils.OnInnerKeyClick {
    /**
     * Unlike the other keypad handlers here, this one forwards dismissal to the listener.
     */
    override fun onDismiss() {
        listener.onDismiss()
    }

    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        val count = NumberUtils.toInt(etCount)
        val weight = NumberUtils.toDouble(etWeight)
        val tare = NumberUtils.toDouble(etTare)
        val price = NumberUtils.toDouble(etPrice)
        val commission = NumberUtils.toDouble(etCommission)

        if (item.isFixed) {
            // 标品
            if (count <= 0) {
                ToastUtils.show("商品数量不能为0")
                etCount.requestFocus()
                etCount.setSelection(etCount.text.length)
                parent.attachTo(etCount)
                return
            }
        } else {
            // 散称
            if ((SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") && weight <= 0) {
                ToastUtils.show("商品重量不能为0")
                etWeight.requestFocus()
                etWeight.setSelection(etWeight.text.length)
                parent.attachTo(etWeight)
                return
            }
        }


        // 根据设置决定是否校验库存上限
        if (SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") {
            // The count cap applies to every item, loose ones included.
            if (count > maxCount) {
                ToastUtils.show("最多" + maxCount + "件")
                etCount.requestFocus()
                parent.attachTo(etCount)
                etCount.setSelection(etCount.text.length)
                return
            }
            // The weight cap is skipped for fixed items, whose weight field GoodsCountTextWatcher
            // fills from the count.
            if (weight > maxWeightWithUnit && !item.isFixed) {
                ToastUtils.show("最多" + maxWeightWithUnit + SystemSettingsUtils.getWeightUnit())
                etWeight.requestFocus()
                parent.attachTo(etWeight)
                etWeight.setSelection(etWeight.text.length)
                return
            }
        }

        val weightWithUnit = if (!SystemSettingsUtils.isOpenKg) {
            weight / 2.0
        } else weight

        val tareWithUnit = if (!SystemSettingsUtils.isOpenKg) {
            // Tare is halved like weight, so 1 becomes 0.5.
            tare / 2.0
        } else tare

        val priceWithUnit = if (!item.isFixed && !SystemSettingsUtils.isOpenKg) {
            // Price moves the opposite way, so a price of 6 becomes 12 for loose items when kg is
            // off. Fixed items keep their typed price.
            price * 2.0
        } else price

        // The dialog closes before the commission is converted and the listener runs.
        dialog.dismiss()

        val feeWithUnit = if (!SystemSettingsUtils.isOpenKg && item.isAgent && item.custom_commission_unit.equals("1")) {
            // The commission is doubled only for agent items whose custom_commission_unit is "1",
            // so 0.5 becomes 1.0. All other commissions pass unchanged.
            commission * 2.0
        } else commission
        // The count arrives as an Int, while the other four values are Doubles in the converted
        // units.
        listener.onOkClick(count, weightWithUnit, tareWithUnit, priceWithUnit, feeWithUnit)
    }
}
