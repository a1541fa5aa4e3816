/*
 * Shows each customer's name in the selected-customer row layout. No selection or color state is
 * kept here.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RelatedCustomersSelectAdapter(data: MutableList<Customer>?) :
    BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_batch_setting_maintainer_select, data) {

    override fun convert(helper: BaseViewHolder, item: Customer) {
        // Only the name is set; the layout's other views keep their defaults.
        helper.getView<TextView>(R.id.tv_customer_name).text = item.name

    }
}
