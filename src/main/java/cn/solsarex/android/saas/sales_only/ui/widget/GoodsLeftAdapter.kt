/*
 * Base for single-choice left-hand lists. selectIndex holds the adapter position of the chosen
 * row, and convert gives that row a white background and every other row a transparent one.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class GoodsLeftAdapter<T>(dataList: MutableList<T>, var selectIndex: Int) : BaseQuickAdapter<T, BaseViewHolder>
    (R.layout.item_list_goods_left, dataList) {
    override fun convert(holder: BaseViewHolder, item: T) {
        if (selectIndex == holder.layoutPosition) {
            holder.itemView.setBackgroundResource(R.drawable.bg_white_line_bottom)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_transparent_line_bottom)
        }
    }

    fun setCurrentSelectIndex(index: Int) {
        // layoutPosition counts header views, so the data index is shifted by headerLayoutCount;
        // with one header, index 2 is stored as 3. The full refresh redraws both the old and the
        // new row.
        this.selectIndex = index + headerLayoutCount
        notifyDataSetChanged()
    }
}
