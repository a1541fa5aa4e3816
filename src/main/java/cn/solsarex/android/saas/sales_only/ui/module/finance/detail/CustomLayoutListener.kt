/*
 * Binds the date picker's custom layout to the activity. It stores the confirm, cancel, start and
 * end views on the activity, fills the start and end texts and highlights the start field. It then
 * wires four click listeners, each of which reaches the activity through this object.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.saas.sales_only.R

import com.bigkoo.pickerview.listener.CustomListener

class CustomLayoutListener(val activity: CustomLogDetailActivity) : CustomListener{
    override fun customLayout(v: View?) {

        // The v!! check fails if no view is passed, and an id missing from the layout fails its
        // cast.
        activity.mDateConfirmView = v!!.findViewById(R.id.tv_date_confirm) as View
        //取消按钮
        activity.mDateCancelView = v.findViewById(R.id.tv_date_cancellation) as View

        activity.mTvStart = v.findViewById(R.id.tv_date_start) as TextView
        activity.mTvEnd = v.findViewById(R.id.tv_date_end) as TextView
        activity.mStartLine = v.findViewById(R.id.line_start) as View
        activity.mEndLine = v.findViewById(R.id.line_end) as View

        // Shows the dates already set on the search and falls back to today when one is null or
        // empty, so the picker opens on the current range.
        activity.mTvStart.text = if (activity.mCustomerSearch.beginDate.isNullOrEmpty()) DateUtils.getToday() else activity.mCustomerSearch.beginDate
        activity.mTvEnd.text = if (activity.mCustomerSearch.endDate.isNullOrEmpty()) DateUtils.getToday() else activity.mCustomerSearch.endDate
        activity.mTvStart.setTextColor(activity.resources.getColor(R.color.color_F40C0C))
        activity.mStartLine.setBackgroundColor(activity.resources.getColor(R.color.color_F40C0C))
        activity.mTvEnd.setTextColor(Color.parseColor("#666666"))
        activity.mEndLine.setBackgroundColor(Color.parseColor("#666666"))

        activity.mTvStart.setOnClickListener(StartDateClickListener(this))
        activity.mTvEnd.setOnClickListener(EndDateClickListener(this))
        activity.mDateConfirmView.setOnClickListener(ConfirmDateClickListener(this))
        activity.mDateCancelView.setOnClickListener(CancelDateClickListener(this))
    }
}
