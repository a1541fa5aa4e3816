/*
 * Handles the picker's confirm button. If listener.selectText holds no text, it shows a toast and
 * leaves the picker open. Otherwise it writes the text into tv_time, dismisses mPickView and calls
 * carCountPrice on the activity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R

/**
 * @Description 物流叫车
 */
class CustomerDateConfirmClickListener(var listener: CustomerDateCustomListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        if(listener.selectText.element.isNullOrEmpty()){
            ToastUtils.showShort("请选择时间")
            return
        }
        val tvTime = listener.activity.findViewById<TextView>(R.id.tv_time)
        tvTime.text = listener.selectText.element
        listener.activity.mPickView?.dismiss()
        listener.activity.carCountPrice()
    }
}
