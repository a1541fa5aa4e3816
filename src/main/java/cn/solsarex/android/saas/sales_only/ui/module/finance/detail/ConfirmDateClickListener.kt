/*
 * Applies a custom date range. It reads the start and end texts from the picker layout and rejects
 * a reversed range. It then stores both dates on the search, shows the range label and reloads.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.DateUtil

class ConfirmDateClickListener(private val layoutListener: CustomLayoutListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        val startStr = layoutListener.activity.mTvStart.text.toString()
        val endStr = layoutListener.activity.mTvEnd.text.toString()
        val startStamp = DateUtil.dateStr2Stamp(startStr)
        val endStamp = DateUtil.dateStr2Stamp(endStr)
        // Equal stamps pass, so a one-day range is allowed. When the check fails, the picker stays
        // open so the dates can be corrected.
        if (startStamp > endStamp) {
            ToastUtils.showShort("开始时间不能大于结束时间")
            return
        }
        layoutListener.activity.mPickView.dismiss()
        layoutListener.activity.mCustomerSearch.beginDate = startStr
        layoutListener.activity.mCustomerSearch.endDate = endStr

        layoutListener.activity.tvDateCustom.visibility = View.VISIBLE
        layoutListener.activity.tvDateCustom.text = layoutListener.activity.mCustomerSearch.beginDate + " 至 " + layoutListener.activity.mCustomerSearch.endDate
        // Stores index 5 as the selected entry. This is outside the indices 0 to 4, which
        // CustomDateListener maps to preset ranges.
        layoutListener.activity.mDateIndex = 5
        layoutListener.activity.findViewById<TextView>(R.id.tv_date).text = "自定义"
        layoutListener.activity.onLoad(false)
    }
}
