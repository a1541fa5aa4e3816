/*
 * Validates the purchase entry dialog on OK and passes count, weight and price to an
 * OnBuyKeyClickListener. Validation matches AgentDialogKeyClick: fixed items need a positive
 * count, and other items need a positive weight when the stored settings call for it. A failed
 * check refocuses the bad field and keeps the dialog open. After validation, weight and price are
 * adjusted when SystemSettingsUtils.isOpenKg() is false.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodsItem

import com.chhd.customkeyboard.CustomKeyboardView

class BuyDialogKeyClick(
        private val etCount: EditText,
        private val etWeight: EditText,
        private val etPrice: EditText,
        private val item: GoodsItem,
        private val onBuyKeyClickListener: CustomKeyboardUtils.OnBuyKeyClickListener) : CustomKeyboardUtils.OnInnerKeyClick {
    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        val count = NumberUtils.toInt(etCount)
        var weight = NumberUtils.toDouble(etWeight)
        var price = NumberUtils.toDouble(etPrice)
        if (item.isFixed) {
            if (count <= 0) {
                ToastUtils.show("商品数量不能为0")
                etCount.requestFocus()
                etCount.setSelection(etCount.text.length)
                parent.attachTo(etCount)
                return
            }
        } else {
            if (SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") {
                if (weight <= 0) {
                    ToastUtils.show("商品重量不能为0")
                    etWeight.requestFocus()
                    etWeight.setSelection(etWeight.text.length)
                    parent.attachTo(etWeight)
                    return
                }
            }
        }
        // This runs after validation, so the zero checks see the weight as typed; with isOpenKg()
        // false, a weight of 10 is passed on as 5.
        if (!SystemSettingsUtils.isOpenKg()) {
            weight /= 2
        }
        // Price is doubled only for non-fixed items, so 3 becomes 6; fixed-item prices pass
        // unchanged.
        if (!item.isFixed) {
            if (!SystemSettingsUtils.isOpenKg()) {
                price *= 2
            }
        }
        dialog.dismiss()
        onBuyKeyClickListener.onOkClick(count, weight, price)
    }

    override fun onDismiss() {
    }
}
