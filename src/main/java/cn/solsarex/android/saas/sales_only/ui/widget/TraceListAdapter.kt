/*
 * Binds one trace record per row: customer name, trace number, seller with creation time, the
 * product names and the formatted total amount.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.TraceList

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TraceListAdapter(data: MutableList<TraceList>?) : BaseQuickAdapter<TraceList, BaseViewHolder>(R.layout.item_trace_list, data) {


    override fun convert(helper: BaseViewHolder, item: TraceList) {

        val tvCustomName = helper.getView<TextView>(R.id.tv_name)
        val tvTraceNo = helper.getView<TextView>(R.id.tv_trace_no)
        val tvTotalAmount = helper.getView<TextView>(R.id.tv_total_amount)
        val tvSell = helper.getView<TextView>(R.id.tv_seller)
        val tvProductNames = helper.getView<TextView>(R.id.tv_product_names)

        // The seller name and creation time share one view, separated by three spaces.
        tvSell.setText(item.sell_user_name + "   " + item.create_time)
        tvProductNames.setText("商品:  " + item.product_names)
        tvCustomName.setText(item.custom_name)
        tvTraceNo.setText(item.trace_no)
        // The total is shown as ¥ followed by the NumberUtils.toStringDecimal text and 元.
        tvTotalAmount.setText("¥%s元".format(NumberUtils.toStringDecimal(item.total_amount)))
    }
}
