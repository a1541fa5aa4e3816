/*
 * Writes the picked date into both the row's text view and the item's tdate, so the view and the
 * model stay equal.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener

class ShopInitAmountDateSetListener internal constructor(private val host: ShopInitAmountDateClickListener) : OnDateSetListener() {
    override fun onDateSet(date: String) {
        host.tvDate.text = date
        host.item.tdate = date
    }
}
