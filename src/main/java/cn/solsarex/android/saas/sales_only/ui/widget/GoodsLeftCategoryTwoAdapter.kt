/*
 * Lists GoodsCategory entries and highlights the one whose cat_id equals selectId, matching by
 * value rather than by position. Callers set selectId and then refresh the adapter. convert
 * restyles each row on every bind, so the unselected branch has to undo everything the selected
 * branch changes.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsLeftCategoryTwoAdapter : BaseQuickAdapter<GoodsCategory, BaseViewHolder> {

    /**
     * Null until set. While it is null, only categories whose cat_id is also null match.
     */
    private var selectId: String? = null

    constructor(mData: MutableList<GoodsCategory>?) : super(R.layout.item_goods_left_new_two, mData) {

    }

    override fun convert(holder: BaseViewHolder, item: GoodsCategory) {
        val view_tag = holder.getView<RoundTextView>(R.id.view_tag)
        val tv_categoryName = holder.getView<TextView>(R.id.tv_categoryName)
        tv_categoryName.text = item.name
        // Both branches set the background, tag visibility, typeface and colour, because recycled
        // views keep whatever the previous bind left on them.
        if (selectId == item.cat_id) {
            holder.itemView.setBackgroundResource(R.color.color_F3F4F6)
            view_tag.visibility = View.VISIBLE
            tv_categoryName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv_categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))
        } else {
            holder.itemView.setBackgroundResource(R.color.color_white)
            view_tag.visibility = View.GONE
            tv_categoryName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tv_categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_374151))
        }
    }

    fun getSelectId(): String? {
        return selectId
    }

    /**
     * Only stores the id; rows take on the new look the next time they are bound.
     */
    fun setSelectId(selectId: String?) {
        this.selectId = selectId
    }
}
