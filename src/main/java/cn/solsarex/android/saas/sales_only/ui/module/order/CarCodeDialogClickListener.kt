/*
 * Handles clicks inside a DialogPlus for car codes. One button closes it and opens an edit dialog
 * whose text is saved for the activity's current customer. The other button toggles the adapter's
 * edit mode and changes the delete button's label.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CarCodeEditDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CarCodeSelectAdapter

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener

internal class CarCodeDialogClickListener(private val activity: SalesOrderActivityNew, private val adapter: CarCodeSelectAdapter, private val tvDelete: TextView) : OnClickListener {

    override fun onClick(plus: DialogPlus, view: View) {
        if (view.id == R.id.tvList) {
            plus.dismiss()
            val dialog = CarCodeEditDialog.newInstance()
            // The entered string is saved against activity.customerId as it reads when the edit
            // dialog confirms, not when the dialog opened.
            dialog.setRightListener(object : CarCodeEditDialog.RightListener {
                override fun OnClick(s: String) {
                    activity.presenter.saveCarNumber(activity.customerId, s)
                }
            })
            dialog.show(activity.fragmentManager, "dialog")
        } else if (view.id == R.id.tvDelete) {
            // Acts as a toggle: the label and the adapter flag flip together, and
            // notifyDataSetChanged redraws the rows in the new mode.
            if (!adapter.is_edit_enable()) {
                tvDelete.text = "返回"
                adapter.set_is_edit_enable(true)
                adapter.notifyDataSetChanged()
            } else {
                tvDelete.text = "编辑"
                adapter.set_is_edit_enable(false)
                adapter.notifyDataSetChanged()
            }

        }
    }
}
