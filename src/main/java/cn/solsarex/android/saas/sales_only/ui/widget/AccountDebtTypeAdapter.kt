/*
 * Lists the children of an AccountDebt as numbered rows, each showing a payment type name and its
 * amount with a 元 suffix.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AccountDebt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountDebtTypeAdapter(data: MutableList<AccountDebt.Child>) :
    BaseQuickAdapter<AccountDebt.Child, BaseViewHolder>(R.layout.item_account_debt_type, data) {
    override fun convert(holder: BaseViewHolder, item: AccountDebt.Child) {
        val tvIndex = holder.getView<TextView>(R.id.tv_index)
        val tvPaymentTypeName = holder.getView<TextView>(R.id.tv_payment_type_name)
        val tVAmount = holder.getView<TextView>(R.id.tv_amount)

        // Numbering is one-based from the holder's adapter position, so the first row reads "1."
        // and the fifth reads "5.".
        tvIndex.text = "${holder.adapterPosition + 1}."
        tvPaymentTypeName.text = item.payment_type_name
        tVAmount.text = "${item.amount}元"
    }
}
