/*
 * Sets up the car-service entry on the main screen from an order progress response. With no order
 * id, the icon gets one flag image and taps open the car-service home. Otherwise it gets another
 * image and taps open that order's detail, and the text view and the icon share the same click
 * behaviour.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarOrderProgressStatusEntity
import cn.solsarex.android.saas.sales_only.ui.module.car_service.CarServiceHomeActivity
import cn.solsarex.android.saas.sales_only.ui.module.car_service.CarServiceOrderDetailActivity
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class CarOrderProgressStatusObserver(private val activity: MainActivity) : HttpObserver<CarOrderProgressStatusEntity>() {

    override fun onSucceed(t: CarOrderProgressStatusEntity?) {
        // A null entity, a null id and an empty id all count as having no order. For example, an
        // id of "" gives isJumpHome = true, and the home screen opens.
        val isJumpHome = t?.id.isNullOrEmpty()

        if (isJumpHome) {
            activity.findViewById<ImageView>(R.id.iv_car_service_jump).setImageResource(R.mipmap.ic_home_car_service_flag2)
        } else {
            activity.findViewById<ImageView>(R.id.iv_car_service_jump).setImageResource(R.mipmap.ic_home_car_service_flag3)
        }

        activity.findViewById<TextView>(R.id.tv_car_service_jump).setOnClickListener {
            if (isJumpHome) {
                CarServiceHomeActivity.start(activity)
            } else {
                CarServiceOrderDetailActivity.start(activity, t?.id)
            }
        }

        activity.findViewById<ImageView>(R.id.iv_car_service_jump).setOnClickListener {
            if (isJumpHome) {
                CarServiceHomeActivity.start(activity)
            } else {
                CarServiceOrderDetailActivity.start(activity, t?.id)
            }
        }
    }

    override fun showToast(): Boolean = false
}
