/*
 * Left-column adapter for BatchInfo items, keyed by batch_number in the checked-stock map. The
 * base highlight and badge binding runs first, then the batch name is shown trimmed of surrounding
 * whitespace.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.Stock

import com.chad.library.adapter.base.module.LoadMoreModule

class CommonLeftSelfAdapter(data: MutableList<BatchInfo>?, totalCheckStates: LinkedHashMap<String, LinkedHashMap<String, Stock>>) :
    CommonLeftAdapter<BatchInfo>(data,totalCheckStates), LoadMoreModule {

    override fun convert(holder: Holder, item: BatchInfo) {
        super.convert(holder, item)
        holder.tvName.text = item.name.trim()
    }

    override fun getLeftKey(item: BatchInfo): String {
        return item.batch_number
    }
}
