/*
 * Binds each customer type as a single text row in the shared item_list_text layout;
 * LoadMoreModule lets the list load further types.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerType

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerTypeAdapter(data: MutableList<CustomerType>?) : BaseQuickAdapter<CustomerType, BaseViewHolder>(R.layout.item_list_text, data),
        LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: CustomerType) {
        // Only name is shown, and the row carries no selection state.
        helper.getView<TextView>(R.id.name).text = item.name
    }
}
