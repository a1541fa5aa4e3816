/*
 * Base for a left-column list where the row at currSelectIndex is highlighted and each row shows a
 * badge counting the stocks checked under it. The counts come from totalCheckStates, a map from a
 * row key to that row's checked stocks, and it is read on every bind. Subclasses supply the key
 * through getLeftKey and write the name text after calling super.convert.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Stock

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * totalCheckStates is kept by reference, not copied, so entries added or removed elsewhere change
 * the badges at the next bind.
 */
abstract class CommonLeftAdapter<T>(data: MutableList<T>?, private val totalCheckStates: LinkedHashMap<String, LinkedHashMap<String, Stock>>) :
    BaseQuickAdapter<T, CommonLeftAdapter.Holder>(R.layout.item_list_common_left, data),LoadMoreModule{

    var currSelectIndex = 0

    override fun convert(holder: Holder, item: T) {
        if (currSelectIndex == holder.layoutPosition) {
            holder.itemView.setBackgroundResource(R.drawable.bg_white_line_bottom)
            holder.line?.visibility = View.VISIBLE
            holder.tvName.setTextColor(context.resources.getColor(R.color.color_F40C0C))
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_transparent_line_bottom)
            holder.line?.visibility = View.INVISIBLE
            holder.tvName.setTextColor(Color.parseColor("#303030"))
        }

        // For example, a key mapped to three stocks shows "3", while a missing key or an empty
        // inner map hides the badge.
        val integer = totalCheckStates.get(getLeftKey(item))?.size

        if (integer == null || integer == 0) {
            holder.tvCount.text = "0"
            holder.tvCount.visibility = View.GONE
        } else {
            holder.tvCount.text = "$integer"
            holder.tvCount.visibility = View.VISIBLE
        }
    }

    abstract fun getLeftKey(item: T): String

    /**
     * Redraws every row so that both the old and the new selected row update.
     */
    fun setCurrentSelectIndex(index: Int) {
        currSelectIndex = index
        notifyDataSetChanged()
    }

    /**
     * Returns null when the index is past the end, for example index 0 on an empty list.
     */
    fun getCurrentIndexData(): T? {
        return if (currSelectIndex < data.size) data[currSelectIndex] else null
    }

    class Holder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Nullable because the lookup may find no line view; convert uses safe calls on it.
         */
        var line : View?
        var tvName: TextView
        var tvCount: TextView
        init {
            line = itemView.findViewById(R.id.line)
            tvName = itemView.findViewById(R.id.tv_name)
            tvCount = itemView.findViewById(R.id.tv_count)
        }
    }

}
