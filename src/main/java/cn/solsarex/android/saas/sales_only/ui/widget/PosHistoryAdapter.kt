/*
 * Binds payment history rows for a list that can page in more items. Each of the six TextViews
 * gets one field of the item, prefixed with a fixed label, through String.format. No field is
 * checked or converted first.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PosHistory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PosHistoryAdapter(data: MutableList<PosHistory>?) : BaseQuickAdapter<PosHistory, BaseViewHolder>(R.layout.item_list_pos_history, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: PosHistory) {
        val tvOrderNumber: TextView = helper.getView(R.id.tv_pos_order_number)
        val tvTradeType: TextView = helper.getView(R.id.tv_pos_trade_type)
        val tvPayTyep: TextView = helper.getView(R.id.tv_pos_pay_type)
        val tvOperator: TextView = helper.getView(R.id.tv_pos_operator)
        val tvOperatorDate: TextView = helper.getView(R.id.tv_tdate)
        val tvAmount: TextView = helper.getView(R.id.tv_amount)

        // With %s a null field is printed as the text "null" rather than left blank.
        tvOrderNumber.text = String.format("单号：%s", item.payment_no)
        tvTradeType.text = String.format("交易类型：%s", item.deal_type_name)
        tvPayTyep.text = String.format("支付方式：%s", item.pay_type_name)
        tvOperator.text = String.format("操作人：%s", item.create_user_name)
        tvOperatorDate.text = String.format("日期：%s", item.create_time)
        // The amount is printed as-is after the currency sign, with no rounding or decimal
        // formatting.
        tvAmount.text = String.format("¥%s", item.amount)
    }
}
