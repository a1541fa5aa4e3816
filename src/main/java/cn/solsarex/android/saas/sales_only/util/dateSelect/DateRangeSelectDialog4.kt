/*
 * Shows a bottom-anchored dialog with a wheel picker for choosing one day, and reports the chosen
 * day as a string through Listener on confirm. The layout is inflated once at construction, but
 * show() rebuilds the wheels on every call through initView: it configures PickerOptions, creates
 * WheelTime and then moves the wheels to mCurrentDate. mCurrentDate is the shared state. It starts
 * from the constructor argument or today, is rewritten as yyyy-MM-dd on every wheel change, and is
 * what confirm hands to the listener.
 */
package cn.solsarex.android.saas.sales_only.util.dateSelect

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.DateUtil
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.ISelectTimeCallback
import com.bigkoo.pickerview.view.WheelTime
import com.blankj.utilcode.util.SizeUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class DateRangeSelectDialog4(context: Activity, mCurrentDate: String?, listener: Listener?) : Dialog(context, R.style.BottomDialog) {
    lateinit var mTimePickerView: LinearLayout
    lateinit var mDateCancelView: View
    lateinit var mDateConfirmView: View
    var activity: Activity = context

    lateinit var wheelTime: WheelTime//自定义控件
    private val mPickerOptions: PickerOptions = PickerOptions(2)

    /**
     * Confirm dismisses the dialog only while this is true, but cancel dismisses it in every case.
     */
    private var mDismissFlag = true

    /**
     * A null or empty argument falls back to today, so initView always has a date string to
     * convert into a Calendar.
     */
    var mCurrentDate = if (mCurrentDate.isNullOrEmpty()) DateUtils.getToday() else mCurrentDate
    private var mListener: Listener? = listener

    private val mRootView: View

    init {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_date_select2, null)
    }

    private fun initView(rootView: View) {
        mDateConfirmView = rootView.findViewById(R.id.confirm) as View
        mDateCancelView = rootView.findViewById(R.id.cancel) as View
        mTimePickerView = rootView.findViewById(R.id.timepicker) as LinearLayout
        initWheelTime(mTimePickerView)
        // This runs after initWheelTime because setRangDate there clears the picker date. It is
        // what moves the wheels from the current moment to mCurrentDate.
        var calendar = DateUtil.str2Calendar(mCurrentDate)
        setDate(calendar)
        // The listener gets mCurrentDate as last written by the wheel callback, or the starting
        // string if the wheels were never moved. Cancel never calls the listener.
        mDateConfirmView.setOnClickListener { v ->
            mListener?.onConfirm(mCurrentDate)
            if (mDismissFlag) {
                this.dismiss()
            }
        }
        mDateCancelView.setOnClickListener { v -> this.dismiss() }

        // The content height is fixed at 300dp, converted to pixels for the screen density.
        setContentView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(300f)))
    }

    private fun initWheelTime(timePickerView: LinearLayout?) {
        mPickerOptions.run {
            textColorCenter = Color.parseColor("#f40c0c")
            textColorOut = Color.parseColor("#111928")
            textSizeContent = 18
            lineSpacingMultiplier = 2f
            dividerColor = activity.resources.getColor(R.color.color_E5E7EB)

            // With both set to null the days have no bounds, and setRangDate later resets the
            // picker date to null.
            startDate = null
            endDate = null
            itemsVisibleCount = 7
            isAlphaGradient = true
        }

        wheelTime = WheelTime(timePickerView, mPickerOptions.type, mPickerOptions.textGravity, mPickerOptions.textSizeContent)
        wheelTime.setSelectChangeCallback(object : ISelectTimeCallback {
            override fun onTimeSelectChanged() {
                // Each scroll reads the wheels' text, parses it with WheelTime's own format and
                // reformats it, so mCurrentDate keeps only day precision. The value also survives
                // a cancel, so reopening the dialog starts at the last scrolled day.
                val date = WheelTime.dateFormat.parse(wheelTime.getTime())
                val s = SimpleDateFormat("yyyy-MM-dd").format(date)
                mCurrentDate = s
            }
        })


        // Year limits go to the wheels only when both are nonzero and start is not after end;
        // otherwise setStartYear and setEndYear are never called.
        if (mPickerOptions.startYear != 0 && mPickerOptions.endYear != 0 && mPickerOptions.startYear <= mPickerOptions.endYear) {
            setRange()
        }//若手动设置了时间范  ，则在设置时间

        // This also copies endDate into the picker date, so the setTime call that follows falls
        // back to the current time.
        setRangDate()

        setTime()
        wheelTime.setLabels(mPickerOptions.label_year, mPickerOptions.label_month,
                mPickerOptions.label_day, mPickerOptions.label_hours,
                mPickerOptions.label_minutes, mPickerOptions.label_seconds)
        wheelTime.setTextXOffset(mPickerOptions.x_offset_year, mPickerOptions.x_offset_month,
                mPickerOptions.x_offset_day, mPickerOptions.x_offset_hours, mPickerOptions.x_offset_minutes,
                mPickerOptions.x_offset_seconds)
        wheelTime.setItemsVisible(mPickerOptions.itemsVisibleCount)
        wheelTime.setAlphaGradient(mPickerOptions.isAlphaGradient)
        wheelTime.setCyclic(mPickerOptions.cyclic)
        wheelTime.setDividerColor(mPickerOptions.dividerColor)
        wheelTime.setDividerType(mPickerOptions.dividerType)
        wheelTime.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier)
        wheelTime.setTextColorOut(mPickerOptions.textColorOut)
        wheelTime.setTextColorCenter(mPickerOptions.textColorCenter)
        wheelTime.isCenterLabel(mPickerOptions.isCenterLabel)
    }


    /**
     * 设置默认时间
     */
    private fun setDate(date: Calendar) {
        // Storing the day here lets this setTime call, and any later one, place the wheels on it.
        mPickerOptions.date = date
        setTime()
    }

    /**
     * 设置可以选着的时间范围
     */
    private fun setRange() {
        wheelTime.setStartYear(mPickerOptions.startYear)
        wheelTime.setEndYear(mPickerOptions.endYear)
    }

    /**
     * 设置选择的时间范围
     */
    private fun setRangDate() {
        wheelTime.setRangDate(mPickerOptions.startDate, mPickerOptions.endDate)
        // When endDate is null this discards any earlier date, so setDate has to be called after
        // this to put one back.
        mPickerOptions.date = mPickerOptions.endDate
    }

    private fun setTime() {
        var year: Int
        var month: Int
        var day: Int
        var hours: Int
        var minute: Int
        var seconds: Int

        val calendar = Calendar.getInstance()

        // With no stored date, the wheels open on the current moment.
        if (mPickerOptions.date == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
            hours = calendar.get(Calendar.HOUR_OF_DAY)
            minute = calendar.get(Calendar.MINUTE)
            seconds = calendar.get(Calendar.SECOND)
        } else {
            year = mPickerOptions.date!!.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so a March date passes 2 to setPicker.
            month = mPickerOptions.date!!.get(Calendar.MONTH)
            day = mPickerOptions.date!!.get(Calendar.DAY_OF_MONTH)
            hours = mPickerOptions.date!!.get(Calendar.HOUR_OF_DAY)
            minute = mPickerOptions.date!!.get(Calendar.MINUTE)
            seconds = mPickerOptions.date!!.get(Calendar.SECOND)
        }
        wheelTime.setPicker(year, month, day, hours, minute, seconds)
    }

    override fun show() {
        super.show()
        // Views are bound after super.show() and again on every show. Each opening therefore
        // rebuilds the wheels and reattaches the click listeners.
        initView(mRootView)
        window?.setGravity(Gravity.BOTTOM)
        // The window spans the full width and wraps its height. Its background is transparent, so
        // only the inflated layout's own background shows.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }


    interface Listener {
        /**
         * The date is yyyy-MM-dd after any wheel change; otherwise it is the string the dialog
         * started with.
         */
        fun onConfirm(date: String)
    }
}
