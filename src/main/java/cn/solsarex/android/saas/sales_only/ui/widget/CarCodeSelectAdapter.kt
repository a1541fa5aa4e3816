/*
 * Shows plate-number strings as chips and highlights the chip equal to car_code. Every chip shows
 * its delete icon while is_edit_enable is true. Both values are only read in convert, so after
 * changing either one the caller must refresh the list before the rows update.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarCodeSelectAdapter(items: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_rv_car_code_select, items) {
    var car_code ="" //选中的车牌号


    private var is_edit_enable = false

    /**
     * 获取是否可编辑
     */
    fun is_edit_enable(): Boolean {
        return is_edit_enable
    }

    /**
     * 设置能否编辑车牌号状态
     *
     * @param enable
     */
    fun set_edit_enable(enable: Boolean) {
        is_edit_enable = enable
    }

    /**
     * Has the same effect as set_edit_enable.
     */
    fun set_is_edit_enable(is_edit_enable:Boolean){
        this.is_edit_enable = is_edit_enable
    }

    override fun convert(helper: BaseViewHolder, item: String) {

        val textView = helper.getView<TextView>(R.id.tv_name)
        val imageView = helper.getView<ImageView>(R.id.iv_delete)
        helper.setText(R.id.tv_name, item)//车牌号

        if (is_edit_enable) {
            imageView.visibility = View.VISIBLE//删除车牌号
        } else {
            imageView.visibility = View.GONE
        }

        // The match uses exact string equality, so if the list holds the same plate twice, both
        // chips are highlighted.
        if (car_code == item) {
            textView.setTextColor(context.resources.getColorStateList(R.color.white))
            textView.setBackgroundResource(R.color.color_F40C0C)
        } else {
            textView.setTextColor(context.resources.getColorStateList(R.color.color_text_dark))
            textView.setBackgroundResource(R.color.color_f5)
        }
    }
}
