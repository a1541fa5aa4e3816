/*
 * Handles the cashier button. When the activity's state is "0", it builds a cashier dialog from
 * the activity's cart, settings and last payment values and attaches a CashierDismissListener to
 * it. In any other state it checks and saves the order at once, passing that state along.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesBrevityCashierDialog

class ShowCashierClickListener(val activity: SalesBrevityGoodListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.state == "0") {
            // Each click builds a new dialog from activity fields that CashierDismissListener
            // updated on the previous close, so earlier payment entries carry over. The customer
            // name is read from the tv_custom_name view at the moment of the click.
            activity.salesBrevityCashierDialog = SalesBrevityCashierDialog(
                activity,
                warehouseId = activity.warehouseId,
                isOpenCalibration = activity.roundingType,
                sellMantissaRule = activity.roundingMethod,
                sellMantissaAccuracy = activity.precision,
                productList = activity.productList,
                customId = activity.customId,
                customName = activity.findViewById<TextView>(R.id.tv_custom_name).text.toString(),
                isOpenPlasticBox = activity.isOpenPlasticBox,
                isOpenExtraCharge = activity.isOpenExtraCharge,
                boxList = activity.boxList,
                otherChargeList = activity.otherList,
                isOpenFloorAmount = activity.isOpenFloorAmount,
                mFloorAmount = activity.mFloorAmount,
                advancePaymentAmount = activity.advancePaymentAmount,
                isMultipleAccount = activity.isMultipleAccount,
                accountId = activity.accountId,
                accountFee = activity.accountFee,
                accountTypeId = activity.accountTypeId,
                accountList = activity.accountList,
                saleFeeAmount = activity.saleFeeAmount
            )
            activity.salesBrevityCashierDialog?.setDismissListener(CashierDismissListener(this))
            activity.salesBrevityCashierDialog?.getDefaultAccount()
        } else {
            // checkData must pass before saveOrder runs. Both get false and the current state,
            // whereas the dismiss path uses fixed pairs.
            if (activity.checkData(false, activity.state)) {
                activity.saveOrder(false, activity.state)
            }
        }
    }
}
