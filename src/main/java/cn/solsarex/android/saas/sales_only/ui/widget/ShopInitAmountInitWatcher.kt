/*
 * Copies every edit of the field into item.init_amount as raw text. A null sequence is stored as
 * the string "null".
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.entity.ShopInitAmount
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class ShopInitAmountInitWatcher(private val item: ShopInitAmount) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence?) {
        item.init_amount = s.toString()
    }
}
