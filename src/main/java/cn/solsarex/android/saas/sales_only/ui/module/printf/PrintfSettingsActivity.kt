/*
 * Shows the print settings screen, titled through onCreateToolbarTitle rather than
 * setToolbarTitle, whose one wired row opens SaleOrderPrintSettingActivity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R

class PrintfSettingsActivity : ToolbarActivity() {
    override fun onCreateToolbarTitle(): CharSequence {
        return "打印设置"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printf_settings)
        initView()
    }

    private fun initView() {
        // Found by id rather than through synthetic views; the new activity is started without
        // expecting a result.
        findViewById<TextView>(R.id.tv_sale_order_setting).setOnClickListener {
            startActivity(Intent(this, SaleOrderPrintSettingActivity::class.java))
        }
    }
}
