/*
 * Count watcher for the sale dialog. It shows a toast when the count passes maxCount, if the
 * stored settings call for the check. For fixed items it refills the weight field with fixed
 * weight times count.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class GoodsCountTextWatcher(private val maxCount: Double, private val item: GoodsItem, private val etWeight: EditText) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence) {
        // The count is parsed as an Int here, unlike in GiveCountTextWatcher, so the weight is
        // scaled by a whole count.
        val count = NumberUtils.toInt(s)


        // 根据设置决定是否校验最大件数
        if (SpUtils.getString("sp_desk_set") == "0" || SpUtils.getString("sp_stock_set") != "0") {
            if (count > maxCount) {
                ToastUtils.show("最多" + maxCount + "件")
            }
        }
        if (item.isFixed) {
            // For example, 2.5 per piece and a count of 4 write 10. This triggers any watcher on
            // etWeight.
            etWeight.setText(NumberUtils.toString(NumberUtils.toDouble(item.fixedWeightWithUnit) * count, Constant.DEFAULT_SCALE))
        }
    }
}
