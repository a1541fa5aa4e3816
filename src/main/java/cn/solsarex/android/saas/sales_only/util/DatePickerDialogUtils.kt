/*
 * Opens a yyyy-MM-dd date picker on the given FragmentManager, starting at the parsed now date or
 * today, and optionally capping selection at a parsed max date.
 */
package cn.solsarex.android.saas.sales_only.util

import androidx.fragment.app.FragmentManager

import cn.solsarex.android.common.util.StringUtils

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DatePickerDialogUtils {
    /**
     * Both date strings must match yyyy-MM-dd; a non-blank value that does not parse makes
     * SimpleDateFormat throw.
     */
    fun show(fm: FragmentManager, callBack: DatePickerDialog.OnDateSetListener, now: String = "", max: String = "") {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val calendar: Calendar
        if (StringUtils.isNotBlank(now)) {
            calendar = Calendar.getInstance()
            calendar.time = sdf.parse(now)
            calendar.set(Calendar.HOUR, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        } else {
            calendar = Calendar.getInstance()
        }

        // Only year, month and day are passed, so the time fields set above do not reach the
        // picker; Calendar.MONTH is zero-based.
        val dialog = DatePickerDialog.newInstance(callBack,
            calendar[Calendar.YEAR], calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH])
        if (StringUtils.isNotBlank(max)) {
            val maxCalendar = Calendar.getInstance()
            val maxDate = sdf.parse(max)
            maxCalendar.time = maxDate
            // Dates after max cannot be picked; with max blank there is no upper limit.
            dialog.maxDate = maxCalendar
        }

        dialog.show(fm, "")
    }
}
