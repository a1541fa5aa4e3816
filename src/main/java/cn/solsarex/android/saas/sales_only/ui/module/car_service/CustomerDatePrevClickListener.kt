/*
 * Closes the date picker when iv_cancel is tapped, without changing tv_time or the selected text.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.view.View

/**
 * @Description 物流叫车
 */
class CustomerDatePrevClickListener(var listener: CustomerDateCustomListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        listener.activity.mPickView?.dismiss()
    }
}
