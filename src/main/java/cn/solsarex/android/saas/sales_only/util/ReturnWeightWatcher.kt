/*
 * Recomputes the refund field whenever the return weight text changes, but only for items that are
 * not fixed. In that case the amount is the inverse-converted weight times the unit price, plus
 * commission, capped at max_return_amount. It warns when the weight exceeds the item's return
 * limit. On its first call it also attaches a listener to the price field that warns whenever the
 * refund exceeds the maximum.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

import kotlin.jvm.internal.Ref

class ReturnWeightWatcher(
    private val item: GoodsReturnItem,
    private val productAmount: Ref.DoubleRef,
    private val etWeight: EditText,
    private val etCount: EditText,
    private val etPrice: EditText
) : SimpleTextWatcher() {
    /**
     * Guards the one-time registration of the price-limit listener, because this callback runs on
     * every weight edit.
     */
    private var priceWatcherAdded = false

    override fun onTextChange(s: CharSequence?) {
        val weight = NumberUtils.toDouble(s)
        if (!item.isFixed) {
            //计算退款金额
            productAmount.element = NumberUtils.mul(UnitUtils.getWeightWithUnitInverse(etWeight.text.toString()), item.price)
            // Uses the same sum and cap as the count watcher: a weight-derived amount of 20 plus
            // commission 5 gives 25, shown with two decimals unless it reaches max_return_amount.
            val add = NumberUtils.add(item.getCommission(etWeight.text.toString(), etCount.text.toString()),
                    productAmount.element)
            if (add > 0) {
                if (add >= NumberUtils.toDouble(item.max_return_amount)) {
                    etPrice.setText(item.max_return_amount)
                } else
                    etPrice.setText(NumberUtils.toString(add.toString(), 2))
            } else {
                etPrice.setText("")
            }
        }
        // Compares the raw typed weight with max_return_weight converted by getWeightWithUnit; it
        // only warns and keeps the text.
        if (weight > NumberUtils.toDouble(UnitUtils.getWeightWithUnit(item.max_return_weight))) {
            ToastUtils.show("退货最多" + item.maxReturnWeightWithUnit + SystemSettingsUtils.weightUnit)
        }
        //退款金额的校验
        if (!priceWatcherAdded) etPrice.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                if (NumberUtils.toDouble(etPrice) > NumberUtils.toDouble(item.max_return_amount)) {
                    val maxReturnAmount = NumberUtils.toString(item.max_return_amount, Constant.DEFAULT_SCALE)
                    ToastUtils.show("退款金额不能大于" + maxReturnAmount + "元")
                }
            }
        })
        priceWatcherAdded = true
    }
}
