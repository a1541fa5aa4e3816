/*
 * Passes the item confirmed on the FIFO sale keyboard to the activity's replaceProduct. The cart
 * index is the one GoodCartPopListener captured when it built this listener.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO

class FifoKeyboardClickListener(private val goodCartPopListener: GoodCartPopListener, private val position: Int) : KeyboardHelper_Sale_New_FIFO.OnClickListener {
    override fun remove(entity: GoodsItem) {
    }

    override fun onConfirm(entity: GoodsItem) {
        goodCartPopListener.activity.replaceProduct(position, entity)
    }
}
