/*
 * Shows each PlasticBox as a tile with its name. When its count reads as a non-zero int, the tile
 * gets the highlighted background and shows the deposit as "<deposit>元/个" (per piece) and the
 * count as "<count>个". Otherwise it gets the plain background and the info block is hidden.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoxAdapter(data: MutableList<PlasticBox>) : BaseQuickAdapter<PlasticBox, BaseViewHolder>(R.layout.item_box, data) {
    override fun convert(helper: BaseViewHolder, item: PlasticBox) {
        val view = helper.getView<View>(R.id.view_content)
        val ll = helper.getView<View>(R.id.ll_info)
        // Both branches set the background and the visibility, so a recycled tile never keeps the
        // other state.
        if (NumberUtils.toInt(item.count) != 0) {
            view.setBackgroundResource(R.drawable.shape_rec_str_f40c0c_ffeeee_r6)
            ll.visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tv_price).text = "${item.deposit}元/个"
            helper.getView<TextView>(R.id.tv_count).text = "${item.count}个"
        } else {
            view.setBackgroundResource(R.drawable.shape_rec_str_2_dd_r4)
            ll.visibility = View.GONE
        }
        helper.getView<TextView>(R.id.tv_name).text = item.name
    }
}
