/*
 * Caps the return count at the item's max_return_package and, for fixed items, fills the weight
 * field from the count. An over-limit count shows a toast, refocuses etCount and replaces its text
 * with the maximum, then returns before any weight update.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsBuyReturnItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class BuyReturnCountWatcher(private val item: GoodsBuyReturnItem,
                            private val etCount: EditText,
                            private val etWeight: EditText
) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence?) {
        val count = NumberUtils.toInt(s)
        val maxReturnCount = NumberUtils.toInt(item.max_return_package)
        // For example, with a maximum of 5, typing 7 resets the field to "5".
        if (count > maxReturnCount) {
            etCount.requestFocus()
            ToastUtils.show("退货件数不能大于" + maxReturnCount + "件")
            etCount.setText(maxReturnCount.toString())
            return
        } else if (item.isFixed) {
            // A blank count clears the weight instead of writing a computed zero.
            if (StringUtils.isBlank(s)) {
                etWeight.setText("")
            } else {
                // For example, a count of 3 with fixed_weight "2" gives 6.0, which goes through
                // UnitUtils.getWeightWithUnit before formatting at DEFAULT_SCALE.
                val calculateWeight = count * NumberUtils.toDouble(item.fixed_weight)
                etWeight.setText(NumberUtils.toString(UnitUtils.getWeightWithUnit(calculateWeight.toString()), Constant.DEFAULT_SCALE))
            }
        }
    }
}
