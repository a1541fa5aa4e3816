/*
 * Lists BatchInfo entries as single text rows that show each name, with the library's
 * LoadMoreModule mixed in so further pages can be appended.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BatchAdapter(data: MutableList<BatchInfo>): BaseQuickAdapter<BatchInfo, BaseViewHolder>(R.layout.item_list_text, data),LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: BatchInfo) {
        helper.getView<TextView>(R.id.name).text = item.name
    }

}
