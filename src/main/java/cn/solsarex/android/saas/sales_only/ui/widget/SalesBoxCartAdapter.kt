/*
 * Binds plastic-box cart rows. Name, count, deposit and total price go into text views, rows
 * alternate their background by position, and taps on the row content go to the adapter's item
 * click listener.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.LinearLayout

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesBoxCartAdapter(data: MutableList<PlasticBox>?) :
    BaseQuickAdapter<PlasticBox, BaseViewHolder>(R.layout.item_sales_product_good_cart, data) {

    override fun convert(helper: BaseViewHolder, item: PlasticBox) {
        val content = helper.getView<LinearLayout>(R.id.content)
        helper.setText(R.id.tv_good_name, item.name)
            .setText(R.id.tv_number, item.count)
            .setText(R.id.tv_price, NumberUtils.toStringDecimal(item.deposit))
            .setText(R.id.tv_amount, NumberUtils.toStringDecimal(item.totalPrice))

        // Even positions are transparent and odd ones use color_F9FAFB, giving a striped list.
        if (helper.layoutPosition % 2 == 0) {
            content.setBackgroundResource(R.color.transparent)
        } else {
            content.setBackgroundResource(R.color.color_F9FAFB)
        }
        // layoutPosition is read when the click happens rather than at bind time; if no listener
        // is set, the tap does nothing.
        content.setOnClickListener { view: View ->
            getOnItemClickListener()?.onItemClick(this, view,
                helper.layoutPosition)
        }
    }
}
