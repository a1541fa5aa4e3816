/*
 * A three-step password recovery screen: phone number entry, SMS code check, then a new password.
 * Each step's button sends a UserService request through ResponseTransformer and bindUntilDestroy;
 * only when it succeeds does the handler move the state field forward and call lighten() to
 * restyle the step tabs and show the matching panel. The token returned by the code check is kept
 * in a field and later sent with the AES-encrypted new password. Back presses walk state one step
 * backwards and only close the screen from the first step. A 60-second countdown keeps the resend
 * button disabled after each successful code send.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CheckResetCodeEntity
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.util.AesEncryptionUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.RegularUtils
import kotlinx.android.synthetic.main.activity_login_forget_psd.*

class LoginForgetPsdActivity : ToolbarActivity() {


    // Created once in initView and started from both code-sending success handlers.
    var mCountDownTimer: CountDownTimer? = null
    // The three step values compared in lighten() and onBackPressed(); state is only ever assigned
    // one of them.
    private val PHONE_STATE = 1
    val CODE_STATE = 2
    val RESET_STATE = 3
    var phoneNumber: String? = null//手机号
    var token: String? = null//token
    // Total countdown length in milliseconds before the resend button becomes usable again.
    private val waitTime: Long = 60000       //等待60s,时间单位为毫秒
    // Starts at the phone entry step and advances only inside network success handlers.
    var state = PHONE_STATE//1电话输入状态 2验证码输入状态 3重置密码状态

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_forget_psd)
        initView()
    }

    private fun initView() {
        setToolbarTitle("找回密码")

        //倒计时
        mCountDownTimer = object : CountDownTimer(waitTime, 10) {
            // When the countdown runs out, the resend button is enabled again and gets its normal
            // label back.
            override fun onFinish() {
                tv_login_forget_get_code_again.isEnabled = true//再次获取可点击
                tv_login_forget_get_code_again.text = "获取验证码"
            }

            // Ticks every 10 ms and rounds the remaining time to the nearest second, e.g. 45600 ms
            // gives 45 with a remainder of 600 > 500, so 46 is shown, while 45400 ms shows 45.
            override fun onTick(millisUntilFinished: Long) {
                tv_login_forget_get_code_again.isEnabled = false//再次获取不可点击
                var time = (millisUntilFinished / 1000).toInt()
                if (millisUntilFinished % 1000 > 500) {
                    time = time + 1
                }
                tv_login_forget_get_code_again.text = "等待" + time + "秒"       //剩余时间
                // The label is rebuilt as a SpannableString so only the number is colored red; it
                // starts at index 2, after the two-character prefix.
                val temp = tv_login_forget_get_code_again.text.toString()
                val ss = SpannableString(temp)
                val red = Color.rgb(244, 12, 12)
                val redSpan = ForegroundColorSpan(red)
                // Two-digit counts cover indices 2 to 4 (end exclusive) and single-digit counts
                // cover 2 to 3, e.g. "46" uses [2,4) and "9" uses [2,3).
                if (time > 9) {
                    ss.setSpan(redSpan, 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    ss.setSpan(redSpan, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                tv_login_forget_get_code_again.text = ss            //重新添加时间颜色
            }
        }

        tv_login_forget_get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only emptiness is checked here; any non-empty text is sent to the server as the
                // phone number.
                if (et_login_forget_account.text.isNullOrEmpty()) {
                    ToastUtils.show("请填写手机号！")
                    return
                }
                UserService.sendMsg(et_login_forget_account.text.toString())
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(t: Any?) {
                                // The number is stored only after the server accepts the send, and
                                // the step then moves to code entry with the countdown running.
                                phoneNumber = et_login_forget_account.text.toString()
                                state = CODE_STATE
                                lighten()
                                mCountDownTimer?.start()
                            }
                        })
            }
        })

        tv_login_forget_get_code_again.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Sends again with whatever the account field holds now, and on success follows
                // the same path as the first send.
                UserService.sendMsg(et_login_forget_account.text.toString())
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(t: Any?) {
                                phoneNumber = et_login_forget_account.text.toString()
                                state = CODE_STATE
                                lighten()
                                mCountDownTimer?.start()
                            }
                        })
            }
        })

        tv_login_forget_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The code is checked against the account field's current text, not the stored
                // phoneNumber.
                if (et_login_forget_code.text.isNullOrEmpty()) {
                    ToastUtils.show("请填写验证码！")
                    return
                }
                UserService.checkResetCode(et_login_forget_account.text.toString(), et_login_forget_code.text.toString())
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<CheckResetCodeEntity>() {
                            override fun onSucceed(t: CheckResetCodeEntity?) {
                                // The token may be null if the response has no entity; it is
                                // passed unchanged to resetPassword later.
                                token = t?.token
                                // The code field is cleared so that going back to this step shows
                                // it empty.
                                et_login_forget_code.setText("")
                                state = RESET_STATE
                                lighten()
                            }
                        })
            }
        })

        tv_login_forget_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Checks run in order: length 8 to 16 inclusive, then letter-and-digit content,
                // then matching confirmation. A 7-character password is rejected on length before
                // the content rule is tested.
                val l = et_login_forget_password.text.length
                if (l < 8 || l > 16) {
                    ToastUtils.show("请输入8至16位的登录密码")
                    return
                }
                if (!RegularUtils.isLetterDigit(et_login_forget_password.text.toString())) {
                    ToastUtils.show("新密码必须包含数字和字母")
                    return
                }
                if (et_login_forget_password.text.toString() != et_login_forget_password_confirm.text.toString()) {
                    ToastUtils.show("新密码不一致，请重新输入")
                    return
                }

                // The confirmation field is encrypted here, which equals the password field once
                // the check above has passed.
                UserService.resetPassword(token, AesEncryptionUtil.encrypt(et_login_forget_password_confirm.text.toString()))
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            // A successful reset just closes this screen.
                            override fun onSucceed(t: Any?) {
                                //重置成功
                                finish()
                            }
                        })
            }
        })
    }

    /**
     * 点亮进行到的Tab
     */
    fun lighten() {
        // Each branch sets three tab colors, two tab icons and exactly one visible panel. Tabs up
        // to and including the current step are red, so the phone tab is red in every state. An
        // unknown state changes nothing.
        if (state == PHONE_STATE) {
            tv_login_forget_phone.setTextColor(Color.rgb(240, 12, 12))
            tv_login_forget_code.setTextColor(Color.rgb(205, 205, 205))
            tv_login_forget_reset.setTextColor(Color.rgb(205, 205, 205))
            tv_login_forget_code.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_forget_psd_authentication, 0, 0)
            tv_login_forget_reset.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_forget_psd_info, 0, 0)
            ll_login_forget_phone.visibility = View.VISIBLE
            ll_login_forget_message.visibility = View.GONE
            ll_login_forget_reset.visibility = View.GONE
        } else if (state == CODE_STATE) {
            tv_login_forget_phone.setTextColor(Color.rgb(240, 12, 12))
            tv_login_forget_code.setTextColor(Color.rgb(240, 12, 12))
            tv_login_forget_reset.setTextColor(Color.rgb(205, 205, 205))
            tv_login_forget_code.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_forget_psd_authentication_press, 0, 0)
            tv_login_forget_reset.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_forget_psd_info, 0, 0)
            ll_login_forget_phone.visibility = View.GONE
            ll_login_forget_message.visibility = View.VISIBLE
            ll_login_forget_reset.visibility = View.GONE
        } else if (state == RESET_STATE) {
            tv_login_forget_phone.setTextColor(Color.rgb(240, 12, 12))
            tv_login_forget_code.setTextColor(Color.rgb(240, 12, 12))
            tv_login_forget_reset.setTextColor(Color.rgb(240, 12, 12))
            tv_login_forget_code.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_forget_psd_authentication_press, 0, 0)
            tv_login_forget_reset.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_forget_psd_info_press, 0, 0)
            ll_login_forget_phone.visibility = View.GONE
            ll_login_forget_message.visibility = View.GONE
            ll_login_forget_reset.visibility = View.VISIBLE
        }
    }

    // Back moves one step backwards instead of leaving, except on the first step.
    override fun onBackPressed() {
        if (state == PHONE_STATE) {
            finish()
        } else if (state == CODE_STATE) {
            state = PHONE_STATE//1:输入手机号  2:输入验证码 3：输入新密码
            lighten()
            // Going back from code entry clears the entered code; the countdown is left as it is.
            et_login_forget_code.setText("")
        } else if (state == RESET_STATE) {
            state = CODE_STATE//1:输入手机号  2:输入验证码 3：输入新密码
            lighten()
            // Going back from reset clears both password fields and sets the token to an empty
            // string, so a fresh code check has to supply a new one.
            et_login_forget_password.setText("")
            et_login_forget_password_confirm.setText("")
            token = ""
        } else {
            // Any state value outside the three steps closes the screen.
            finish()
        }
    }


    companion object {
        /**
         * Starts the screen with no extras, so every launch begins at the phone entry step.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, LoginForgetPsdActivity::class.java))
        }
    }

}
