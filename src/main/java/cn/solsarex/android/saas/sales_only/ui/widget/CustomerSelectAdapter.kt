/*
 * Binds a selectable customer row. item.isChecked alone picks both the check icon and the name
 * color, so the row shows whatever state the model holds at bind time.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerSelectAdapter(data: MutableList<Customer>?) : BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_customer_select, data),
        LoadMoreModule {


    override fun convert(helper: BaseViewHolder, item: Customer) {
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val ivSelect = helper.getView<ImageView>(R.id.ivSelect)

        // This adapter never toggles isChecked itself, so whoever changes it must rebind the row.
        // Both branches set the icon and the color, so recycled rows carry no stale state.
        ivSelect.setImageResource(if (item.isChecked) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
        tvName.text = item.name

        if (item.isChecked)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        else
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_2f))
    }
}
