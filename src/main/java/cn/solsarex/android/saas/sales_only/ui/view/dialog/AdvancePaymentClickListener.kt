/*
 * Handles a tap on the advance-payment amount. A zero amount is first pre-filled from the unpaid
 * remainder, limited by the available balance, and then a keypad opens to edit it. The auto-fill
 * and a keypad confirmation both run setAdvancePaymentAttr, countSalesFee and countAllAmount in
 * that order.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.view.View
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperAdvancePayment

internal class AdvancePaymentClickListener(private val dialog: SalesBrevityCashierDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (NumberUtils.toDouble(dialog.advancePaymentAmount) == 0.0) {
            val diff = dialog.getOrderTotalAmount() - dialog.receivedAmount
            // Suppose the order total is 100 and 30 has been received, so diff is 70. A balance of
            // 50 fills 50, and a balance of 80 fills 70.
            if (diff > NumberUtils.toDouble(dialog.advancePaymentBalance)) {
                dialog.advancePaymentAmount =
                    NumberUtils.toStringDecimal(dialog.advancePaymentBalance)
            } else {
                // If more than the total has been received, diff is negative, and it is raised to
                // 0 so the amount is never negative.
                dialog.advancePaymentAmount = NumberUtils.toStringDecimal(diff.coerceAtLeast(0.0))
            }
            dialog.setAdvancePaymentAttr()
            dialog.countSalesFee()
            dialog.countAllAmount()
        }
        // The balance is passed to the keypad as its numeric argument, and the current amount is
        // passed as its starting text.
        val dialogKeyboard = KeyboardHelperAdvancePayment(
            dialog.activity,
            1,
            NumberUtils.toDouble(dialog.advancePaymentBalance),
            dialog.advancePaymentAmount
        )
        dialogKeyboard.setOnClickListener(object :
            KeyboardHelperAdvancePayment.OnClickListener {
            override fun onConfirm(text: String?) {
                dialog.advancePaymentAmount = text
                dialog.setAdvancePaymentAttr()
                dialog.countSalesFee()
                dialog.countAllAmount()
            }
        })
        dialogKeyboard.show()
    }
}
