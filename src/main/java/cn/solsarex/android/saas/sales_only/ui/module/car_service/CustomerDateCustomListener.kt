/*
 * Wires the date picker's custom layout: its confirm view and iv_cancel image get click listeners
 * that share this object. Through it they reach the activity and the Ref.ObjectRef that holds the
 * selected text; v must be non-null.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.view.View
import android.widget.ImageView

import cn.solsarex.android.saas.sales_only.R

import com.bigkoo.pickerview.listener.CustomListener

import kotlin.jvm.internal.Ref

/**
 * @Description 物流叫车
 */
class CustomerDateCustomListener(val activity:CarServiceConfirmOrderActivity, val selectText:Ref.ObjectRef<String>):CustomListener {

    override fun customLayout(v: View?) {
        val submitTv: View = v!!.findViewById(R.id.confirm)
        val closeTv: ImageView = v.findViewById(R.id.iv_cancel)

        closeTv.setOnClickListener(CustomerDatePrevClickListener(this))
        submitTv.setOnClickListener(CustomerDateConfirmClickListener(this))
    }

}
