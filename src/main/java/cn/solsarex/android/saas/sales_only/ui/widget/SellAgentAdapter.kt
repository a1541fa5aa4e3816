/*
 * Shows each container's container_no as a one-line text row in a plain text item layout, with
 * load-more support from the library module.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellAgentAdapter(data: MutableList<Container>): BaseQuickAdapter<Container, BaseViewHolder>(R.layout.item_list_text, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Container) {
        helper.getView<TextView>(R.id.name).text = item.container_no
    }
}
