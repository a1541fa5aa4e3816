/*
 * Takes the cashier dialog's result when the dialog closes and copies every payment value it
 * reports onto the activity held by ShowCashierClickListener. Then, depending on the result type,
 * it checks the order and saves it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesBrevityCashierDialog

class CashierDismissListener(private val clickListener: ShowCashierClickListener) : SalesBrevityCashierDialog.DismissListener {
    override fun onDismiss(
        type: Int,
        moFloorAmount: String?,
        advancedPaymentAmount: String?,
        isMultipleAccount: Boolean,
        accountId: String?,
        accountFee: String?,
        accountTypeId: String?,
        accountList: ArrayList<Account>,
        saleFeeAmount: Double
    ) {
        clickListener.activity.run {
            // These fields are written before the when block. That way checkData and saveOrder run
            // against an activity that already holds the dialog's values, and the next cashier
            // click passes them into a new dialog.
            this.advancePaymentAmount = advancedPaymentAmount
            mFloorAmount = moFloorAmount
            this.isMultipleAccount = isMultipleAccount
            this.accountId = accountId
            this.accountFee = accountFee
            this.accountTypeId = accountTypeId
            this.accountList = accountList
            this.saleFeeAmount = saleFeeAmount
            // Type 0 checks and saves with (true, "10"), and type 1 with (false, "0"). Any other
            // type keeps the copied fields but saves nothing.
            when (type) {
                0 -> if (checkData(true, "10")) {
                    saveOrder(true, "10")
                }
                1 -> if (checkData(false, "0")) {
                    saveOrder(false, "0")
                }
            }
        }
    }
}
