/*
 * Validates and submits the give-away keypad dialog. On OK it first requires a non-zero weight for
 * loose items or a non-zero count for all others. Then, when the stored settings call for limit
 * checks, it caps count at maxCount and weight at maxWeightWithUnit. Each failure shows a toast,
 * focuses the field, moves the cursor to its end and calls attachTo with that field. Only when
 * every check passes does it convert the weight, close the dialog and call the listener.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodsItem

import com.chhd.customkeyboard.CustomKeyboardView

class GiveInnerKeyClick(
        private val etCount: EditText,
        private val etWeight: EditText,
        private val item: GoodsItem,
        private val maxCount: Double,
        private val maxWeightWithUnit: Double,
        private val onGiveGoodsKeyClickListener: CustomKeyboardUtils.OnGiveGoodsKeyClickListener
) : CustomKeyboardUtils.OnInnerKeyClick {

    /**
     * Closing the dialog is not reported to the listener.
     */
    override fun onDismiss() {

    }

    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        val count = NumberUtils.toDouble(etCount)
        val weight = NumberUtils.toDouble(etWeight)

        when {
            // The loose-item branch applies only when the item is neither fixed nor fixed
            // multi-unit, and ifFixed must be non-null or the !! throws. The zero-weight check is
            // itself gated by the settings, so with checks off a loose item can pass with no
            // weight.
            !item.isFixed && !TransformUtil.isFixedMultiUnit(item.ifFixed!!) -> {
                // 散称
                if ((SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") && weight <= 0) {
                    ToastUtils.show("商品重量不能为0")
                    etWeight.requestFocus()
                    etWeight.setSelection(etWeight.text.length)
                    parent.attachTo(etWeight)
                    return
                }
            }
            else -> {
                // 标品
                if (count <= 0) {
                    ToastUtils.show("商品数量不能为0")
                    etCount.requestFocus()
                    etCount.setSelection(etCount.text.length)
                    parent.attachTo(etCount)
                    return
                }
            }
        }

        // 根据设置决定是否校验库存上限
        if (SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") {
            // Bulk items skip the count cap. Because the count cap is checked before the weight
            // cap, only the first failure is shown.
            if (!TransformUtil.isBulk(item.ifFixed!!) && count > maxCount) {
                ToastUtils.show("最多" + maxCount + "件")
                etCount.requestFocus()
                parent.attachTo(etCount)
                etCount.setSelection(etCount.text.length)
                return
            }
            // Fixed multi-unit items skip the weight cap. The comparison uses the typed weight
            // before jin conversion.
            if (!TransformUtil.isFixedMultiUnit(item.ifFixed!!) && weight > maxWeightWithUnit) {
                ToastUtils.show("最多" + maxWeightWithUnit + SystemSettingsUtils.getWeightUnit())
                etWeight.requestFocus()
                parent.attachTo(etWeight)
                etWeight.setSelection(etWeight.text.length)
                return
            }
        }

        val weightWithUnit = if (!SystemSettingsUtils.isOpenKg) {
            // For example, 10 becomes 5.0 when kg is off.
            weight / 2.0
        } else weight


        // The dialog closes before the listener runs, which is the reverse of the order in
        // BuyReturnKeyClick.
        dialog.dismiss()
        // Because count is a Double, toString yields text such as "3.0" rather than "3".
        onGiveGoodsKeyClickListener.onOkClick(count.toString(), weightWithUnit)
    }
}
