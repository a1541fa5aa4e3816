/*
 * For fixed items, reads the changed text as a count, multiplies it by fixed_weight, and writes
 * the product into etWeight; non-fixed items leave the weight untouched.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class AgentWeightWatcher(private val item: GoodsItem,
                         private val etWeight: EditText
) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence?) {
        val count = NumberUtils.toInt(s)
        if (item.isFixed) {
            // For example, fixed_weight "2.5" with a count of 4 gives 10.0.
            val calculateWeight = NumberUtils.toDouble(item.fixed_weight) * count
            etWeight.setText(NumberUtils.toString(calculateWeight,
                    Constant.DEFAULT_SCALE))
        }
    }

}
