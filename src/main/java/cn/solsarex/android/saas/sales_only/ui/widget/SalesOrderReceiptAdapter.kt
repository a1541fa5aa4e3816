/*
 * Binds each SalesOrderReceipt to a row of item_rv_sales_order_receipt, with LoadMoreModule for
 * paged loading. A pay_status of "1" selects the success text and hides the failure-reason line.
 * Any other value, including null, selects the failure text and shows that line. Every other field
 * is written into a fixed label through String.format.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReceipt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesOrderReceiptAdapter(items: MutableList<SalesOrderReceipt>) : BaseQuickAdapter<SalesOrderReceipt, BaseViewHolder>(R.layout.item_rv_sales_order_receipt, items), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: SalesOrderReceipt) {
        val result = when (item.pay_status) {
            "1" -> context.getString(R.string.str_pay_status_success)
            else -> context.getString(R.string.str_pay_status_fail)
        }

        // tv_msg is still filled below even on success, but it stays hidden then.
        helper.getView<TextView>(R.id.tv_msg).visibility = if (item.pay_status == "1") View.GONE else View.VISIBLE
        // With %s, a null field is printed as the text "null" after its label.
        helper.setText(R.id.tv_amount_value, String.format("¥%s", item.amount))
            .setText(R.id.tv_name, String.format("客户名称：%s", item.custom_name))
            .setText(R.id.tv_pay_status, String.format("交易状态：%s", result))
            .setText(R.id.tv_msg, String.format("失败原因：%s", item.result_msg))
            .setText(R.id.tv_pay_type, String.format("支付方式：%s", item.formatPayType))
            .setText(R.id.tv_payment_no, String.format("单据编号：%s", item.payment_no))
            .setText(R.id.tv_deal_order_no, String.format("交易单号：%s", item.deal_order_no))
            .setText(R.id.tv_pay_time, String.format("交易时间：%s", item.pay_time))
            .setImageResource(R.id.iv_icon, item.payIcon)
    }
}
