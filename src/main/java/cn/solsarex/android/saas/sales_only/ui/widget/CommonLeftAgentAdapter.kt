/*
 * Left-column adapter for Container items, keyed by container_no in the checked-stock map. The
 * base highlight and badge binding runs first, then the container name is shown trimmed of
 * surrounding whitespace.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.Stock

import com.chad.library.adapter.base.module.LoadMoreModule

class CommonLeftAgentAdapter(data: MutableList<Container>?, totalCheckStates: LinkedHashMap<String, LinkedHashMap<String, Stock>>) : CommonLeftAdapter<Container>(data,totalCheckStates), LoadMoreModule {

    override fun convert(holder: Holder, item: Container) {
        super.convert(holder, item)
        holder.tvName.text = item.name.trim()
    }

    override fun getLeftKey(item: Container): String {
        return item.container_no
    }

}
