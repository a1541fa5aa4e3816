/*
 * Shows the payment amount and a QR code for an online payment, then polls for the payment result.
 * initView draws both from the launch extras and starts a timer that calls
 * ScanPayPresenter.checkOnlinePayResult repeatedly. returnCheckOnlinePayResult handles each
 * result. A paid status stops the timer, returns the amount and account name, and opens
 * PayStatusActivity. Leaving early returns paySuccess false only for enterprise-only payments,
 * optionally after a confirm dialog.
 */
package cn.solsarex.android.saas.sales_only.ui.module.online_pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckParams
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.afollestad.materialdialogs.MaterialDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_pay_code.*

class PayCodeActivity : BaseActivity() {
    // Polling subscription; disposed on a paid result and in onDestroy so checks stop with the
    // screen.
    private var timer: Disposable? = null

    // Created on first use, which is the first timer tick.
    private val presenter: ScanPayPresenter by lazy {
        ScanPayPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_code)
        initView()
    }

    private fun initView() {
        ic_close.setOnClickListener { onBackPressed() }

        // The "¥" part of the formatted totalAmount is sized to 30 via SpanUtil.
        SpanUtil.setTextSizeSpan(this, tv_amount, "¥" + NumberUtils.toStringDecimal(intent.getStringExtra("totalAmount")), "¥", 30f)
        // 500 by 500 black-on-white code from codeUrl; a null bitmap leaves the image unchanged.
        val bitmap = QRCodeUtil.createQRCodeBitmap(intent.getStringExtra("codeUrl"), 500, 500,
                "UTF-8", "H", "1", Color.BLACK, Color.WHITE)

        bitmap?.let { iv_cr_code.setImageBitmap(it) }

        buildScanPayCheckParams()
    }

    private fun buildScanPayCheckParams() {
        val params = ScanPayCheckParams()
        params.pay_id = intent.getStringExtra("payId")
        // First check after 2 s, then every 3 s (2, 5, 8 s…); ticks are observed on the main
        // thread, so the presenter is called there.
        timer = Observable.interval(2, 3, TimeUnit.SECONDS)
                .take(Int.MAX_VALUE.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    presenter.checkOnlinePayResult(params)
                }
    }

    fun returnCheckOnlinePayResult(it: ScanPayCheckEntity) {
        // Any status other than "1" keeps polling; "2" only shows a toast.
        if (it.pay_status == "1") {//支付成功
            timer?.dispose()
            val intent = Intent()
            intent.putExtra("paySuccess", true)
            intent.putExtra("totalAmount", getIntent().getStringExtra("totalAmount"))
            intent.putExtra("accountName", it.account_name)

            setResult(RESULT_OK, intent)

            PayStatusActivity.start(this, getIntent().getStringExtra("sellId"), getIntent().getStringExtra("totalAmount"), getIntent().getIntExtra("orderType", 0))
            finish()
        } else if (it.pay_status == "2") {//支付失败
            ToastUtils.show("支付失败")
        }
    }

    // Routes system back through controlBack so it matches the close icon.
    override fun onBackPressed() {
        controlBack()
    }

    // Returns RESULT_OK even though unpaid, so callers must read paySuccess rather than the result
    // code.
    private fun setIntentFailed() {
        val intent = Intent()
        intent.putExtra("paySuccess", false)
        setResult(RESULT_OK, intent)
        finish()
    }

    // Non-enterprise payments just finish with no result set, so the caller sees the default
    // RESULT_CANCELED.
    private fun controlBack() {
        if (getIntent().getBooleanExtra("isOnlyEnterprisePay", false)) //只支付不开单
        {
            if (getIntent().getBooleanExtra("showBackTip", false))
                showTipDialog()
            else
                setIntentFailed()
        }
        else
        {
            finish()
        }

    }

    // Positive keeps the screen and polling running; negative exits through setIntentFailed.
    private fun showTipDialog() {
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("单据已转为预售单，对应库存已锁定，您可稍后继续收款或撤销订单。\n" +
"是否确定退出？")
                .positiveText("继续支付")
                .negativeText("确定退出")
                .onPositive { dialog, _ -> dialog.dismiss() }
                .onNegative { _, _ -> setIntentFailed() }
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.dispose()
    }

    companion object {
        /**
         * Each argument travels as an extra read back above; the result returns under
         * REQUEST_CODE_FOR_SCAN_CODE_PAY.
         */
        fun start(context: Activity, codeUrl: String, payId: String?, sellId: String?, totalAmount: String?, orderType: Int, isOnlyEnterprisePay: Boolean, showBackTip: Boolean) {
            val intent = Intent(context, PayCodeActivity::class.java)
            intent.putExtra("codeUrl", codeUrl)
            intent.putExtra("payId", payId)
            intent.putExtra("sellId", sellId)
            intent.putExtra("totalAmount", totalAmount)
            intent.putExtra("orderType", orderType)
            intent.putExtra("isOnlyEnterprisePay", isOnlyEnterprisePay)
            intent.putExtra("showBackTip", showBackTip)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_SCAN_CODE_PAY)
        }
    }
}
