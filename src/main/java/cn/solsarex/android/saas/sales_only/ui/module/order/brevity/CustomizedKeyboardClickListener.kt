/*
 * Passes the item confirmed on the customized sale keyboard to the activity's replaceProduct. It
 * uses the cart position that GoodCartPopListener fixed when it opened that keyboard.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized

class CustomizedKeyboardClickListener(private val goodCartPopListener: GoodCartPopListener, private val position: Int) : KeyboardHelperSaleCustomized.OnClickListener {

    override fun remove(entity: GoodsItem?) {
    }

    override fun onConfirm(entity: GoodsItem) {
        goodCartPopListener.activity.replaceProduct(position, entity)
    }
}
