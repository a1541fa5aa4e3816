/*
 * Opens a date picker set to today and writes the chosen date into tv_date as "yyyy-MM-dd".
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

import java.util.Calendar

/**
 * Picks the return order's date; the picker opens on today and writes "yyyy-MM-dd".
 */
internal class DateClickListener(private val activity: SalesReturnOrderActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val calendar = Calendar.getInstance()
        DatePickerDialog(activity, { _, year, month, dayOfMonth ->
            activity.findViewById<TextView>(R.id.tv_date).text = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
