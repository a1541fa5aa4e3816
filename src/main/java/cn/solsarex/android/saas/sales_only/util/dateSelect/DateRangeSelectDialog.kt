/*
 * Shows a bottom sheet for picking a start and end date, using a scrolling year-month-day wheel
 * and optional preset ranges. The constructor stores the initial dates, defaulting blanks to
 * today, and inflates the layout. show() then calls initView, which binds the views, builds the
 * WheelTime, wires the presets and sets the content. One of the two date fields is active at a
 * time, tracked by mCustomerDateIndex: wheel scrolls write into it, and tapping a field makes it
 * active and moves the wheel to its date. On confirm the range is read back from the field texts,
 * checked, and passed to the listener.
 */
package cn.solsarex.android.saas.sales_only.util.dateSelect

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.DateUtil
import cn.solsarex.android.saas.sales_only.util.TimeUtil

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.ISelectTimeCallback
import com.bigkoo.pickerview.view.WheelTime

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * selectIndex picks the field that starts active (0 for start, any other value for end).
 * dismissFlag decides whether a valid confirm closes the dialog. showTimeRangeType picks the
 * preset set, and 0 hides the presets. isTimeLimit both shows the year preset in type 1 and
 * enforces the range cap on confirm.
 */
class DateRangeSelectDialog(var context: Activity,
                            startDate: String?, endDate: String?,
                            listener: DateSelectUtils.Listener?,
                            selectIndex: Int = 0,
                            dismissFlag: Boolean = true,
                            showTimeRangeType: Int = 0,
                            isTimeLimit: Boolean = false) : Dialog(context, R.style.BottomDialog) {
    lateinit var mDateConfirmView: View
    lateinit var mDateCancelView: View
    /**
     * Picker settings shared by initWheelTime, setDate, setRangDate and setTime. Its date field is
     * the value setTime pushes into the wheel, and null there means the current time. The argument
     * 2 becomes the type passed to WheelTime.
     */
    private var mPickerOptions = PickerOptions(2)
    private var mDismissFlag = false// 是否消失
    /**
     * Hold the range as last set by the constructor, setListener or a preset tap. Wheel scrolls
     * change only the text views, so the confirmed range comes from mTvStart and mTvEnd, not from
     * these.
     */
    private lateinit var mStartDate: String
    private lateinit var mEndDate: String
    /**
     * Which field the wheel edits: 0 is the start field and any other value is the end field.
     * Preset taps and setListener also read it to decide which date the wheel shows.
     */
    private var mCustomerDateIndex: Int = 0
    private var mListener: DateSelectUtils.Listener? = null
    /**
     * One-shot flag set just before rgTime.clearCheck() in the wheel callback. The check-change
     * handler sees it, resets it and returns, so the event raised by clearing applies no preset.
     */
    private var isClearCheck: Boolean = false
    private var showTimeRangeType: Int = 0
    private var isTimeLimit: Boolean = false
    /**
     * Inflated once with no parent. It becomes the dialog content only when initView calls
     * setContentView during show().
     */
    private var mRootView: View

    init {
        this.context = context
        this.mDismissFlag = true
        // Null or empty input falls back to DateUtils.getToday(), so both fields always start with
        // a non-empty date string.
        this.mStartDate = if (startDate.isNullOrEmpty()) {
            DateUtils.getToday()
        } else {
            startDate
        }
        this.mEndDate = if (endDate.isNullOrEmpty()) {
            DateUtils.getToday()
        } else {
            endDate
        }
        this.mCustomerDateIndex = selectIndex
        this.mListener = listener
        this.mDismissFlag = dismissFlag
        this.showTimeRangeType = showTimeRangeType
        this.isTimeLimit = isTimeLimit
        this.mRootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_date_range_select, null)
    }

    /**
     * @function 初始化视图
     */
    private fun initView(rootView: View) {
        // Runs on every show(), so the view lookups, listeners and WheelTime are rebuilt each
        // time, and the fields are refilled from mStartDate and mEndDate.
        mDateConfirmView = rootView.findViewById(R.id.date_complete)
        mDateCancelView = rootView.findViewById(R.id.date_cancel)
        rgTime = rootView.findViewById(R.id.rg_time)
        var yesterday = rootView.findViewById<RadioButton>(R.id.rb_yesterday)
        var pastWeek = rootView.findViewById<RadioButton>(R.id.rb_past_week)
        var pastMonth = rootView.findViewById<RadioButton>(R.id.rb_past_month)
        var rbWeek = rootView.findViewById<RadioButton>(R.id.rb_week)
        var rbMonth = rootView.findViewById<RadioButton>(R.id.rb_month)
        var rbYear = rootView.findViewById<RadioButton>(R.id.rb_year)

        mTvStart = rootView.findViewById(R.id.tv_start)
        mTvEnd = rootView.findViewById(R.id.tv_end)
        mTimePickerView = rootView.findViewById(R.id.timepicker)
        // The wheel must exist before the preset and highlight code below, because both call
        // setDate, which drives wheelTime.
        initWheelTime(mTimePickerView)
        //初始化时间选择
        if (showTimeRangeType != 0){
            // Type 1 shows week and month, plus year only when isTimeLimit is set. Type 2 shows
            // yesterday, past week and past month. Any other nonzero value leaves each button's
            // visibility as the layout defines it.
            rgTime.visibility = View.VISIBLE
            if (showTimeRangeType == 1){
                yesterday.visibility = View.GONE
                pastWeek.visibility = View.GONE
                pastMonth.visibility = View.GONE
                rbWeek.visibility = View.VISIBLE
                rbMonth.visibility = View.VISIBLE
                rbYear.visibility = if (isTimeLimit) View.VISIBLE else View.GONE
            }else if (showTimeRangeType == 2){
                yesterday.visibility = View.VISIBLE
                pastWeek.visibility = View.VISIBLE
                pastMonth.visibility = View.VISIBLE
                rbWeek.visibility = View.GONE
                rbMonth.visibility = View.GONE
                rbYear.visibility = View.GONE
            }
            // Each preset writes both field texts and copies them into mStartDate and mEndDate. It
            // then moves the wheel to whichever of the two is active, so the wheel stays in step
            // with the highlighted field.
            rgTime.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // Returns early for the change raised by clearCheck in the wheel callback, and
                    // clears the flag so the next real tap is handled.
                    if (isClearCheck) {
                        isClearCheck = false
                        return
                    }
                    when (checkedId) {
                        R.id.rb_year -> {
                            mTvStart.text = TimeUtil.getFirstDayOfYear()
                            mTvEnd.text = DateUtils.getToday()
                            mStartDate = mTvStart.text.toString()
                            mEndDate = mTvEnd.text.toString()
                            if (mCustomerDateIndex == 0) {
                                setDate(TimeUtil.str2Calendar(mStartDate))
                            } else {
                                setDate(TimeUtil.str2Calendar(mEndDate))
                            }
                        }
                        R.id.rb_month -> {
                            mTvStart.text = DateUtils.getMonthFirstDay()
                            mTvEnd.text = DateUtils.getToday()
                            mStartDate = mTvStart.text.toString()
                            mEndDate = mTvEnd.text.toString()
                            if (mCustomerDateIndex == 0) {
                                setDate(TimeUtil.str2Calendar(mStartDate))
                            } else {
                                setDate(TimeUtil.str2Calendar(mEndDate))
                            }
                        }
                        R.id.rb_week -> {
                            mTvStart.text = DateUtils.getWeekFirstDay()
                            mTvEnd.text = DateUtils.getToday()
                            mStartDate = mTvStart.text.toString()
                            mEndDate = mTvEnd.text.toString()
                            if (mCustomerDateIndex == 0) {
                                setDate(TimeUtil.str2Calendar(mStartDate))
                            } else {
                                setDate(TimeUtil.str2Calendar(mEndDate))
                            }
                        }
                        R.id.rb_yesterday -> {
                            mTvStart.text = DateUtils.getYesterday()
                            mTvEnd.text = DateUtils.getYesterday()
                            mStartDate = mTvStart.text.toString()
                            mEndDate = mTvEnd.text.toString()
                            if (mCustomerDateIndex == 0) {
                                setDate(DateUtil.str2Calendar(mStartDate))
                            } else {
                                setDate(DateUtil.str2Calendar(mEndDate))
                            }
                        }
                        R.id.rb_today -> {
                            mTvStart.text = DateUtils.getToday()
                            mTvEnd.text = DateUtils.getToday()
                            mStartDate = mTvStart.text.toString()
                            mEndDate = mTvEnd.text.toString()
                            if (mCustomerDateIndex == 0) {
                                setDate(TimeUtil.str2Calendar(mStartDate))
                            } else {
                                setDate(TimeUtil.str2Calendar(mEndDate))
                            }
                        }
                        R.id.rb_past_week -> {
                            mTvStart.text = TimeUtil.getPastDate(6)
                            mTvEnd.text = TimeUtil.getDate()
                            mStartDate = mTvStart.text.toString()
                            mEndDate = mTvEnd.text.toString()
                            if (mCustomerDateIndex == 0) {
                                setDate(DateUtil.str2Calendar(mStartDate))
                            } else {
                                setDate(DateUtil.str2Calendar(mEndDate))
                            }
                        }
                        R.id.rb_past_month -> {
                            mTvStart.text = TimeUtil.getPastDate(29)
                            mTvEnd.text = TimeUtil.getDate()
                            mStartDate = mTvStart.text.toString()
                            mEndDate = mTvEnd.text.toString()
                            if (mCustomerDateIndex == 0) {
                                setDate(DateUtil.str2Calendar(mStartDate))
                            } else {
                                setDate(DateUtil.str2Calendar(mEndDate))
                            }
                        }
                    }
                }
            })
        }else{
            rgTime.visibility = View.GONE
        }

        // Initial highlight: the active field gets red bold text and white plus red passed to
        // setRvBackgroundColor, while the other gets the gray color for both arguments and normal
        // text. The wheel is moved to the active date before the texts are filled.
        if (mCustomerDateIndex == 0) {
            setDate(DateUtil.str2Calendar(mStartDate))
            mTvStart.setTextColor(context.resources.getColor(R.color.color_F40C0C))
            mTvEnd.setTextColor(context.resources.getColor(R.color.color_line_title))
            mTvStart.setRvBackgroundColor(Color.WHITE,context.resources.getColor(R.color.color_F40C0C))
            mTvEnd.setRvBackgroundColor(context.resources.getColor(R.color.color_F3F4F6),context.resources.getColor(R.color.color_F3F4F6))
            mTvStart.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            mTvEnd.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        } else {
            setDate(DateUtil.str2Calendar(mEndDate))
            mTvEnd.setTextColor(context.resources.getColor(R.color.color_F40C0C))
            mTvStart.setTextColor(context.resources.getColor(R.color.color_line_title))
            mTvEnd.setRvBackgroundColor(Color.WHITE,context.resources.getColor(R.color.color_F40C0C))
            mTvStart.setRvBackgroundColor(context.resources.getColor(R.color.color_F3F4F6),context.resources.getColor(R.color.color_F3F4F6))
            mTvStart.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            mTvEnd.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        // Texts are refilled from the stored dates on every show. Wheel edits from an earlier
        // showing that never reached mStartDate or mEndDate are therefore dropped here.
        mTvStart.text = mStartDate
        mTvEnd.text = mEndDate

        /**
         * 开始时间
         */
        mTvStart.setOnClickListener {
            // Acts only when the end field was active. It sets mCustomerDateIndex to 0, swaps the
            // highlight and moves the wheel to the date shown in the start field. That date may be
            // a wheel edit not yet stored in mStartDate.
            if (mCustomerDateIndex != 0) {
                mCustomerDateIndex = 0
                mTvStart.setTextColor(context.resources.getColor(R.color.color_F40C0C))
                mTvEnd.setTextColor(context.resources.getColor(R.color.color_line_title))
                mTvStart.setRvBackgroundColor(Color.WHITE,context.resources.getColor(R.color.color_F40C0C))
                mTvEnd.setRvBackgroundColor(context.resources.getColor(R.color.color_F3F4F6),context.resources.getColor(R.color.color_F3F4F6))
                mTvStart.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                mTvEnd.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                setDate(DateUtil.str2Calendar(mTvStart.text.toString()))
            }
        }
        /**
         * 结束时间
         */
        mTvEnd.setOnClickListener {
            // Mirror of the start handler: it makes the end field active (index 1) and moves the
            // wheel to the end field's text.
            if (mCustomerDateIndex != 1) {
                mCustomerDateIndex = 1
                mTvEnd.setTextColor(context.resources.getColor(R.color.color_F40C0C))
                mTvStart.setTextColor(context.resources.getColor(R.color.color_line_title))
                mTvEnd.setRvBackgroundColor(Color.WHITE,context.resources.getColor(R.color.color_F40C0C))
                mTvStart.setRvBackgroundColor(context.resources.getColor(R.color.color_F3F4F6),context.resources.getColor(R.color.color_F3F4F6))
                mTvStart.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                mTvEnd.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                setDate(DateUtil.str2Calendar(mTvEnd.text.toString()))
            }
        }

        /**
         * 完成
         */
        mDateConfirmView.setOnClickListener {
            // Reads the range from the text views, since wheel scrolls update only these. A start
            // later than the end is rejected, but equal dates pass because the check is strictly
            // greater.
            var startDate = mTvStart.text.toString()
            var endDate = mTvEnd.text.toString()
            if (DateUtil.dateStr2Stamp(startDate) > TimeUtil.dateStr2Stamp(endDate)) {
                ToastUtils.show("开始时间不能大于结束时间")
                return@setOnClickListener
            }
            // With isTimeLimit set, DateUtil.DateCompare(start, end, 12) returning true blocks the
            // confirm, shows the one-year message and keeps the dialog open.
            if (isTimeLimit){
                // 最多只能筛选1年
               var isOverTime = DateUtil.DateCompare(startDate,endDate,12)
                if (isOverTime){
                    ToastUtils.show("最大筛选范围为一年")
                    return@setOnClickListener
                }
            }

            // The listener gets the two field strings as displayed. The dialog closes only when
            // mDismissFlag is set; otherwise it stays open for further changes.
            if (mListener != null) {
                mListener!!.onConfirm(startDate, endDate)
            }
            if (mDismissFlag) {
                dismiss()
            }
        }
        /**
         * 取消
         */
        mDateCancelView.setOnClickListener {
            // Cancel closes without calling the listener, so nothing from this showing is
            // reported.
            dismiss()
        }
        setContentView(rootView)
    }

    /**
     * Assigned in initView, so touching any of these before the first show() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTvStart: RoundTextView
    lateinit var mTvEnd: RoundTextView
    lateinit var mTimePickerView: LinearLayout
    lateinit var wheelTime: WheelTime
    lateinit var rgTime: RadioGroup


    private fun initWheelTime(timepickerview: LinearLayout) {
        /**
         * 设置默认样式
         */
        mPickerOptions.textColorCenter = Color.parseColor("#f40c0c")
        mPickerOptions.textColorOut = Color.parseColor("#111928")
        mPickerOptions.textSizeContent = 18
        mPickerOptions.lineSpacingMultiplier = 2.0f
        mPickerOptions.dividerColor = context.resources.getColor(R.color.color_E5E7EB)
        // Null start and end dates leave the wheel without date bounds. setRangDate below passes
        // these nulls to WheelTime and then copies the null end into mPickerOptions.date.
        mPickerOptions.endDate = null
        mPickerOptions.startDate = null
        mPickerOptions.itemsVisibleCount = 7
        mPickerOptions.isAlphaGradient = true

        // WheelTime draws into the given LinearLayout using the options' type, text gravity and
        // text size, so those must be set before this line. The setters after it style the wheel
        // that is already built.
        wheelTime = WheelTime(timepickerview, mPickerOptions.type, mPickerOptions.textGravity, mPickerOptions.textSizeContent)
        /**
         * 滚动监听
         */
        wheelTime.setSelectChangeCallback(ISelectTimeCallback {
            // A wheel scroll means the range no longer matches a preset, so the checked preset is
            // cleared. isClearCheck is set first so the resulting change event is ignored.
            if (showTimeRangeType != 0) {
                isClearCheck = true
                rgTime.clearCheck()
            }
            // Parses the wheel's time string with WheelTime.dateFormat and reformats it as
            // yyyy-MM-dd. The result goes only into the active field, and mStartDate and mEndDate
            // stay unchanged.
            val date = WheelTime.dateFormat.parse(wheelTime.time)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateString = simpleDateFormat.format(date)

            if (mCustomerDateIndex == 0) {
                mTvStart.text = dateString
            } else {
                mTvEnd.text = dateString
            }
        })
        // Year bounds are applied only when both are nonzero and the start is not after the end.
        // For example, a start year of 0 skips setRange and leaves WheelTime's own years.
        if (mPickerOptions.startYear != 0 && mPickerOptions.endYear != 0 && mPickerOptions.startYear <= mPickerOptions.endYear) {
            setRange()
        }
        // Order matters here. setRangDate sets mPickerOptions.date to the null end date, so
        // setTime falls back to System.currentTimeMillis(). The wheel therefore sits on the
        // current date until initView calls setDate for the active field.
        setRangDate()
        setTime()
        // 设置标签
        wheelTime.setLabels(mPickerOptions.label_year, mPickerOptions.label_month, mPickerOptions.label_day, mPickerOptions.label_hours, mPickerOptions.label_minutes, mPickerOptions.label_seconds)
        // X轴偏移
        wheelTime.setTextXOffset(mPickerOptions.x_offset_year, mPickerOptions.x_offset_month, mPickerOptions.x_offset_day, mPickerOptions.x_offset_hours, mPickerOptions.x_offset_minutes, mPickerOptions.x_offset_seconds)
        wheelTime.setItemsVisible(mPickerOptions.itemsVisibleCount)

        wheelTime.setAlphaGradient(mPickerOptions.isAlphaGradient)
        wheelTime.setCyclic(mPickerOptions.cyclic)
        // 分割线的颜色
        wheelTime.setDividerColor(mPickerOptions.dividerColor)
        // 分割线样式
        wheelTime.setDividerType(mPickerOptions.dividerType)
        // 设置行间距倍数
        wheelTime.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier)
        // 设置分割线以外文字的颜色
        wheelTime.setTextColorOut(mPickerOptions.textColorOut)
        // 设置分割线之间的文字的颜色
        wheelTime.setTextColorCenter(mPickerOptions.textColorCenter)
        // 设置是否只显示中间选中项的标签
        wheelTime.isCenterLabel(mPickerOptions.isCenterLabel)
    }

    /**
     * Stores the calendar in the shared options and redraws the wheel through setTime. Preset
     * taps, field switches and setListener all move the wheel through here.
     */
    private fun setDate(date: Calendar) {
        mPickerOptions.date = date
        setTime()
    }

    // 设置区间范围
    private fun setRange() {
        // Copies the year bounds from the options into WheelTime. It is called only when
        // initWheelTime has found them nonzero and ordered.
        wheelTime.startYear = mPickerOptions.startYear
        wheelTime.endYear = mPickerOptions.endYear
    }

    // 设置时间的范围
    private fun setRangDate() {
        wheelTime.setRangDate(mPickerOptions.startDate, mPickerOptions.endDate)
        mPickerOptions.date = mPickerOptions.endDate
    }

    private fun setTime() {
        var year: Int
        var month: Int
        var day: Int
        var hours: Int
        var minute: Int
        var seconds: Int
        // A null date means the current time; otherwise each field is read from the stored
        // calendar. Calendar.MONTH is zero-based and is passed to setPicker in that form, so March
        // arrives as 2.
        val calendar = Calendar.getInstance()
        if (mPickerOptions.date == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
            hours = calendar.get(Calendar.HOUR_OF_DAY)
            minute = calendar.get(Calendar.MINUTE)
            seconds = calendar.get(Calendar.SECOND)
        } else {
            year = mPickerOptions.date.get(Calendar.YEAR)
            month = mPickerOptions.date.get(Calendar.MONTH)
            day = mPickerOptions.date.get(Calendar.DAY_OF_MONTH)
            hours = mPickerOptions.date.get(Calendar.HOUR_OF_DAY)
            minute = mPickerOptions.date.get(Calendar.MINUTE)
            seconds = mPickerOptions.date.get(Calendar.SECOND)
        }
        wheelTime.setPicker(year, month, day, hours, minute, seconds)
    }


    /**
     * Replaces the stored range and listener after construction, defaulting blanks to today like
     * the constructor does. It moves the wheel at once, so show() must already have run to create
     * wheelTime. The field texts pick up the new dates only when initView runs on the next show().
     */
    fun setListener(startDate: String?, endDate: String?, listener: DateSelectUtils.Listener?) {
        this.mStartDate = if (startDate.isNullOrEmpty()) {
            DateUtils.getToday()
        } else {
            startDate
        }
        this.mEndDate = if (endDate.isNullOrEmpty()) {
            DateUtils.getToday()
        } else {
            endDate
        }
        if (mCustomerDateIndex == 0) {
            setDate(DateUtil.str2Calendar(mStartDate))
        } else {
            setDate(DateUtil.str2Calendar(mEndDate))
        }
        this.mListener = listener
    }

    /**
     * super.show() comes first, then initView builds and attaches the content. The window is then
     * set to the bottom, full width with wrap-content height, and given a transparent background,
     * and FLAG_ALT_FOCUSABLE_IM is cleared.
     */
    override fun show() {
        super.show()
        initView(mRootView)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }


}
