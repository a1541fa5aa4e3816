/*
 * Runs a two-step payment. Tapping pay orders the package once, keeps the returned PayInfoBean and
 * launches WeChat Pay with its wx_pay_data. Every onResume after that asks the server about
 * payInfo's pay id and order id. A returned record opens RechargeResultActivity and closes this
 * screen; no record leaves a toast and keeps the screen open.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.recharges.PayInfoBean
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargeRecordBean
import cn.solsarex.android.saas.sales_only.kotlin_ext.toNumber
import cn.solsarex.android.saas.sales_only.service.SignService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.WXUtils

import kotlinx.android.synthetic.main.activity_pay_type_select.*

/**
 * 选择支付方式: orders the chosen package (pay type "2", WeChat), hands the payment to WeChat, and
 * when the user comes back asks the server how the order stands and shows the result.
 */
class PayTypeSelectActivity : ToolbarActivity() {

    // Null until saveOrder succeeds; once it is set, the pay button does nothing more and every
    // onResume queries the payment.
    private var payInfo: PayInfoBean? = null

    companion object {
        fun start(context: Context, price: String?, serviceId: String?) {
            val intent = Intent(context, PayTypeSelectActivity::class.java)
            intent.putExtra("price", price)
            intent.putExtra("service_id", serviceId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_type_select)
        setToolbarTitle("选择支付方式")
        tv_price.text = "¥${intent.getStringExtra("price").toNumber()}"
        tv_pay.setOnClickListener {
            // Stops a second order, e.g. from a second tap after WeChat was already launched.
            if (payInfo != null) return@setOnClickListener
            SignService.saveOrder(intent.getStringExtra("service_id"), "2", null)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<PayInfoBean>() {
                        override fun showProgressDialog(): Context = activity

                        override fun onSucceed(t: PayInfoBean?) {
                            // Set before WeChat is launched, so the onResume that follows the
                            // return from WeChat finds it; if wx_pay_data is null no payment app
                            // opens, but payInfo is still set.
                            payInfo = t
                            t?.wx_pay_data?.apply {
                                WXUtils.launchWeChatPay(appid, partnerid, prepayid, noncestr, timestamp, package_value, sign, null)
                            }
                        }
                    })
        }
    }

    // Back from the payment app: the server tells whether the order was paid.
    override fun onResume() {
        super.onResume()
        // Also runs on the first resume, before anything is ordered, and then returns at once.
        val info = payInfo ?: return
        SignService.queryPay(info.pay_id, info.order_id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<RechargeRecordBean>() {
                    override fun onSucceed(t: RechargeRecordBean?) {
                        // The screen stays open and keeps payInfo, so the next resume queries
                        // again.
                        if (t == null) {
                            ToastUtils.show("充值结果查询中,请到充值记录页面查询结果")
                            return
                        }
                        val intent = Intent(this@PayTypeSelectActivity, RechargeResultActivity::class.java)
                        // Sent without the object_boolean flag that RechargeRecordActivity adds.
                        intent.putExtra("object_name", t)
                        startActivity(intent)
                        finish()
                    }
                })
    }
}
