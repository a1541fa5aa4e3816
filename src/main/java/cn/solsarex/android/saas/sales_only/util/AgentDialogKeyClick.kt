/*
 * Validates the agent-sale entry dialog when its custom keyboard's OK key is pressed, then hands
 * the parsed values to an OnAgentKeyClickListener. onOkClick first reads all seven inputs, then
 * applies one check chosen by item.isFixed. A failed check shows a toast, moves focus and the
 * caret to the end of the bad field, calls attachTo on the keyboard with that field, and returns
 * with the dialog still open.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodsItem

import com.chhd.customkeyboard.CustomKeyboardView

class AgentDialogKeyClick(
        private val etCount: EditText,
        private val etWeight: EditText,
        private val etPrice: EditText,
        private val etAgentCom: EditText,
        private val rgAgentUnit: RadioGroup,
        private val etSellCom: EditText,
        private val rgSellUnit: RadioGroup,
        private val item: GoodsItem,
        private val listener: CustomKeyboardUtils.OnAgentKeyClickListener
) : CustomKeyboardUtils.OnInnerKeyClick {
    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        val count = NumberUtils.toInt(etCount)
        val weight = NumberUtils.toDouble(etWeight)
        val price = NumberUtils.toDouble(etPrice)
        val agentCom = NumberUtils.toDouble(etAgentCom)
        // The checked radio button's tag, not its text, is reported as the unit, and it must be a
        // String.
        val agentUnit = rgAgentUnit.findViewById<RadioButton>(rgAgentUnit.checkedRadioButtonId).tag as String
        val sellCom = NumberUtils.toDouble(etSellCom)
        val sellUnit = rgSellUnit.findViewById<RadioButton>(rgSellUnit.checkedRadioButtonId).tag as String
        // Fixed items are checked only on count and other items only on weight; price and both
        // commissions are not validated here.
        if (item.isFixed) {
            if (count <= 0) {
                ToastUtils.show("商品数量不能为0")
                etCount.requestFocus()
                etCount.setSelection(etCount.text.length)
                parent.attachTo(etCount)
                return
            }
        } else {
            // The weight check runs when "sp_desk_set" is "0" or "sp_stock_set" is anything but
            // "0"; otherwise a zero weight passes.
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
        // This line is reached only after validation passes, so the listener never receives a
        // rejected entry.
        dialog.dismiss()
        listener.onOkClick(count, weight, price, agentCom, agentUnit, sellCom, sellUnit)
    }

    override fun onDismiss() {
    }

}
