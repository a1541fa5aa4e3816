/*
 * Runs a two-step phone-number change for one customer: step 0 verifies an SMS code sent to the
 * current number, and step 1 submits a new number with its own SMS code. The `step` field and
 * `changeStep` decide which set of views is shown and what the back button does. The check in step
 * 0 returns a `key` that the step-1 request needs, so the two requests must run in that order.
 * Each send-code button starts its own 60-second countdown timer, and both timers are disposed in
 * `onDestroy`.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.SendMsgData
import cn.solsarex.android.saas.sales_only.entity.recharges.CertAddressBean
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.VoucherCenterActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ConfirmCommonDialog
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Needs a `Customer` passed under "intent_object_data" (see `start`); without it, `customer` stays
 * null and both requests send a null `custom_id`.
 */
class CustomerModifyPhoneActivity : BaseActivity() {

    /**
     * Read from the intent extra in `onCreate`; it supplies the old phone shown on screen and the
     * id sent with both change requests.
     */
    var customer: Customer? = null
    /**
     * Countdown subscriptions for the old and new send-code buttons; each is replaced when a new
     * countdown starts and disposed in `onDestroy`.
     */
    private var oldMsgTimer: Disposable? = null
    private var newMsgTimer: Disposable? = null
    /**
     * 0 shows the old-phone verification views, and any other value shows the new-phone views;
     * only `changeStep` should write it, so the visibility and the back button stay in sync.
     */
    private var step: Int = 0
    /**
     * Set from the step-0 check response and sent with the step-1 request; it stays null until the
     * step-0 check succeeds.
     */
    var key: String? = null

    companion object {

        /**
         * The extra is added only when `customer` is non-null, so a null argument opens the screen
         * with no customer.
         */
        fun start(activity: Activity, customer: Customer?) {
            val intent = Intent(activity, CustomerModifyPhoneActivity::class.java)
            customer?.let { intent.putExtra("intent_object_data", it) }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_modify_phone)

        // Push the top buttons below the status bar
        (findViewById<ImageView>(R.id.iv_back).layoutParams as? ConstraintLayout.LayoutParams)
            ?.setMargins(0, UiUtils.getStatusBarHeight(), 0, 0)
        (findViewById<ImageView>(R.id.iv_close).layoutParams as? ConstraintLayout.LayoutParams)
            ?.setMargins(0, UiUtils.getStatusBarHeight(), 0, 0)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // The back button in step 1 returns to step 0 instead of closing; the close icon always
        // finishes.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if (step == 0) {
                finish()
            } else {
                changeStep(0)
            }
        }

        // Requests a code for the number shown in `tv_old_phone`, and starts the countdown only
        // after the request succeeds, so a failed send leaves the button clickable.
        findViewById<RoundTextView>(R.id.tv_send_old_msg).setOnClickListener {
            UserService.sendMsg(findViewById<TextView>(R.id.tv_old_phone).text.toString(), "1")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        getOldMsg()
                    }
                })
        }

        findViewById<RoundTextView>(R.id.tv_send_new_msg).setOnClickListener {
            // Only checks for emptiness; the number's format is not checked here.
            if (findViewById<EditText>(R.id.et_new_phone).text.isNullOrEmpty()) {
                ToastUtils.show("请输入新的手机号码")
                return@setOnClickListener
            }
            UserService.sendMsg(findViewById<EditText>(R.id.et_new_phone).text.toString(), "1")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        getNewMsg()
                    }
                })
        }

        // Step 0 confirm: sends the typed old-phone code for this customer, and on success stores
        // the returned key and moves to step 1.
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            if (findViewById<EditText>(R.id.et_old_phone_msg).text.isNullOrEmpty()) {
                ToastUtils.show("请输入短信验证码")
                return@setOnClickListener
            }
            CustomerService.changeCustomPhoneCheck(customer?.custom_id, findViewById<EditText>(R.id.et_old_phone_msg).text.toString())
                .compose(ResponseTransformer.transform<SendMsgData>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SendMsgData>() {
                    override fun onSucceed(data: SendMsgData?) {
                        key = data?.key
                        changeStep(1)
                    }
                })

        }

        // Step 1 submit: both the new number and its code must be non-empty before the request is
        // sent together with `key` from step 0.
        findViewById<RoundTextView>(R.id.tv_auth).setOnClickListener {
            if (findViewById<EditText>(R.id.et_new_phone).text.isNullOrEmpty()) {
                ToastUtils.show("请输入电话号码")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_new_phone_msg).text.isNullOrEmpty()) {
                ToastUtils.show("请短信验证码")
                return@setOnClickListener
            }
            // The customer id is put into the redirect URL as text, so a missing customer puts
            // "null" into it.
            val redirectURL = "zhimadimaishou://activity:8800/EditOrAddCustomer?id=${customer?.custom_id}"
            CustomerService.changeCustomPhone(customer?.custom_id, findViewById<EditText>(R.id.et_new_phone).text.toString(), findViewById<EditText>(R.id.et_new_phone_msg).text.toString(), key, redirectURL)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CertAddressBean>() {
                    // On success, the returned URL is opened with an ACTION_VIEW intent, such as a
                    // browser, and this screen finishes, so returning does not land back on step
                    // 1.
                    override fun onSucceed(data: CertAddressBean?) {
                        val intent = Intent()
                        val content_url = Uri.parse(data?.url)
                        intent.action = "android.intent.action.VIEW"
                        intent.data = content_url
                        startActivity(intent)
                        finish()


                    }

                    // Only a failure whose code is 116 leads to an action here (the buy-package
                    // dialog); every other code gets no extra handling in this override.
                    override fun onFailed(error: Throwable?, errMsg: String?) {
                        when (code) {
                            116 -> {
                                showBuyPackageDialog()
                            }
                        }
                    }
                })
        }

        (intent.getSerializableExtra("intent_object_data") as? Customer)?.apply {
            customer = this
        }

        // Runs after `customer` is read so the screen always opens on step 0, whatever state the
        // layout starts in.
        changeStep(0)
        findViewById<TextView>(R.id.tv_old_phone).text = customer?.phone
    }

    /**
     * Disposes any running countdown first, so repeated successful sends do not stack timers that
     * write to the same button.
     */
    private fun getOldMsg() {
        oldMsgTimer?.dispose()
        // `interval(0, 1s)` emits 0 at once, so the label shows "60s…" right away and then counts
        // down to 1; the tick with value 60 makes `60 - 60 > 0` false, which re-enables the button
        // and restores its label.
        oldMsgTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    if (60 - aLong!! > 0) {
                        findViewById<RoundTextView>(R.id.tv_send_old_msg).isClickable = false
                        findViewById<RoundTextView>(R.id.tv_send_old_msg).text = "${60 - aLong}s后重新获取"
                    } else {
                        // Disposing from inside the subscriber stops further ticks; without it,
                        // later ticks (61, 62…) would keep resetting the label every second.
                        oldMsgTimer?.dispose()
                        findViewById<RoundTextView>(R.id.tv_send_old_msg).isClickable = true
                        findViewById<RoundTextView>(R.id.tv_send_old_msg).text = "发送短信验证码"
                    }
                }
            })
    }

    /**
     * Same countdown as `getOldMsg` but for the new-phone button, with its own timer field, so the
     * two countdowns run independently.
     */
    private fun getNewMsg() {
        newMsgTimer?.dispose()
        newMsgTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    if (60 - aLong!! > 0) {
                        findViewById<RoundTextView>(R.id.tv_send_new_msg).isClickable = false
                        findViewById<RoundTextView>(R.id.tv_send_new_msg).text = "${60 - aLong}s后重新获取"
                    } else {
                        newMsgTimer?.dispose()
                        findViewById<RoundTextView>(R.id.tv_send_new_msg).isClickable = true
                        findViewById<RoundTextView>(R.id.tv_send_new_msg).text = "发送短信验证码"
                    }
                }
            })
    }

    /**
     * The dialog's right button only opens `VoucherCenterActivity`; this screen stays open behind
     * it, so the user can retry the submit afterward.
     */
    private fun showBuyPackageDialog() {
        val dialog = ConfirmCommonDialog.newInstance(8, null)
        dialog.setRightListener(object : ConfirmCommonDialog.RightListener {
            override fun onClick() {
                startActivity(Intent(this@CustomerModifyPhoneActivity, VoucherCenterActivity::class.java))
            }
        })
        dialog.show(supportFragmentManager, "BuyPackageDialog")
    }

    /**
     * Switches between the two view groups by setting one flag: each step-0 view becomes VISIBLE
     * while each step-1 view becomes GONE, and the reverse. Typed text and running timers are not
     * cleared when switching.
     */
    internal fun changeStep(step: Int) {
        this.step = step
        val isStep0 = this.step == 0
        findViewById<TextView>(R.id.tv_safe_desc1).visibility = if (isStep0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_safe_desc2).visibility = if (isStep0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_old_phone).visibility = if (isStep0) View.VISIBLE else View.GONE
        findViewById<EditText>(R.id.et_old_phone_msg).visibility = if (isStep0) View.VISIBLE else View.GONE
        findViewById<RoundTextView>(R.id.tv_send_old_msg).visibility = if (isStep0) View.VISIBLE else View.GONE
        findViewById<RoundTextView>(R.id.tv_confirm).visibility = if (isStep0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.line1).visibility = if (isStep0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.line2).visibility = if (isStep0) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tv_new_desc1).visibility = if (isStep0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_new_desc2).visibility = if (isStep0) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.et_new_phone).visibility = if (isStep0) View.GONE else View.VISIBLE
        findViewById<View>(R.id.line3).visibility = if (isStep0) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.et_new_phone_msg).visibility = if (isStep0) View.GONE else View.VISIBLE
        findViewById<RoundTextView>(R.id.tv_send_new_msg).visibility = if (isStep0) View.GONE else View.VISIBLE
        findViewById<View>(R.id.line4).visibility = if (isStep0) View.GONE else View.VISIBLE
        findViewById<RoundTextView>(R.id.tv_auth).visibility = if (isStep0) View.GONE else View.VISIBLE
    }


    /**
     * Disposes both countdowns before calling super; the intervals run on their own schedulers and
     * would otherwise keep firing after the views are gone.
     */
    override fun onDestroy() {
        oldMsgTimer?.dispose()
        newMsgTimer?.dispose()
        super.onDestroy()
    }
}
