/*
 * Shows each Warehouse as one text row by writing its name into the name view of item_list_text,
 * and mixes in the library's load-more support.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Warehouse

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WarehouseAdapter(list: MutableList<Warehouse>) : BaseQuickAdapter<Warehouse, BaseViewHolder>(R.layout.item_list_text, list), LoadMoreModule {
    protected override fun convert(helper: BaseViewHolder, item: Warehouse) {
        helper.setText(R.id.name, item.name)
    }
}
