/*
 * Binds each container to a plain text row showing its name. LoadMoreModule enables the adapter
 * library's load-more paging for this list.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ContainerAdapter(list: MutableList<Container>) : BaseQuickAdapter<Container, BaseViewHolder>(R.layout.item_list_text, list),LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: Container) {
        helper.getView<TextView>(R.id.name).text = item.name
    }
}
