/*
 * Runs when a customer is picked from the customer list. It asks the server whether that customer
 * has overdue debt at the activity's warehouse, then either selects the customer at once or first
 * shows a confirm dialog. Selecting writes the customer's id and name into the activity and fills
 * the customer field. It then refreshes car-code visibility and credit data. The activity must
 * already hold warehouseId, since it is sent with the request.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.content.Context
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CheckCustomerOverDueResult
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.pop.CustomerListView
import cn.solsarex.android.saas.sales_only.util.HttpObserver

internal class CustomerItemClickListener(private val activity: SalesOrderActivityNew) :
        CustomerListView.OnItemClickListener {
    override fun OnItemClick(customer: Customer) {
        // The response passes through ResponseTransformer before reaching HttpObserver, which uses
        // the activity as its progress dialog context.
        CustomerService.checkCustomOverdue(customer.custom_id, activity.warehouseId)
                .compose(ResponseTransformer.transform())
                .subscribe(object : HttpObserver<CheckCustomerOverDueResult>() {
                    override fun showProgressDialog(): Context = activity

                    override fun onSucceed(t: CheckCustomerOverDueResult?) {
                        // A null result does nothing: no customer is selected and no dialog is
                        // shown.
                        t?.let {
                            // Only the exact string "0" counts as not overdue; any other value,
                            // including null, goes to the dialog branch.
                            if ("0" == it.is_overdue) {
                                activity.findViewById<CustomerListView>(R.id.clv).visibility = View.GONE

                                activity.isCheck = true
                                // The flag is cleared only around setText and setSelection and
                                // restored afterwards, so those two edits happen while it is
                                // false.
                                activity.onCustomActionEnable = false
                                activity.customerId = customer.custom_id
                                activity.customerName = customer.name
                                activity.findViewById<ClearEditText>(R.id.et_customer_value).setText(activity.customerName)
                                // Places the cursor after the last character, e.g. at index 4 for
                                // a four-character name.
                                activity.findViewById<ClearEditText>(R.id.et_customer_value).setSelection(activity.findViewById<ClearEditText>(R.id.et_customer_value).length())
                                activity.onCustomActionEnable = true

                                // Called only after customerId and customerName have been updated
                                // above.
                                activity.freshCarCodeVisibility()
                                activity.getCustomCreditData()

                            } else {
                                val dialog:CommonConfirmDialog = CommonConfirmDialog.newInstance(
                                        "是否继续开单？",
                                        "客户当前有欠款已逾期，是否继续开单？",
                                        true,
                                        confirmText = "继续开单", cancelText = "查看逾期欠款",
                                        isShowCloseIcon = true)
                                // The dialog is shown before its listeners are attached.
                                dialog.show(activity.supportFragmentManager, "common")
                                // Confirming repeats the same selection steps as the not-overdue
                                // path, then closes the dialog.
                                dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                                    override fun onConfirm() {
                                        activity.findViewById<CustomerListView>(R.id.clv).visibility = View.GONE

                                        activity.isCheck = true
                                        activity.onCustomActionEnable = false
                                        activity.customerId = customer.custom_id
                                        activity.customerName = customer.name
                                        activity.findViewById<ClearEditText>(R.id.et_customer_value).setText(activity.customerName)
                                        activity.findViewById<ClearEditText>(R.id.et_customer_value).setSelection(activity.findViewById<ClearEditText>(R.id.et_customer_value).length())
                                        activity.onCustomActionEnable = true

                                        activity.freshCarCodeVisibility()
                                        activity.getCustomCreditData()
                                        dialog.dismiss()
                                    }
                                })
                                // Cancelling leaves the customer unselected and opens the amounts
                                // detail screen for this customer and the shop_id from the result,
                                // with type "3".
                                dialog.setOnCancelClickListener(object :CommonConfirmDialog.OnCancelClickListener{
                                    override fun onCancel() {
                                        CustomerAmountsDetailActivity.start(activity , customer,it.shop_id, type = "3")
                                    }
                                })
                            }
                        }
                    }
                })
    }
}
