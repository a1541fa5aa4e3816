/*
 * Passes the item confirmed on the multi-unit keyboard to the activity's replaceProduct, at the
 * cart position GoodCartPopListener captured for it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit

class MultiUnitKeyboardClickListener(private val goodCartPopListener: GoodCartPopListener, private val position: Int) : KeyBoardHelperMultiUnit.OnClickListener {

    override fun onConfirm(item: GoodsItem) {
        goodCartPopListener.activity.replaceProduct(position, item)
    }
}
