/*
 * Shows the result of a recharge order passed in through intent extras, switching the status text,
 * icon and buttons between a success layout and a failure layout. It also fills in the paid amount
 * and the order details from the record. The three buttons all end with finish(). Rebuy hands
 * RESULT_OK back to the caller. Check record opens the record list only when the screen was not
 * opened from that list. Certification forwards to SelectAuthenticationActivity with a redirect
 * string.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargeRecordBean
import cn.solsarex.android.saas.sales_only.kotlin_ext.toNumber
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

class RechargeResultActivity : ToolbarActivity() {
    /**
     * Set from the object_boolean extra and false when it is absent; it decides whether check
     * record must open the list or just close back to it.
     */
    private var isFromList: Boolean = false
    /**
     * Stays null if the extra is missing or is not a RechargeRecordBean, because the as? cast does
     * not throw.
     */
    private var rechargeRecordBean: RechargeRecordBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_result)

        isFromList = intent.getBooleanExtra("object_boolean", false)
        rechargeRecordBean = intent.getSerializableExtra("object_name") as? RechargeRecordBean

        this.setToolbarTitle("充值结果")

        // 检查是否成功充值
        if (rechargeRecordBean?.isPayed == true) {
            // Reached only when isPayed is exactly true; if SpUtils reports not certified, the
            // certification button and prompt replace the rebuy button.
            if (!SpUtils.getBoolean("sp_is_certification")){
                findViewById<RoundTextView>(R.id.tv_certification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_certification_prompt).visibility = View.VISIBLE
                findViewById<RoundTextView>(R.id.tv_rebuy).visibility = View.GONE
            }
        } else {
            // The failure path also covers a null record or a null isPayed, since the check above
            // compares with true.
            findViewById<TextView>(R.id.tv_state).text = "充值失败"
            findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this,R.mipmap.icon_recharge_failure),null,null,null)
            findViewById<TextView>(R.id.tv_certification_prompt).visibility = View.GONE
            findViewById<RoundTextView>(R.id.tv_certification).visibility = View.GONE
        }

        // 实付金额
        findViewById<TextView>(R.id.tv_amount).text = "¥${rechargeRecordBean?.pay_amount.toNumber()}"
        // 充值详情
        val sb = StringBuilder()
        // Every field is read through ?., so a null record still renders these lines, with "null"
        // for order_sn and pay_type_text.
        sb.append("订单号:  ${rechargeRecordBean?.order_sn}\n")
        sb.append("套餐:  ${rechargeRecordBean?.sign_num.toNumber()}份电子签名+${rechargeRecordBean?.certification_num.toNumber()}个客户实名认证\n")
        sb.append("支付方式:  ${rechargeRecordBean?.pay_type_text}")
        findViewById<RoundTextView>(R.id.tv_package_desc).text = sb.toString()

        // 再次购买
        findViewById<RoundTextView>(R.id.tv_rebuy).setOnClickListener {
            // RESULT_OK is the signal that lets the caller offer the purchase again.
            setResult(Activity.RESULT_OK)
            finish()
        }

        // 查看充值记录
        findViewById<RoundTextView>(R.id.tv_check_record).setOnClickListener {
            // When this screen came from the record list, finishing alone returns there, which
            // avoids stacking a second list.
            if (!isFromList){
                val intent = Intent(this,RechargeRecordActivity::class.java)
                startActivity(intent)
            }
            finish()
        }

        // 去实名认证
        findViewById<RoundTextView>(R.id.tv_certification).setOnClickListener {
            val intent = Intent(this, SelectAuthenticationActivity::class.java)
            // SelectAuthenticationActivity sends this value on as redirect_url.
            intent.putExtra("intent_object_data","zhimadimaishou://activity:8800/voucherCenter")
            startActivity(intent)
            finish()
        }
    }
}
