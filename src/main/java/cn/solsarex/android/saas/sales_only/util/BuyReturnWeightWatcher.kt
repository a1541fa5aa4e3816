/*
 * Caps the return weight at the item's maxReturnWeightWithBuyUnit. A larger value shows a toast
 * ending in the current weight unit, refocuses etWeight and writes the limit back.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodsBuyReturnItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class BuyReturnWeightWatcher(
        private val etWeight: EditText,
        private val item: GoodsBuyReturnItem
) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence?) {
        val weight = NumberUtils.toDouble(etWeight)
        val maxReturnWeight = NumberUtils.toDouble(item.maxReturnWeightWithBuyUnit)
        if (weight > maxReturnWeight) {
            etWeight.requestFocus()
            ToastUtils.show("退货重量不能大于" + maxReturnWeight +
                    SystemSettingsUtils.getWeightUnit())
            // The limit is written with Double.toString, so a maximum of "3" appears as "3.0".
            etWeight.setText(maxReturnWeight.toString())
        }
    }

}
