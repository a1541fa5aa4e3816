/*
 * Lists selectable vehicle types, one per row, each showing a select icon, a name, load and volume
 * lines, and an optional grid of tag chips. selectPosition decides which row shows the selected
 * icon. On each bind, a row with tags gets a nested CarTypeSelectAdapter on a nine-span grid. Taps
 * on those nested tags are passed up through OnItemChildClickListener together with the outer
 * row's position.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CityVehicleSelectAdapter(data: MutableList<CityCarNewEntity>?) :
    BaseQuickAdapter<CityCarNewEntity,BaseViewHolder>(R.layout.item_city_vehicle_select, data){

    /**
     * -1 matches no row, so every row shows the unselected icon until a caller sets an adapter
     * position. It is read only during binding, so a notify call must follow any change.
     */
    var selectPosition = -1

    override fun convert(helper: BaseViewHolder, item: CityCarNewEntity) {

        val ivSelect = helper.getView<ImageView>(R.id.iv_select)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvWeightText = helper.getView<TextView>(R.id.tv_weight_text)
        val tvVolumeText = helper.getView<TextView>(R.id.tv_volume_text)
        val llCarType = helper.getView<LinearLayout>(R.id.ll_car_type)
        val rcyCarType = helper.getView<RecyclerView>(R.id.rcy_car_type)

        if (selectPosition == helper.layoutPosition){
            ivSelect.setImageResource(R.mipmap.ic_button_select_02)
        }else{
            ivSelect.setImageResource(R.mipmap.ic_button_select_01)
        }

        tvName.text = item.name
        //载重
        tvWeightText.text = "载重${item.vehicle_weight_text}"
        SpanUtil.setTextColorSpanAfter(tvWeightText,ContextCompat.getColor(context,R.color.color_line_title),"载重")
        //容积
        tvVolumeText.text = "容积${item.vehicle_volume_text}"
        SpanUtil.setTextColorSpanAfter(tvVolumeText,ContextCompat.getColor(context,R.color.color_line_title),"容积")

        // Rows whose tags are null or empty hide the whole tag block. Otherwise a fresh child
        // adapter and layout manager are built on every bind.
        if (item.tags.isNullOrEmpty()){
            llCarType.visibility = View.GONE
        }else{
            llCarType.visibility = View.VISIBLE
            val adapter = CarTypeSelectAdapter(item.tags)
            rcyCarType.adapter = adapter
            // The grid has nine spans. Short tags take 3 spans and tags of five or more characters
            // take 4. So 3,3,3 fills a row exactly, while 4,4 leaves one span and a following 3
            // wraps.
            val layoutManager = GridLayoutManager(context, 9)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    //默认排列3个
                    //如果文字长的话，则排列2个
                    val currItem = adapter.data[position]
                    if (currItem?.label != null && currItem.label.length >= 5) {
                        return 4
                    }
                    return 3
                }
            }
            rcyCarType.layoutManager = layoutManager
            // The outer row's current layoutPosition and the tag's index within item.tags are
            // passed on, and only if a listener has been set.
            adapter.setOnItemClickListener { adapter, view, i ->
                onItemChildClickListener?.onClick(helper.layoutPosition,i)
            }
        }


    }

    private var onItemChildClickListener: OnItemChildClickListener? = null


    fun setOnItemChildClickListener(childClickListener: OnItemChildClickListener) {
        this.onItemChildClickListener = childClickListener
    }

    /**
     * parentPosition is the vehicle row and position is the tapped tag's index inside that row.
     */
    interface OnItemChildClickListener {
        fun onClick(parentPosition: Int, position: Int)
    }




}
