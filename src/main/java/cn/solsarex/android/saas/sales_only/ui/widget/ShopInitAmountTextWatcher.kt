/*
 * Writes the text passed to onTextChange, unparsed, into the entity's init_amount. When the entity
 * is null, the text is ignored.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.entity.CustomerShopInitItemEntity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class ShopInitAmountTextWatcher(private  val entity: CustomerShopInitItemEntity?):SimpleTextWatcher() {

    override fun onTextChange(s: CharSequence) {
        entity?.init_amount = s.toString()
    }
}
