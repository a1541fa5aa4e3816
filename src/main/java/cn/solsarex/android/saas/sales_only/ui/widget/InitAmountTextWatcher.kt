/*
 * Writes the text passed to onTextChange, unparsed, into the wrapped customer's init_amount.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class InitAmountTextWatcher(private  val customer: Customer):SimpleTextWatcher() {

    override fun onTextChange(s: CharSequence) {
        customer.init_amount = s.toString()
    }
}
