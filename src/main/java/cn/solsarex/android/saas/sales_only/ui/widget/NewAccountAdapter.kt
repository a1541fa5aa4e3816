/*
 * Binds each Account to a row with its name and an amount field that writes every change straight
 * into the account's price. The screen reads the amounts back from the same Account objects. The
 * adapter also takes BaseQuickAdapter's load-more support through LoadMoreModule.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Accounts for a payment split over several accounts: each row shows the account name and takes
 * the amount paid into it, written into the account's price.
 */
class NewAccountAdapter(data: MutableList<Account>?) :
    BaseQuickAdapter<Account, BaseViewHolder>(R.layout.item_new_account, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Account) {
        holder.setText(R.id.tv_name, item.name)
        val etPrice = holder.getView<ExtendedEditText>(R.id.et_price)
        // The filter is set again on every bind, so every recycled field has it.
        etPrice.filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        // The old watcher is cleared before setText, so a recycled row does not write this row's
        // price into the account it showed before. The new watcher is added after setText, so
        // showing the price does not echo it back.
        etPrice.clearTextChangedListeners()
        // The stored price is shown as it is, with no formatting.
        etPrice.setText(item.price)
        etPrice.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.price = s.toString()
            }
        })
    }
}
