/*
 * Watches the piece-count field in the give-away dialog. On each change it shows a toast when the
 * count exceeds maxCount, but only if the two stored settings call for the check. For fixed items
 * it also rewrites the weight field as fixed weight times count.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

// 赠送时 件数的监听
class GiveCountTextWatcher(private val maxCount: Double, private val item: GoodsItem, private val etWeight: EditText) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence) {
        // The count is parsed as a double, so a fractional entry such as 1.5 also scales the
        // weight.
        val count = NumberUtils.toDouble(s)
        // 根据设置决定是否校验最大件数
        if (SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") {
            // This only warns; the text is left as typed. The check runs unless sp_desk_set is not
            // "0" while sp_stock_set is "0".
            if (count > maxCount) {
                ToastUtils.show("最多" + maxCount + "件")
            }
        }
        if (item.isFixed) {
            // For example, a fixed weight of 2.5 and a count of 4 write 10 at DEFAULT_SCALE.
            // Setting the text fires any watcher attached to etWeight.
            etWeight.setText(NumberUtils.toString(NumberUtils.toDouble(item.fixedWeightWithUnit) * count, Constant.DEFAULT_SCALE))
        }
    }
}
