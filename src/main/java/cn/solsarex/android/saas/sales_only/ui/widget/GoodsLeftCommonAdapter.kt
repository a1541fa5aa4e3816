/*
 * Left-hand filter list for CommonFilterSelectEntity items. The row whose id equals selectId is
 * drawn as selected, and the rows directly above and below selectPosition get their own shape
 * drawables. styleType flips the colours: 0 puts the selected row on white over grey rows, and any
 * other value does the reverse. selectId and selectPosition are set separately, so callers must
 * keep them pointing at the same row.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsLeftCommonAdapter(mData: MutableList<CommonFilterSelectEntity>? = null, styleType: Int = 0) : BaseQuickAdapter<CommonFilterSelectEntity, BaseViewHolder>(R.layout.item_goods_left_new_two, mData) {

    var selectId: String? = null
    var styleType = 0

    /**
     * -1 means no position is set. Row 0 still equals -1 + 1, so in that state it takes the
     * next-row drawable.
     */
    var selectPosition: Int = -1

    init {
        // The constructor parameter shadows the property, so its value is copied here explicitly.
        this.styleType = styleType
    }

    override fun convert(holder: BaseViewHolder, item: CommonFilterSelectEntity) {
        val view_tag = holder.getView<RoundTextView>(R.id.view_tag)
        val tv_categoryName = holder.getView<TextView>(R.id.tv_categoryName)
        tv_categoryName.text = item.name
        // The tag is given the same red as the selected text on every bind, whether or not it is
        // shown.
        view_tag.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        if (selectId == item.id) {
            if (styleType == 0) {
                holder.itemView.setBackgroundResource(R.color.color_white)
            } else {
                holder.itemView.setBackgroundResource(R.color.color_F3F4F6)
            }
            view_tag.visibility = View.VISIBLE
            tv_categoryName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv_categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        } else {
            // For example, with selectPosition 3, row 2 gets the top drawable and row 4 gets the
            // next drawable. layoutPosition includes any header rows.
            if (holder.layoutPosition == selectPosition - 1) {
                if (styleType == 0) {
                    holder.itemView.setBackgroundResource(R.drawable.shape_good_left_top_bg)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.shape_good_left_top_two_bg)
                }
            } else if (holder.layoutPosition == selectPosition + 1) {
                if (styleType == 0) {
                    holder.itemView.setBackgroundResource(R.drawable.shape_good_left_next_bg)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.shape_good_left_next_two_bg)
                }
            } else {
                if (styleType == 0) {
                    holder.itemView.setBackgroundResource(R.color.color_F3F4F6)
                } else {
                    holder.itemView.setBackgroundResource(R.color.color_white)
                }
            }
            view_tag.visibility = View.GONE
            tv_categoryName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tv_categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))
        }
    }
}
