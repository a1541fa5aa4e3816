/*
 * Shows the connection tutorial screen, where each of four rows opens VideoPlayActivity with its
 * own fixed number (7, 8, 5 and 6 in row order). start opens the screen from an Activity and does
 * nothing when that Activity is null.
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.module.common.VideoPlayActivity

import kotlinx.android.synthetic.main.activity_printer_connection_tutorial.*

class PrinterConnectionTutorialActivity : ToolbarActivity() {

    companion object {
        fun start(context: Activity?) {
            val intent = Intent(context, PrinterConnectionTutorialActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_connection_tutorial)
        initView()
    }

    private fun initView() {
        setToolbarTitle("连接教程")
        // The numbers do not follow row order, so changing one row's video means editing that
        // row's own call rather than shifting a sequence.
        rl_tutorial_one.setOnClickListener { VideoPlayActivity.start(this, 7) }
        rl_tutorial_two.setOnClickListener { VideoPlayActivity.start(this, 8) }
        rl_tutorial_three.setOnClickListener { VideoPlayActivity.start(this, 5) }
        rl_tutorial_four.setOnClickListener { VideoPlayActivity.start(this, 6) }
    }
}
