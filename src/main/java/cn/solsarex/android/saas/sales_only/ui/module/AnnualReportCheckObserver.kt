/*
 * Shows or hides the main screen's year-report icon from an advert response. When the icon is
 * shown, tapping it opens ScanPayApplyActivity with the year report URL, the HTTP header params
 * and a fixed title.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.view.View
import android.widget.ImageView

import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AdvertEntity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.HttpUtils

class AnnualReportCheckObserver(private val activity: MainActivity) : HttpObserver<AdvertEntity>() {

    override fun showToast(): Boolean = false

    override fun onSucceed(t: AdvertEntity?) {
        // Only the exact string "1" shows the icon. A null entity, a null flag or any other value
        // such as "0" hides it with GONE.
        if (t?.is_open == "1") {
            activity.findViewById<ImageView>(R.id.iv_year_report).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_year_report).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    ScanPayApplyActivity.start(activity, R.style.AppTheme, Constant.YEAR_REPORT_URL, HttpUtils.getHeadParams(), "年度报表", 1)
                }
            })
        } else {
            activity.findViewById<ImageView>(R.id.iv_year_report).visibility = View.GONE
        }
    }
}
