/*
 * Draws car-type labels as rounded chips. When isNotEdit is true every chip takes one greyed style
 * and is_check is ignored; otherwise a checked item gets red text and stroke on a light red fill,
 * and an unchecked item grey text on a matching grey stroke and fill.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarTypeEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarTypeSelectAdapter(data: MutableList<CarTypeEntity>?) : BaseQuickAdapter<CarTypeEntity, BaseViewHolder>(R.layout.item_car_type_select, data) {

    /**
     * The adapter reads it only while binding, so flipping it needs a refresh before chips change.
     */
    var isNotEdit: Boolean = false

    override fun convert(helper: BaseViewHolder, item: CarTypeEntity) {
        val tvContent = helper.getView<RoundTextView>(R.id.tv_name)
        tvContent.text = item.label
        // Checked before is_check, so a selected item looks the same as the others in this mode.
        if (isNotEdit){
            tvContent.setTextColor(ContextCompat.getColor(context, R.color.color_aa))
            tvContent.setRvStrokeColor(ContextCompat.getColor(context, R.color.transparent))
            tvContent.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_f4f4f4))
        }else{
            // Text, stroke and fill are all set in each branch so recycled chips lose their old
            // style.
            if(item.is_check){
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                tvContent.setRvStrokeColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                tvContent.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee))
            }else{
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.color_374151))
                tvContent.setRvStrokeColor(ContextCompat.getColor(context, R.color.color_F3F4F6))
                tvContent.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_F3F4F6))
            }
        }
    }
}
