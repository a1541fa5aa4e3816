/*
 * Handles a choice from the date-range popup. It closes the popup, then either opens the custom
 * range dialog for the last entry or applies a preset range. A preset updates the search, the
 * label and the data. The selection is kept in the activity's mDateIndex, which
 * DateArrowClickListener passes to the next popup it opens.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.pop.CustomerDatePop

class CustomDateListener(private val arrowListener: DateArrowClickListener, private val pop: CustomerDatePop) :
        CustomerDatePop.Listener {
    override fun onItemclick(index: Int) {
        pop.dismiss()
        // Choosing the entry that is already selected does nothing, so no reload is triggered.
        if (arrowListener.activity.mDateIndex == index) {
            return
        }
        if (index == arrowListener.activity.mDateList.size - 1) {
            arrowListener.activity.showCustomerDateDialog()
        } else {
            arrowListener.activity.mDateIndex = index
            arrowListener.activity.findViewById<TextView>(R.id.tv_date).text = arrowListener.activity.mDateList[arrowListener.activity.mDateIndex]
            arrowListener.activity.tvDateCustom.visibility = View.GONE
            // For example, index 3 gives a beginDate from getLast7Days() and an endDate of today,
            // and index 0 clears both. An index above 4 that is not the last keeps the previous
            // dates but still reloads.
            if (arrowListener.activity.mDateIndex == 0) {
                arrowListener.activity.mCustomerSearch.beginDate = null
                arrowListener.activity.mCustomerSearch.endDate = null
            } else if (arrowListener.activity.mDateIndex == 1) {
                arrowListener.activity.mCustomerSearch.beginDate = DateUtils.getToday()
                arrowListener.activity.mCustomerSearch.endDate = DateUtils.getToday()
            } else if (arrowListener.activity.mDateIndex == 2) {
                arrowListener.activity.mCustomerSearch.beginDate = DateUtils.getYesterday()
                arrowListener.activity.mCustomerSearch.endDate = DateUtils.getYesterday()
            } else if (arrowListener.activity.mDateIndex == 3) {
                arrowListener.activity.mCustomerSearch.beginDate = DateUtils.getLast7Days()
                arrowListener.activity.mCustomerSearch.endDate = DateUtils.getToday()
            } else if (arrowListener.activity.mDateIndex == 4) {
                arrowListener.activity.mCustomerSearch.beginDate = DateUtils.getLast30Days()
                arrowListener.activity.mCustomerSearch.endDate = DateUtils.getToday()
            }
            arrowListener.activity.onLoad(false)
        }
    }
}
