/*
 * Shows a shop name whose color marks selection: item.select picks the highlight color, and
 * otherwise the default text color is used.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Shop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerShopAdapter(data: MutableList<Shop>) : BaseQuickAdapter<Shop, BaseViewHolder>(R.layout.item_customer_shop, data),
        LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Shop) {
        val name = helper.getView<TextView>(R.id.tv_name)

        name.text = item.name
        // Both branches set a color, so a recycled row never keeps the previous shop's highlight.
        // Flipping select shows only once the row is rebound.
        if (item.select)
            name.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        else
            name.setTextColor(ContextCompat.getColor(context, R.color.color_2f))
    }
}
