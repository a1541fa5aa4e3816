/*
 * Handles the checkout button of SalesReturnGoodListActivity. It reads the activity's product
 * list, plastic-box list, customer id and displayed customer name, and opens a
 * SalesReturnCashierDialog with them. When the dialog reports a choice, it builds the order
 * parameters through the activity and submits them to the activity's presenter.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesReturnCashierDialog

internal class SalesReturnCashierClickListener(private val activity: SalesReturnGoodListActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val productList = activity.productList
        //塑料盒回收
        val boxList = activity.boxList
        //客户id
        val customId = activity.customId
        //客户名称
        val customName = activity.findViewById<TextView>(R.id.tv_custom_name).text.toString()

        activity.salesReturnCashierDialog = SalesReturnCashierDialog(activity, productList, boxList, customId, customName, object : SalesReturnCashierDialog.OnViewClickListener {
            override fun onClick(state: String?, customId: String?, returnDate: String?, returnAmount: String?, accountId: String?) {
                activity.presenter.saveReturnOrder(activity.buildParams(state, customId, returnDate, returnAmount, accountId))
            }
        })
        // Clearing the field on dismiss keeps the activity from holding a closed dialog.
        activity.salesReturnCashierDialog?.setOnDismissListener { activity.salesReturnCashierDialog = null }
        activity.salesReturnCashierDialog?.show()
    }
}
