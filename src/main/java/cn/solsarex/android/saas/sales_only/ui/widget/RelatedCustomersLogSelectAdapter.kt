/*
 * Uses the same row layout as RelatedCustomersAdapter, but selection is one customerId held by the
 * adapter. Each row whose custom_id equals that id gets a red name and a visible check icon.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RelatedCustomersLogSelectAdapter(data: MutableList<Customer>?) :
    BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_batch_setting_maintainer, data), LoadMoreModule {

    var customerId: String? = null
    override fun convert(helper: BaseViewHolder, item: Customer) {
        val tvName = helper.getView<TextView>(R.id.tv_customer_name)
        tvName.text = item.name
        // Plain equality with no empty check: when customerId is null, any customer whose
        // custom_id is null also counts as selected.
        if (customerId == item.custom_id) {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        } else {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_2f))
        }
        // Uses the same comparison as the color, so the icon shows exactly on red rows.
        helper.setGone(R.id.iv_check, customerId != item.custom_id)
    }
}
