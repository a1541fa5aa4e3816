/*
 * Handles a tap on one account row's amount in the cashier dialog. If that row's price is zero, it
 * first fills in the unpaid remainder, then opens a keypad seeded with the row's price. Both the
 * auto-fill and a keypad confirmation write the price and service amount into
 * dialog.accountList[index]. They then refresh accountItem and recount sales fees (when enabled)
 * before the overall totals.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.view.View
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.ui.view.item.MultipleAccountItem3
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperAdvancePayment

internal class AccountPriceClickListener(
    private val dialog: SalesBrevityCashierDialog,
    private val index: Int,
    private val accountItem: MultipleAccountItem3
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only an empty (zero) row is auto-filled. For example, an order total of 100 with 60
        // already received fills the row with 40.
        if (NumberUtils.toDouble(dialog.accountList[index].price) == 0.0) {
            // 金额为0时，计算分单的合计 减去 上面的已收金额
            val accountPrice = dialog.getOrderTotalAmount() - dialog.receivedAmount
            // A remainder of zero or less, meaning the order is already fully received, leaves the
            // row at 0, and the keypad still opens.
            if (NumberUtils.toDouble(accountPrice) > 0) {
                dialog.accountList[index].price = NumberUtils.toStringDecimal(accountPrice)
                val fee =
                    GoodUtil.getSaleAccountFee(dialog.accountList[index].price, dialog.accountList[index].fee)
                // A negative fee from GoodUtil is stored as "0" rather than as a negative service
                // amount.
                dialog.accountList[index].service_amount =
                    if (fee < 0) "0" else NumberUtils.toStringDecimal(fee)
                accountItem.setSaleFeeAmount(dialog.isOpenSaleFee(), dialog.accountList[index])
                // Sales fees are recounted before the overall total, the same order used in
                // onConfirm below.
                if (dialog.isOpenSaleFee()) {
                    dialog.countSalesFee()
                }
                dialog.countAllAmount()

            }
        }
        // The keypad starts from the row's current price, which may be the value just auto-filled
        // above.
        val dialogKeyboard = KeyboardHelperAdvancePayment(
            dialog.activity,
            3,
            0.0,
            NumberUtils.toStringDecimal(dialog.accountList[index].price)
        )
        dialogKeyboard.setOnClickListener(object :
            KeyboardHelperAdvancePayment.OnClickListener {
            override fun onConfirm(text: String?) {
                // The keypad text is stored as given, without the toStringDecimal formatting the
                // auto-fill applies.
                dialog.accountList[index].price = text
                val fee = GoodUtil.getSaleAccountFee(text, dialog.accountList[index].fee)
                dialog.accountList[index].service_amount =
                    if (fee < 0) "0" else NumberUtils.toStringDecimal(fee)

                accountItem.setSaleFeeAmount(dialog.isOpenSaleFee(), dialog.accountList[index])
                if (dialog.isOpenSaleFee()) {
                    dialog.countSalesFee()
                }
                dialog.countAllAmount()
            }
        })
        dialogKeyboard.show()
    }
}
