/*
 * Renders a logistics tracking timeline with one status entry and its time per row. The adapter
 * position decides the marker icon and whether the connecting line is drawn. Each item's isShow
 * flag either shows the row normally or collapses it to zero size.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PathTrackListEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LogisticsTrackingAdapter(data: MutableList<PathTrackListEntity>?) :
    BaseQuickAdapter<PathTrackListEntity, BaseViewHolder>(R.layout.item_logistics_tracking, data) {

    override fun convert(holder: BaseViewHolder, item: PathTrackListEntity) {
        val ivStatusFlag = holder.getView<ImageView>(R.id.iv_status_flag)
        val viewLine = holder.getView<View>(R.id.view_line)
        holder.setText(R.id.tv_status, item.content)
            .setText(R.id.tv_time, item.create_time)

        //默认第一条记录
        if (holder.layoutPosition == 0) {
            // Only the row at layout position 0 gets the selected progress marker. Every later row
            // gets the unselected one.
            ivStatusFlag.setImageResource(R.mipmap.ic_progress_select_flag)
        } else {
            ivStatusFlag.setImageResource(R.mipmap.ic_progress_un_select_flag)
        }
        // The connector under the marker is hidden on the last row, measured against the adapter's
        // data size, because no later entry follows it.
        if (holder.layoutPosition == data.size - 1) {
            viewLine.visibility = View.GONE
        } else {
            viewLine.visibility = View.VISIBLE
        }

        // view显示隐藏
        val itemView = holder.itemView
        // Hiding the view alone would still leave its space in the list, so the layout size is set
        // to 0×0 as well. The visible branch restores WRAP_CONTENT height and MATCH_PARENT width
        // because holders are recycled.
        val params = itemView.layoutParams as RecyclerView.LayoutParams
        if (item.isShow) {
            itemView.visibility = View.VISIBLE
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT
            params.width = RecyclerView.LayoutParams.MATCH_PARENT
        } else {
            itemView.visibility = View.GONE
            params.height = 0
            params.width = 0
        }
    }
}
