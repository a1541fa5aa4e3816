/*
 * Generic left category list adapter that marks one row as selected by comparing a stored index
 * with each holder's layout position. styleType picks one of four colour schemes for the selected
 * and unselected states. Subclasses call super.convert for this styling and then bind their own
 * text. setCurrentSelectIndex turns a data index into a layout position and redraws all rows.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import android.view.View

open class GoodsLeftNewAdapter<T>(data: MutableList<T>, var selectIndex: Int, var styleType: Int) :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_list_goods_left_new, data) {

    override fun convert(holder: BaseViewHolder, item: T) {
        val layoutItemBg = holder.getView<RelativeLayout>(R.id.layout_item_bg)
        val viewTag = holder.getView<View>(R.id.view_tag)
        val tvName = holder.getView<TextView>(R.id.tv_goods_category_name)
        // The comparison uses layoutPosition, which counts header rows. An index given to the
        // constructor is used as it stands, while one given to setCurrentSelectIndex gets the
        // header offset added.
        if (selectIndex == holder.layoutPosition) {
            // When selected, styles 0 and unmatched values use line-bottom drawables and styles 1
            // and 2 use the color_f3 fill. Style 2 and unmatched values switch the name to
            // color_F40C0C.
            when (styleType) {
                0 -> {
                    layoutItemBg.setBackgroundResource(R.drawable.bg_white_line_bottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_30))
                }
                1 -> {
                    layoutItemBg.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f3))
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_30))
                }
                2 -> {
                    layoutItemBg.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f3))
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                }
                else -> {
                    layoutItemBg.setBackgroundResource(R.drawable.bg_transparent_line_bottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                }
            }
        } else {
            // When unselected, style 0 uses the transparent line-bottom drawable and every other
            // style uses the white one, all with color_30 text.
            when (styleType) {
                0 -> {
                    layoutItemBg.setBackgroundResource(R.drawable.bg_transparent_line_bottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_30))
                }
                1 -> {
                    layoutItemBg.setBackgroundResource(R.drawable.bg_white_line_bottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_30))
                }
                2 -> {
                    layoutItemBg.setBackgroundResource(R.drawable.bg_white_line_bottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_30))
                }
                else -> {
                    layoutItemBg.setBackgroundResource(R.drawable.bg_white_line_bottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.color_30))
                }
            }
        }
    }

    fun setCurrentSelectIndex(selectIndex: Int) {
        // For example, with one header view, data index 2 is stored as 3 and matches the row at
        // layout position 3. The full refresh is needed because both the old row and the new row
        // change.
        this.selectIndex = selectIndex + headerLayoutCount
        notifyDataSetChanged()
    }

}
