/*
 * Lists customers by name and phone in a paged list, masking the middle of phone numbers that have
 * exactly eleven characters.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerAdapter(list: MutableList<Customer>) : BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_rv_customer, list), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: Customer) {
        helper.setText(R.id.name, item.name)
        // Characters at indices 3 to 6 are replaced, so "12345678901" becomes "123****8901". Blank
        // phones and any other length are shown unchanged.
        if (StringUtils.isNotBlank(item.phone) && item.phone?.length == 11) {
            helper.setText(R.id.phone, item.phone?.replaceRange(3, 7, "****")?.toString())
        } else {
            helper.setText(R.id.phone, item.phone)
        }
    }
}
