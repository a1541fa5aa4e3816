/*
 * Each click builds a new date-range popup under the anchor view, preselecting mDateIndex, with a
 * new choice listener and dismiss listener.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.pop.CustomerDatePop

class DateArrowClickListener(val activity: CustomLogDetailActivity) : View.OnClickListener{

    override fun onClick(v: View?) {
        // The arrow points up while the popup is open, and DateDismissListener turns it back down.
        activity.findViewById<ImageView>(R.id.img_date_arrow).setImageResource(R.mipmap.ic_arrow_up)
        val customerDatePop = CustomerDatePop(activity, activity.mDateList, activity.mDateIndex)
        customerDatePop.showAsDropDown(activity.findViewById<RelativeLayout>(R.id.view_date_anchor))
        customerDatePop.setListener(CustomDateListener(this, customerDatePop))
        customerDatePop.setOnDismissListener(DateDismissListener(this))
    }
}
