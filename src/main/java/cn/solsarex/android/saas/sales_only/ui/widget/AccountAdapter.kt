/*
 * Binds each Account to an item_rv_account row that shows only its name. The LoadMoreModule
 * interface lets the list attach the library's load-more footer for paged data.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountAdapter(items: MutableList<Account>) :
    BaseQuickAdapter<Account, BaseViewHolder>(R.layout.item_rv_account, items),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Account) {
        holder.setText(R.id.tv_name, item.name)

    }
}
