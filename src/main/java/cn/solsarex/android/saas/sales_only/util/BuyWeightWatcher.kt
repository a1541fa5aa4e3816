/*
 * For fixed items, treats the changed text as a count and writes count times fixedWeightWithUnit
 * into etWeight at DEFAULT_SCALE; non-fixed items leave the weight alone.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class BuyWeightWatcher(private val item: GoodsItem,
                         private val etWeight: EditText
) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence?) {
        val count = NumberUtils.toInt(s)
        if (item.isFixed) {
            // Unlike AgentWeightWatcher, this uses fixedWeightWithUnit rather than fixed_weight;
            // for example, 1.5 times a count of 4 gives 6.0.
            val calculateWeight = NumberUtils.toDouble(item.fixedWeightWithUnit) * count
            etWeight.setText(NumberUtils.toString(calculateWeight,
                    Constant.DEFAULT_SCALE))
        }
    }

}
