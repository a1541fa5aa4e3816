/*
 * Switches the custom range picker to editing the start date. It sets mCustomerDateIndex to 0,
 * highlights the start text and line, resets the end ones to #666666 and moves the picker to the
 * date in the start text.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.graphics.Color
import android.view.View

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.DateUtil

class StartDateClickListener(private val layoutListener: CustomLayoutListener) : View.OnClickListener{

    override fun onClick(v: View?) {
        // Clicking the start field while it is already active does nothing, so the picker's
        // position is not reset.
        if (layoutListener.activity.mCustomerDateIndex != 0) {
            layoutListener.activity.mCustomerDateIndex = 0
            layoutListener.activity.mTvStart.setTextColor(layoutListener.activity.resources.getColor(R.color.color_F40C0C))
            layoutListener.activity.mStartLine.setBackgroundColor(layoutListener.activity.resources.getColor(R.color.color_F40C0C))
            layoutListener.activity.mTvEnd.setTextColor(Color.parseColor("#666666"))
            layoutListener.activity.mEndLine.setBackgroundColor(Color.parseColor("#666666"))
            layoutListener.activity.mPickView.setDate(DateUtil.str2Calendar(layoutListener.activity.mTvStart.text.toString()))
        }
    }
}
