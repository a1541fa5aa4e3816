/*
 * Grid of containers in which the current choice has red text and every other row has dark text.
 * The adapter keeps the chosen container number itself, and callers refresh rows after changing
 * it.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ContainerSellAddAdapter(data: MutableList<Container>?) : BaseQuickAdapter<Container, BaseViewHolder>(R.layout.item_grid_container_sell_add, data) {
    /**
     * Container number of the current choice. Null means the entry named "全部" counts as selected.
     */
    var id: String? = null

    override fun convert(helper: BaseViewHolder, item: Container) {
        val tv_bottom_title = helper.getView<TextView>(R.id.tv_bottom_title)
        tv_bottom_title.text = item.name
        // && binds tighter than ||, so this reads (id set and equal to container_no) or (id null
        // and name "全部"); e.g. with id null only the "全部" row turns red.
        if (id != null && id == item.container_no || id == null && item.name == "全部") {
            tv_bottom_title.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        } else {
            tv_bottom_title.setTextColor(ContextCompat.getColor(context, R.color.color_text_dark))
        }
    }
}
