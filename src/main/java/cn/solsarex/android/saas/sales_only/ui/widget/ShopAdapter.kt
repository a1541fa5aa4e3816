/*
 * Binds each Shop in a paged selection list to the single name view of the shared item_list_text
 * layout.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Shop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 店铺选择适配器
 */
class ShopAdapter(data: MutableList<Shop>?) :
        BaseQuickAdapter<Shop, BaseViewHolder>(R.layout.item_list_text, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Shop) {
        val tvName = helper.getView<TextView>(R.id.name)

        tvName.text = item.name
    }
}
