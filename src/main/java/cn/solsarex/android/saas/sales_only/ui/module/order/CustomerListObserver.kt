/*
 * Reacts to an overdue check for a list of customers. When the result is anything other than "0",
 * it shows the continue-or-view-debt dialog, and that dialog's cancel button opens the amounts
 * detail screen for the list's first customer.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.content.Context

import cn.solsarex.android.saas.sales_only.entity.CheckCustomerOverDueResult
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.util.HttpObserver

internal class CustomerListObserver(private val activity: SalesOrderActivityNew, private val list: List<Customer>) : HttpObserver<CheckCustomerOverDueResult>() {

    override fun onSucceed(t: CheckCustomerOverDueResult?) {
        t?.let {
            // A result of exactly "0" does nothing, and a null result also does nothing.
            if ("0" == it.is_overdue) {

            } else {
                val dialog:CommonConfirmDialog = CommonConfirmDialog.newInstance(
                        "是否继续开单？",
                        "客户当前有欠款已逾期，是否继续开单？",
                        true,
                        confirmText = "继续开单", cancelText = "查看逾期欠款",
                        isShowCloseIcon = true)
                dialog.show(activity.supportFragmentManager, "common")
                dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                    // Confirm only closes the dialog; no customer is selected here.
                    override fun onConfirm() {

                        dialog.dismiss()
                    }
                })
                dialog.setOnCancelClickListener(object :CommonConfirmDialog.OnCancelClickListener{
                    override fun onCancel() {
                        // list[0] needs a non-empty list; an empty one throws
                        // IndexOutOfBoundsException when cancel is pressed.
                        CustomerAmountsDetailActivity.start(activity , list[0],it.shop_id, type = "3")
                    }
                })
            }
        }
    }

    /**
     * The activity serves as the progress dialog's context.
     */
    override fun showProgressDialog(): Context = activity
}
