/*
 * Passes the item confirmed on the default sale keyboard to the activity's replaceProduct. It uses
 * the position GoodCartPopListener gave this listener when the item was tapped.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New

class SaleKeyboardClickListener(private val goodCartPopListener: GoodCartPopListener, private val position: Int) : KeyboardHelper_Sale_New.OnClickListener {

    override fun remove(entity: GoodsItem) {
    }

    override fun onConfirm(entity: GoodsItem) {
        goodCartPopListener.activity.replaceProduct(position, entity)
    }
}
