/*
 * Binds editable CustomSet rows, each with a show switch, a label mirroring that switch, and a
 * drag handle. Toggling the switch writes is_show ("1" or "0") straight into the list item, so the
 * list itself holds the edited state. A long press on the handle passes the holder to the listener
 * set through setDragListener, which lets the caller start a drag. mType, set by the caller,
 * decides whether the payed_amount row hides its handle.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 自定义设置适配器
 */
class CustomSetAdapter(data: MutableList<CustomSet>): BaseQuickAdapter<CustomSet, BaseViewHolder>(R.layout.item_custom_set,data) {
    /**
     * Stays null until setDragListener is called; until then a long press is consumed and does
     * nothing.
     */
    private var mDragListener: DragListener? = null
    /**
     * Only the value 2 is checked here; null or any other value shows every handle. Rows already
     * bound keep their handle visibility until they are rebound.
     */
    var mType: Int? = null
    override fun convert(helper: BaseViewHolder, item: CustomSet) {
        val tvName: TextView = helper.getView(R.id.tv_name)
        tvName.text = item.name
        val tvShowLabel: TextView = helper.getView(R.id.tv_show_label)
        val sShow: Switch = helper.getView(R.id.sv_show)
        val imgSwitch: ImageView = helper.getView(R.id.img_switch)
        // Any is_show other than "1", including null, is shown as not displayed.
        if(item.is_show == "1"){
            tvShowLabel.setTextColor(Color.parseColor("#111928"))
            tvShowLabel.text = "显示"
        }else{
            tvShowLabel.setTextColor(Color.parseColor("#9CA3AF"))
            tvShowLabel.text = "不显示"
        }
        // The listener left from a previous bind is cleared before the checked state is set, so
        // it cannot fire here and write that item's is_show.
        sShow.setOnCheckedChangeListener(null)
        sShow.isChecked = item.is_show == "1"
        // The new listener captures this item and label, and it is replaced on the next bind of
        // this holder.
        sShow.setOnCheckedChangeListener { buttonView, isChecked ->
            item.is_show = if(isChecked) "1" else "0"
            if(item.is_show == "1"){
                tvShowLabel.setTextColor(Color.parseColor("#111928"))
                tvShowLabel.text = "显示"
            }else{
                tvShowLabel.setTextColor(Color.parseColor("#9CA3AF"))
                tvShowLabel.text = "不显示"
            }
        }





        // 类型为2时，payed_amount 项隐藏拖动图标
        if(mType != null && mType == 2){
            if(item.field == "payed_amount"){
                // INVISIBLE keeps the handle's layout space, so this row stays aligned with the
                // others.
                imgSwitch.visibility = View.INVISIBLE
            }else{
                imgSwitch.visibility = View.VISIBLE
            }
        }else{
            imgSwitch.visibility = View.VISIBLE
        }

        // Returns true so the long press is consumed whether or not a listener is set.
        imgSwitch.setOnLongClickListener {
            if (mDragListener != null) {
                mDragListener!!.onDrag(helper)
            }
            true
        }
    }
    /**
     * 设置拖动监听
     *
     * @param dragListener DragListener
     */
    fun setDragListener(dragListener: DragListener) {
        mDragListener = dragListener
    }

    interface DragListener {
        /**
         * 拖动
         *
         * @param holder ViewHolder
         */
        fun onDrag(holder: RecyclerView.ViewHolder?)
    }
}
