/*
 * Binds each PlasticBox row of an order list by copying its name, count and deposit strings into
 * the row as they are. The total is not stored on the item: it comes from item.getTotalPrice() and
 * is formatted with NumberUtils to Constant.DEFAULT_SCALE decimal places.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class OrderBoxAdapter(data: MutableList<PlasticBox>?) : BaseQuickAdapter<PlasticBox, BaseViewHolder>(R.layout.item_list_order_box, data) {

    override fun convert(holder: BaseViewHolder, item: PlasticBox) {
        (holder.getView(R.id.tv_name) as TextView).text = item.name
        (holder.getView(R.id.tv_count) as TextView).text = item.count
        (holder.getView(R.id.tv_price) as TextView).text = item.deposit
        (holder.getView(R.id.tv_total_price) as TextView).text = NumberUtils.toString(item.getTotalPrice(), Constant.DEFAULT_SCALE)
    }
}
