/*
 * Shows a toast while a sale weight is typed, when the parsed value exceeds maxWeightWithUnit. It
 * does so only for items that are not fixed and only when the stored settings call for limit
 * checks, and the text is left as typed.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class GoodsMaxWeightTextWatcher(private val maxWeightWithUnit: Double, private val item: GoodsItem) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence) {
        // The weight is compared in the unit shown on screen, before any jin conversion.
        val weight = NumberUtils.toDouble(s)


        // 根据设置决定是否校验最大重量
        if (SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") {
            if (weight > maxWeightWithUnit && !item.isFixed) {
                ToastUtils.show("最多" + maxWeightWithUnit + SystemSettingsUtils.getWeightUnit())
            }
        }
    }
}
