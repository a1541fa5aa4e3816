/*
 * Binds a grid of plastic boxes where each cell shows the name and its deposit per unit. Whether
 * the cell is highlighted depends only on the item's count string, parsed through
 * NumberUtils.toInt. A count of zero gives a plain cell with no count text and no badge. Any other
 * count gives highlight colors, a visible badge and a line with the count and the total price.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 点击物料框列表适配器
 */
class PlasticBoxKeyBoardAdapter(data: MutableList<PlasticBox>) : BaseQuickAdapter<PlasticBox, BaseViewHolder>(R.layout.item_box_key_board, data) {

    override fun convert(helper: BaseViewHolder, item: PlasticBox) {
        helper.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_product_price, "${NumberUtils.toStringDecimal(item.deposit)}元/个")

        val viewContent: RoundRelativeLayout = helper.getView(R.id.view_content)
        val tvCountAndAmount: TextView = helper.getView(R.id.tv_box_count_and_amount)
        val tvBadge: ImageView = helper.getView(R.id.iv_select_status)
        // For example, count "3" takes the else branch and shows "3个 ¥" followed by totalPrice
        // formatted by NumberUtils.toStringDecimal.
        if (NumberUtils.toInt(item.count) == 0) {
            viewContent.setRvBackgroundColor(ContextCompat.getColor(context, R.color.transparent), ContextCompat.getColor(context, R.color.color_E5E7EB))
            // Both branches set text, colors and badge visibility, because recycled holders keep
            // the last cell's state otherwise.
            tvCountAndAmount.setText(null)
            tvBadge.visibility = View.GONE
        } else {
            viewContent.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_FFF5F5), ContextCompat.getColor(context, R.color.color_F40C0C))
            tvCountAndAmount.text = item.count + "个" + " ¥" + NumberUtils.toStringDecimal(item.totalPrice)
            tvBadge.visibility = View.VISIBLE
        }
    }

}
