/*
 * Shows the paid amount of an online payment. Only for orderType 4 with a sell id, it also offers
 * a link to that receipt; both buttons close the screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.online_pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailNewActivity

import kotlinx.android.synthetic.main.activity_pay_status.*

/**
 * Shown once an online payment is reported paid: the amount received and, for a receipt
 * (orderType 4), a way to the receipt it paid. The order screens reload themselves from the
 * paySuccess result the pay screens return.
 */
class PayStatusActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_status)
        setToolbarTitle("收款结果")

        val sellId = intent.getStringExtra("sellId")
        val orderType = intent.getIntExtra("orderType", 0)
        // The amount extra is formatted by NumberUtils and prefixed with the yuan sign.
        tv_pay_amount.text = "¥" + NumberUtils.toStringDecimal(intent.getStringExtra("totalAmount"))

        tv_detail.visibility = if (orderType == 4 && !sellId.isNullOrEmpty()) View.VISIBLE else View.GONE
        tv_detail.setOnClickListener {
            // The newer detail screen opens when the stored flag is true or was never stored,
            // since the default is true; only a stored false opens the older one.
            if (SpUtils.getBoolean("sp_is_storage_permission_agree", true)) {
                CustomerReceiptsDetailNewActivity.start(this, sellId)
            } else {
                CustomerReceiptsDetailActivity.start(this, sellId)
            }
            // Finishing here stops back navigation from the receipt from returning to this result
            // screen.
            finish()
        }
        tv_done.setOnClickListener { finish() }
    }

    companion object {
        /**
         * Started without a request code, so nothing comes back from this screen to the caller.
         */
        fun start(context: Activity, sellId: String?, totalAmount: String?, orderType: Int) {
            val intent = Intent(context, PayStatusActivity::class.java)
            intent.putExtra("sellId", sellId)
            intent.putExtra("totalAmount", totalAmount)
            intent.putExtra("orderType", orderType)
            context.startActivity(intent)
        }
    }
}
