/*
 * Binds each document state as a single text row in the shared item_list_text layout, with
 * load-more support from LoadMoreModule.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.DocState

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DocStateAdapter(data: MutableList<DocState>?) : BaseQuickAdapter<DocState, BaseViewHolder>(R.layout.item_list_text, data),
        LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: DocState) {
        // Only the state name is shown, and the adapter keeps no selection.
        helper.getView<TextView>(R.id.name).text = item.name
    }
}
