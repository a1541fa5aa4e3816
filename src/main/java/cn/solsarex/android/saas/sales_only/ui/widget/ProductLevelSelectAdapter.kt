/*
 * Binds product level entries into a shared unit-select row layout. A row whose state is "1" has
 * its label hidden. Every other row shows its name, in red when its level_id equals selectLevelId.
 * Either setter changes only the stored id, so the new color appears only on rows bound after the
 * change.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductLevelSelectAdapter(data: MutableList<GoodLevelEditEntity>?) :
    BaseQuickAdapter<GoodLevelEditEntity, BaseViewHolder>(R.layout.item_product_multi_unit_select, data) {


    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectLevelIdValue") var selectLevelId: String? = null
    fun setSelectLevelId(id: String?) { selectLevelId = id }

    override fun convert(helper: BaseViewHolder, item: GoodLevelEditEntity) {

        // Hides the divider only on the last row: with three items, only layout position 2 loses
        // its bottom line.
        helper.setGone(R.id.view_bottom_line, helper.layoutPosition == this.data.size - 1)
        val tvUnit = helper.getView<TextView>(R.id.tv_unit)
        if (item.state == "1") {
            tvUnit.visibility = View.GONE
        } else {
            tvUnit.visibility = View.VISIBLE
            tvUnit.text = item.name
            // A null or empty selection turns no row red, even when an item's level_id is also
            // empty.
            if ((selectLevelId?.isNotEmpty() == true) and (selectLevelId == item.level_id)) {
                tvUnit.setTextColor(context?.resources!!.getColor(R.color.color_F40C0C))
            } else {
                tvUnit.setTextColor(context?.resources!!.getColor(R.color.color_2f))
            }
        }
    }


}
