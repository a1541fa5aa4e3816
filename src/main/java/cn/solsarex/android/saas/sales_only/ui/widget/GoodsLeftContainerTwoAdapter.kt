/*
 * Binds Container rows for a second left category list and highlights every row whose container_no
 * equals selectId. Selection is keyed by identifier rather than position, so it follows the
 * container if rows move. Setting selectId by either route does not redraw, so callers must notify
 * the adapter afterwards for the highlight to change.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsLeftContainerTwoAdapter(data: MutableList<Container>?) :
        BaseQuickAdapter<Container, BaseViewHolder>(R.layout.item_goods_left_new_two, data) {

    /**
     * Null selects nothing unless an item's container_no is also null.
     */
    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = null
    fun setSelectId(id: String?) { selectId = id }

    override fun convert(holder: BaseViewHolder, item: Container) {
        val viewTag = holder.getView<RoundTextView>(R.id.view_tag)
        val tvName = holder.getView<TextView>(R.id.tv_goods_category_name)
        tvName?.text = item.name
        // Both branches set background, tag visibility, typeface and text colour, because a
        // recycled holder otherwise keeps the look of the row it last showed.
        if (selectId == item.container_no) {
            holder.itemView.setBackgroundResource(R.color.color_F3F4F6)
            viewTag.visibility = View.VISIBLE
            tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))
        } else {
            holder.itemView.setBackgroundResource(R.color.color_white)
            viewTag.visibility = View.GONE
            tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_374151))
        }
    }
}
