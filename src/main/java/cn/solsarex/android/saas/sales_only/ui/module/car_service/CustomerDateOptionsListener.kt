/*
 * Ignores every options selection. As a Kotlin object, a single shared instance serves every
 * picker that uses it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.view.View

import com.bigkoo.pickerview.listener.OnOptionsSelectListener

/**
 * @Description 物流叫车
 */
object CustomerDateOptionsListener : OnOptionsSelectListener {

    override fun onOptionsSelect(option1: Int, option2: Int, options3: Int, v: View?) {}

}
