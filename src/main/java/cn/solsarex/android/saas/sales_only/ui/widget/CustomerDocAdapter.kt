/*
 * Fills one row per CustomerDoc through a holder that looks up its views once, when the holder is
 * created, so binding only sets text. The class is open: DocReceiptsAdapter builds on the same row
 * and holder. Amounts pass through NumberUtils.toStringDecimal and get a label and the yuan unit.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One row per customer document: type, order number, date, amount and what is still owed. The
 * checkbox stays hidden here; DocReceiptsAdapter shows it to pick documents for a receipt.
 */
open class CustomerDocAdapter(data: MutableList<CustomerDoc>?) :
    BaseQuickAdapter<CustomerDoc, CustomerDocAdapter.Holder>(R.layout.item_customer_doc, data) {

    class Holder(itemView: View) : BaseViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_check)
        val vgContent: LinearLayout = itemView.findViewById(R.id.vg_content)
        val tvType: TextView = itemView.findViewById(R.id.tv_doc_type)
        val tvOrderNo: TextView = itemView.findViewById(R.id.tv_order_no)
        val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        val tvAmount: TextView = itemView.findViewById(R.id.tv_amount)
        val tvOwed: TextView = itemView.findViewById(R.id.tv_owed_amount)
    }

    override fun convert(holder: Holder, item: CustomerDoc) {
        // Hidden on every bind, so a recycled row never shows the checkbox in this adapter.
        holder.checkBox.visibility = View.GONE
        holder.tvType.text = item.deal_type_name
        holder.tvOrderNo.text = item.deal_order_no
        holder.tvDate.text = item.tdate
        // The label and the "元" suffix are part of the text, so the layout only supplies the
        // style.
        holder.tvAmount.text = "金额：${NumberUtils.toStringDecimal(item.amount)}元"
        holder.tvOwed.text = "未结：${NumberUtils.toStringDecimal(item.owed_amount)}元"
    }
}
