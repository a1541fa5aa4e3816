/*
 * Binds a plain row showing only the shop name. It has no selection state and, unlike
 * CustomerShopAdapter, no load-more support.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Shop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerShopSelectAdapter (data: MutableList<Shop>?) : BaseQuickAdapter<Shop, BaseViewHolder>(R.layout.item_batch_setting_maintainer_select, data) {

    override fun convert(helper: BaseViewHolder, item: Shop) {
        helper.getView<TextView>(R.id.tv_name).text = item.name
    }
}
