/*
 * Each showDateDialog call builds a new bottom dialog from a layout, fills it through WheelTime
 * and returns at once; the choice arrives later through Listener.onConfirm. One SimpleDateFormat
 * reads the starting date and also writes the confirmed one. So format must contain every field
 * the caller wants back, even when the wheels show more.
 */
package cn.solsarex.android.saas.sales_only.util.dateSelect

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import cn.solsarex.android.saas.sales_only.R

import com.bigkoo.pickerview.view.WheelTime

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Single date (and time) picker at the bottom of the screen. type says which wheels show, in the
 * order year, month, day, hour, minute, second; the picked value is handed back in format.
 */
class DateSelectUtils2(private val context: Context, private val type: BooleanArray, private val format: String) {

    /**
     * Opens on date (in format), or on now when it is blank or does not parse.
     */
    fun showDateDialog(date: String?, listener: Listener?) {
        val calendar = Calendar.getInstance()
        // Created before the dialog because the confirm handler reuses it to write the result.
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        if (!date.isNullOrBlank()) {
            try {
                sdf.parse(date)?.let { calendar.time = it }
            } catch (e: Exception) {
                // Unreadable text keeps the current time.
            }
        }

        // context must be an Activity; any other Context throws ClassCastException here.
        val dialog = Dialog(context as Activity, R.style.BottomDialog)
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_date_select2, null)
        val wheelTime = WheelTime(rootView.findViewById<LinearLayout>(R.id.timepicker), type, Gravity.CENTER, 18)
        // The Calendar fields are passed as they are, so MONTH is zero-based: March is 2.
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND))
        rootView.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        rootView.findViewById<View>(R.id.confirm).setOnClickListener {
            // The wheels give their time in WheelTime's own pattern; it is re-written in format.
            val picked = WheelTime.dateFormat.parse(wheelTime.time)
            if (picked != null) {
                // listener may be null. The dialog closes in either case.
                listener?.onConfirm(sdf.format(picked))
            }
            dialog.dismiss()
        }
        dialog.setContentView(rootView)
        dialog.show()
        dialog.window?.setGravity(Gravity.BOTTOM)
        // Full width and content height on a transparent window, so the layout's own background is
        // all that shows.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    interface Listener {
        fun onConfirm(date: String)
    }
}
