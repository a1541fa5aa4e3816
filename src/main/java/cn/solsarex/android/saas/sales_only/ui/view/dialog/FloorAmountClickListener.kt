/*
 * Edits the floor amount through a keypad seeded with dialog.mFloorAmount. On confirm, it stores
 * the text and applies setFloorAttr. It then shows the floor-adjusted order total, formatted as
 * money, in tvReceivableAmount, and recounts sales fees and totals.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperAdvancePayment

internal class FloorAmountClickListener(
    private val tvReceivableAmount: TextView,
    private val dialog: SalesBrevityCashierDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The floor-adjusted order total is passed as the keypad's numeric argument.
        val dialogKeyboard = KeyboardHelperAdvancePayment(
            dialog.activity,
            0,
            dialog.getOrderTotalAmount(true),
            NumberUtils.toStringDecimal(dialog.mFloorAmount)
        )
        dialogKeyboard.setOnClickListener(object :
            KeyboardHelperAdvancePayment.OnClickListener {
            override fun onConfirm(text: String?) {
                dialog.mFloorAmount = text
                // setFloorAttr runs before the receivable amount is read and before fees and
                // totals are recounted.
                dialog.setFloorAttr()
                tvReceivableAmount.text =
                    NumberUtils.toStringDecimal(dialog.getOrderTotalAmount(isFloor = true))
                        .formatMoneyText()
                dialog.countSalesFee()
                dialog.countAllAmount()
            }
        })
        dialogKeyboard.show()
    }
}
