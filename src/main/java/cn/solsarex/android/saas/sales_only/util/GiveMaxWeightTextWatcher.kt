/*
 * Shows a toast while a give-away weight is typed, whenever the parsed value exceeds
 * maxWeightWithUnit. The check runs only when the stored settings call for limit checks, and the
 * text is never changed.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class GiveMaxWeightTextWatcher(private val maxWeightWithUnit: Double) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence) {
        // 根据设置决定是否校验最大重量
        if (SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") {
            if (NumberUtils.toDouble(s) > maxWeightWithUnit) {
                ToastUtils.show("最多" + maxWeightWithUnit + SystemSettingsUtils.getWeightUnit())
            }
        }
    }
}
