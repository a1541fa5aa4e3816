/*
 * Keeps one DateRangeSelectDialog per instance for picking a start and end date. showDateDialog
 * builds a new dialog from the given dates and options and shows it. showDialog and dismiss then
 * act on that same dialog, and do nothing if showDateDialog has not run yet.
 */
package cn.solsarex.android.saas.sales_only.util.dateSelect

import android.app.Activity
import android.content.Context

class DateSelectUtils {

    var context: Context
    private var mDialog: DateRangeSelectDialog? = null
    private var mDismissFlag = true

    constructor(context: Context) {
        this.context = context
        mDismissFlag = true
    }
    constructor(context: Context, dismissFlag: Boolean) {
        this.context = context
        mDismissFlag = dismissFlag
    }

    /**
     * 日期选择-时间范围选择
     * @param dismissFlag 是否onCreate confirm后消失
     * @param showTimeRangeType 需要显示的时间范围 0:全部 1：不显示月 2:不显示年、季度、本月
     */
    fun showDateDialog(startDate: String?, endDate: String?, listener: Listener?, selectIndex: Int =0,  dismissFlag: Boolean = true, showTimeRangeType: Int = 0, isTimeLimit: Boolean = false) {
        // The context must be an Activity or this cast throws. Any earlier dialog is replaced here
        // without being dismissed.
        mDialog = DateRangeSelectDialog(context as Activity, startDate, endDate, listener, selectIndex, dismissFlag, showTimeRangeType, isTimeLimit)
        mDialog?.show()
    }


    fun showDialog(startDate: String?, endDate: String?, listener: Listener?) {
        // This reuses the existing dialog with new dates and a new listener instead of building
        // another one.
        mDialog?.setListener(startDate, endDate, listener)
        mDialog?.show()//显示弹窗
    }

    fun dismiss() {
        mDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    interface Listener {
        fun onConfirm(startDate: String, endDate: String)
    }
    interface HourListener {
        fun onConfirm(position : String)
    }
}
