/*
 * Lists specification names and marks the one whose id equals selectId: bold, title color and a
 * visible check view, while every other row is plain with the check hidden. The caller sets
 * selectId and must refresh the rows itself, because changing the field does not redraw anything.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarSpecificationInfoAdapter(data: MutableList<CityCarNewEntity>?) : BaseQuickAdapter<CityCarNewEntity, BaseViewHolder>(R.layout.item_car_specification_info, data) {
    var selectId: String? = null
    override fun convert(helper: BaseViewHolder, item: CityCarNewEntity) {
        val tvName = helper.getView<TextView>(R.id.tv_name)
        // The view_end view is used as the check mark.
        val tvCheck = helper.getView<TextView>(R.id.view_end)
        tvName.text = item.name
        // Both branches set typeface, color and visibility, so a recycled row never carries an old
        // highlight.
        if(item.id == selectId){
            tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))
            tvCheck.visibility = View.VISIBLE
        }else{
            tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_374151))
            tvCheck.visibility = View.GONE
        }
    }
}
