/*
 * Binds each Customer in a search-select list to a row that shows the name and phone exactly as
 * stored, without masking or formatting.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomSearchSelectAdapter(data:MutableList<Customer>?):BaseQuickAdapter<Customer,BaseViewHolder>(R.layout.item_custom_search_select,data){

    override fun convert(helper: BaseViewHolder, item: Customer) {
        helper.setText(R.id.tv_name,item.name)
            .setText(R.id.tv_phone,item.phone)
    }

}
