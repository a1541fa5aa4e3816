/*
 * Binds unit entries into the same row layout as the level adapter. A row turns red when it
 * matches either the selected unit id or the selected unit level. Both fields are plain state that
 * callers set before rows are bound.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales.entity.ProductMultiUnitEntity
import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductMultiUnitSelectAdapter(data: MutableList<ProductMultiUnitEntity>?) :
    BaseQuickAdapter<ProductMultiUnitEntity, BaseViewHolder>(R.layout.item_product_multi_unit_select, data) {


    var selectUnitId: String? = null
    var selectUnitLevel: String? = null
    override fun convert(helper: BaseViewHolder, item: ProductMultiUnitEntity) {
        helper.setGone(R.id.view_bottom_line, helper.layoutPosition == this.data.size - 1)
        val tvUnit = helper.getView<TextView>(R.id.tv_unit)
        tvUnit.text = item.name

        // Kotlin infix calls share one precedence and group left to right, so this reads as (id
        // matches) or (level matches). For example, with selectUnitId null and selectUnitLevel
        // "2", a row whose level is "2" turns red.
        if ((selectUnitId?.isNotEmpty() == true) and (selectUnitId == item.unit_id) or ((selectUnitLevel?.isNotEmpty() == true) and (selectUnitLevel == item.level))) {
            tvUnit.setTextColor(context?.resources!!.getColor(R.color.color_F40C0C))
        } else {
            tvUnit.setTextColor(context?.resources!!.getColor(R.color.color_2f))
        }
    }


}
