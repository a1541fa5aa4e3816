/*
 * Section list of customers. Header entries go through convertHeader into item_agent_list_header,
 * showing item.header. Other entries go through convert into item_customer_list, built from
 * item.customer. Entries with a null customer set nothing on their views.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerListItemEntity
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerListAdapter(data: MutableList<CustomerListItemEntity>) :
    BaseSectionQuickAdapter<CustomerListItemEntity, BaseViewHolder>(
        R.layout.item_agent_list_header,
        R.layout.item_customer_list, data
    ) {

    override fun convert(helper: BaseViewHolder, item: CustomerListItemEntity) {
        val customer = item.customer
        customer?.apply {
            val tvName = helper.getView<TextView>(R.id.tv_item_name)
            if (isCerted) {
                // For a certified customer, the name is followed by cert_name without its first
                // character, after an asterisk; for example, name A and cert_name XYZ give A(*YZ).
                tvName.text = name + "(*" + cert_name?.substring(1, cert_name?.length ?: 1) + ")"
            } else {
                tvName.text = name
            }
            val tvTag = helper.getView<TextView>(R.id.tv_tag)
            // The tag shows the first character of the name, or an empty string when the name is
            // null or empty.
            tvTag.text = if (name.isNullOrEmpty()) "" else (name?.substring(0, 1))
            // tv_address is always gone. The stop flag shows only when state is "1".
            helper.setVisible(R.id.tv_stop_flag, state == "1")
                .setVisible(R.id.iv_authentication, isCerted)
                .setGone(R.id.tv_address, true)
            // The debt line is gone unless greaterOther(total_owed, 0) returns true; its text is
            // set either way.
            helper.setGone(R.id.tv_debt,!BigDecimalUtils.greaterOther(total_owed, 0))
            helper.setText(R.id.tv_debt,"欠款余额: ¥"+total_owed)
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: CustomerListItemEntity) {
        helper.getView<TextView>(R.id.tv_agent_list_header_name).text = item.header
    }
}
