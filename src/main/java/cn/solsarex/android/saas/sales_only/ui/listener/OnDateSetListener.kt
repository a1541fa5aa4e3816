/*
 * Subclasses implement only the String overload, and the library callback formats the date and
 * forwards it; the dialog argument is never read, so a null view still gives a date.
 */
package cn.solsarex.android.saas.sales_only.ui.listener

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

/**
 * Date picker callback that hands the picked day on as "yyyy-MM-dd".
 */
abstract class OnDateSetListener : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, so March 5th arrives as (2024, 2, 5) and gives "2024-03-05".
        onDateSet(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth))
    }

    abstract fun onDateSet(date: String)
}
