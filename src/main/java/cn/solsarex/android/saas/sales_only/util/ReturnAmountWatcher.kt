/*
 * Recomputes the refund field whenever the return count text changes. For fixed-multi-unit items
 * the product amount is count times unit price; for fixed items the weight field is also filled
 * with count times the fixed weight, converted by UnitUtils. That amount plus the item's
 * commission, capped at max_return_amount, goes into the price field, and a toast warns when the
 * count exceeds the returnable package count.
 */
package cn.solsarex.android.saas.sales_only.util

import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher

import kotlin.jvm.internal.Ref

class ReturnAmountWatcher(
    private val item: GoodsReturnItem,
    private val productAmount: Ref.DoubleRef,
    private val etCount: EditText,
    private val etWeight: EditText,
    private val etPrice: EditText,
    private val packageUnit: Ref.ObjectRef<String>
) : SimpleTextWatcher() {
    override fun onTextChange(s: CharSequence?) {
        val count = NumberUtils.toInt(s)
        val fixedNumber = NumberUtils.toDouble(item.fixed_weight)
        val mul = count * fixedNumber
        // For items that are neither fixed nor fixed-multi-unit, neither branch runs, so
        // productAmount keeps whatever the shared ref already held.
        if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
            productAmount.element = NumberUtils.mul(etCount.text, item.price)
        } else if (item.isFixed) {
            etWeight.setText(NumberUtils.toString(UnitUtils.getWeightWithUnit(mul.toString()), Constant.DEFAULT_SCALE))
            productAmount.element = NumberUtils.mul(etCount.text, item.price)
        }
        val add = NumberUtils.add(item.getCommission(etWeight.text.toString(), etCount.text.toString()),
                productAmount.element)
        // Example: count 3, price 10 and commission 2 give 32; with a max of 30 the field shows
        // the max text as is. A sum of 0 or less clears the field.
        if (add > 0) {
            if (add >= NumberUtils.toDouble(item.max_return_amount)) {
                etPrice.setText(item.max_return_amount)
            } else
                etPrice.setText(NumberUtils.toString(add.toString(), 2))
        } else {
            etPrice.setText("")
        }
        // This only warns; the typed count is left in place.
        if (count > NumberUtils.toInt(item.max_return_package)) {
            ToastUtils.show("退货最多" + item.max_return_package + packageUnit.element)
        }
    }
}
