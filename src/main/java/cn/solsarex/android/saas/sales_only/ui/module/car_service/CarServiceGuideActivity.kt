/*
 * Shows the car-service guide page; tapping tv_go calls CarServiceHomeActivity.start, which by
 * then reads the cleared first-run flag and opens the home screen, and the guide finishes itself
 * so it is not left in the back stack.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R

/**
 * @Description 物流叫车
 * 引导页
 * 第一次进入首页进行展示
 */
class CarServiceGuideActivity: ToolbarActivity() {

    companion object {

        fun start(context: Context?) {
            val intent = Intent(context, CarServiceGuideActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_service_guide)
        initView()
    }

    private fun initView(){
        setToolbarTitle("物流叫车")
        val tvGo = findViewById<TextView>(R.id.tv_go)
        tvGo.setOnClickListener {
            CarServiceHomeActivity.start(this)
            finish()
        }
    }
}
