/*
 * Shows accounts in a list where only the row whose accountId equals selectId shows the iv_select
 * mark. selectId is read on each bind.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountSelectAdapter(data: MutableList<Account>) :
    BaseQuickAdapter<Account, BaseViewHolder>(R.layout.item_account_select, data) {

    var selectId: String? = null

    override fun convert(holder: BaseViewHolder, item: Account) {
        // A null or empty selectId hides the mark on every row, even on a row whose accountId is
        // also empty.
        holder.setText(R.id.tv_account, item.name)
            .setGone(R.id.iv_select, selectId.isNullOrEmpty() || (selectId != item.accountId))
    }
}
