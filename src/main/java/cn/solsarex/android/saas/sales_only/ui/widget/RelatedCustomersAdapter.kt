/*
 * Lists customers and keeps selection on each Customer's isChecked flag rather than in the
 * adapter. Because of this, any number of rows can appear checked at once. A checked row gets a
 * red name and a visible check icon.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RelatedCustomersAdapter(data: MutableList<Customer>?) :
    BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_batch_setting_maintainer, data), LoadMoreModule {


    override fun convert(helper: BaseViewHolder, item: Customer) {
        val tvName = helper.getView<TextView>(R.id.tv_customer_name)
        tvName.text = item.name
        if (item.isChecked) {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        } else {
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_2f))
        }

        // setGone hides the icon when passed true, so unchecked rows lose it.
        helper.setGone(R.id.iv_check, !item.isChecked)
    }

}
