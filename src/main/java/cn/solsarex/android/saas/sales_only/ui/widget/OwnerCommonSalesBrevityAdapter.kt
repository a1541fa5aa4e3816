/*
 * Shows a list of owners in which the row whose owner_id equals selectId is highlighted. The
 * highlighted row gets a different background, a visible tag, and a bold name in another color.
 * Swipe-to-reveal is turned off for the first row and for the selected row. Taps on the content
 * view are passed to the adapter's item click listener with the row's layout position.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout

class OwnerCommonSalesBrevityAdapter(data: MutableList<OwnerInfo>?) : BaseQuickAdapter<OwnerInfo, BaseViewHolder>(R.layout.item_owner_common_sales_brevity, data) {

    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = ""
    /**
     * This does not redraw anything. Rows already bound keep their look until the list is notified
     * and rebound.
     */
    fun setSelectId(id: String?) { selectId = id }

    override fun convert(helper: BaseViewHolder, item: OwnerInfo) {
        helper.setText(R.id.tv_name, item.name)
            val  viewTag = helper.getView<RoundTextView>(R.id.view_tag)
            val  tv_name = helper.getView<TextView>(R.id.tv_name)
            val  easySwipeMenuLayout = helper.getView<EasySwipeMenuLayout>(R.id.easySwipeMenuLayout)
            tv_name.text = item.name
        // Both branches set every styled property because row views are reused. Dropping a reset
        // would leave a recycled row looking selected. Two null ids also compare equal here.
        if (selectId == item.owner_id) {
            helper.itemView.setBackgroundResource(R.color.color_F3F4F6)
            viewTag.visibility = View.VISIBLE
            tv_name.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv_name.setTextColor(ContextCompat.getColor(context, R.color.color_line_title))
        } else {
            helper.itemView.setBackgroundResource(R.color.color_white)
            viewTag.visibility = View.GONE
            tv_name.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tv_name.setTextColor(ContextCompat.getColor(context, R.color.color_374151))
        }

        // A negative position, when the holder has no layout position, matches neither branch, so
        // the swipe setting left from the row's previous use stays.
        if (helper.layoutPosition == 0) {
            easySwipeMenuLayout.setCanLeftSwipe(false)
        } else if (helper.layoutPosition > 0) {
            easySwipeMenuLayout.setCanLeftSwipe(selectId != item.owner_id)
        }

        // Set here rather than relying on the item-level click, so only taps on the content area
        // report a click, using the position at tap time.
        helper.getView<View>(R.id.content).setOnClickListener { v ->
            val onItemClickListener = getOnItemClickListener()
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this@OwnerCommonSalesBrevityAdapter, v, helper.getLayoutPosition())
            }
        }
    }
}
