/*
 * Keeps the refund amount from exceeding the item's max_return_amount. When the price field holds
 * a larger value, a toast shows the limit, focus goes to etPrice, and the field is reset to the
 * limit formatted at DEFAULT_SCALE.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsBuyReturnItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

class BuyReturnPriceWatcher(
        private val etPrice: EditText,
        private val item: GoodsBuyReturnItem
) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence?) {
        // The value is read from etPrice itself, not from the changed text passed in.
        val price = NumberUtils.toDouble(etPrice)
        val buyAmount = NumberUtils.toDouble(item.max_return_amount)
        if (price > buyAmount) {
            val maxReturnPrice = NumberUtils.toString(item.max_return_amount, Constant.DEFAULT_SCALE)
            etPrice.requestFocus()
            ToastUtils.show("退款金额不能大于" + maxReturnPrice + "元")
            etPrice.setText(maxReturnPrice.toString())
        }
    }

}
