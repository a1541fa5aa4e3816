/*
 * Runs the SMS-code login screen: the user requests a code, enters it, and signs in with phone and
 * code. The code request starts a 60-second countdown that blocks repeat sends. A successful login
 * wipes stored preferences and then branches on the companies in the returned UserInfo. Users with
 * several companies pick one, and users with none see the first company invitation message. Both
 * routes reach changeCompany, the second step, which replaces mUser and calls loginAuto. loginAuto
 * checks for a shop, then checkPermissions writes the session into SpUtils and opens the main
 * screen or a password-change prompt.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.MessageDealParams
import cn.solsarex.android.saas.sales_only.entity.MessageEntity
import cn.solsarex.android.saas.sales_only.entity.TextViewClickEntity
import cn.solsarex.android.saas.sales_only.entity.UserInfo
import cn.solsarex.android.saas.sales_only.service.MessageService
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.ui.module.my.UserPasswordChangeActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.EnterpriseSelectDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.LoginPrivateAgreeDialog
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.TextCustomClick

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login_sms.*
import kotlinx.android.synthetic.main.view_toolbar_login.view.*

class LoginSmsActivity : ToolbarActivity() {

    // Kept so showCompanyInviteDialog can return early while an earlier invitation dialog is still
    // showing.
    private var companyInviteDialog: CommonConfirmDialog? = null
    // Countdown length in seconds; the label value is mTime minus the interval tick count.
    private val mTime = 60
    // Set true only when a code send succeeds, and false when the countdown ends or the send
    // fails; tv_get_code clicks do nothing while it is true.
    private var mIsCountDown = false //验证码已发送
    // Handle to the running countdown, disposed before a new one starts and when the countdown
    // reaches zero.
    private var mTimer: Disposable? = null
    // Latest login result: set by attemptLogin, replaced by changeCompany, and read by
    // loginSuccess, loginAuto, showEnterpriseSelectDialog and checkPermissions.
    private var mUser: UserInfo? = null

    companion object {

        fun start(context: Context) {
            val starter = Intent(context, LoginSmsActivity::class.java)
            context.startActivity(starter)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sms)
        initToolBarView()
        setAgreementClick()
        // Prefills the number from sp_phone, which the password-login link below and
        // checkPermissions both write.
        if (!SpUtils.getString("sp_phone").isNullOrEmpty()) {
            et_phone.setText(SpUtils.getString("sp_phone"))
        }
        tv_login_psd.setOnClickListener {
            // Saves the typed number under the same key onCreate reads, before switching to
            // LoginActivity.
            SpUtils.put("sp_phone", et_phone.text.toString())
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
        tv_get_code.setOnClickListener {
            val phone = et_phone.text
            if (phone.isNullOrEmpty()) {
                ToastUtils.show("请输入手机号码")
                return@setOnClickListener
            }
            // Only the character count is checked, so a 10-character entry is rejected here but
            // any 11 characters pass on.
            if (phone.length != 11) {
                ToastUtils.show("手机号格式不对")
                return@setOnClickListener
            }
            // Checked after the format checks, so a bad number still gets its toast during a
            // countdown.
            if (mIsCountDown) return@setOnClickListener
            getLoginRegCode()
        }
        btn_sign_in.setOnClickListener {
            checkAgreement()
        }
    }

    private fun initToolBarView() {
        val view = LayoutInflater.from(this).inflate(R.layout.view_toolbar_login, null)
        view.iv_right.visibility = View.GONE
        // The inflated toolbar is built with a null parent and handed to the base class container.
        setToolbarContainer(view, false)
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
    }

    private fun setAgreementClick() {
        val agreementClickList = ArrayList<TextViewClickEntity>()
        agreementClickList.add(TextViewClickEntity("登录即代表你同意", false, -1))
        agreementClickList.add(TextViewClickEntity("《用户协议》", true, 0))
        agreementClickList.add(TextViewClickEntity("《隐私政策》", true, 1))
        // The segments go to tv_agreement in order; only the two bracketed ones carry true, with
        // indices 0 and 1.
        tv_agreement.setTextView(agreementClickList)
    }

    //获取短信验证码
    private fun getLoginRegCode() {
        // Tied to bindUntilDestroy, so the request is dropped if the activity is destroyed first;
        // the countdown itself is not.
        UserService.loginRegCode(et_phone.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {

                    override fun onSucceed(t: Any?) {
                        mIsCountDown = true
                        tv_get_code.setTextColor(ContextCompat.getColor(this@LoginSmsActivity, R.color.color_88))
                        // Interval ticks start at 0 after a 1 s delay, so the label shows 60, 59 …
                        // 1 and on the 60th tick (resetTime 0) the timer stops itself and the
                        // button is restored. The subscription is not tied to bindUntilDestroy, so
                        // only this branch or a later successful send disposes it.
                        mTimer?.dispose()
                        mTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { timer ->
                                    val resetTime = mTime - timer
                                    if (resetTime > 0) {
                                        tv_get_code.text = "${resetTime}秒后重新获取"
                                    } else {
                                        mIsCountDown = false
                                        // Disposing inside its own subscriber stops further ticks,
                                        // so the else branch runs once.
                                        mTimer?.dispose()
                                        tv_get_code.setTextColor(ContextCompat.getColor(this@LoginSmsActivity, R.color.color_4876e3))
                                        tv_get_code.text = "获取验证码"
                                    }
                                }
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        // Clearing the flag lets the user tap again to retry the send.
                        mIsCountDown = false
                    }
                })

    }

    //校验协议和登录
    private fun checkAgreement() {
        // Empty phone or code fields are rejected before any agreement dialog appears.
        if (!checkData()) return
        if (!cb_agreement.isChecked) {
            // Confirming this dialog goes straight to attemptLogin without ticking cb_agreement,
            // so the dialog returns on the next attempt.
            val dialog = LoginPrivateAgreeDialog.newInstance()
            dialog.setOnClickListener(object : LoginPrivateAgreeDialog.OnClickListener {
                override fun onConfirm() {
                    dialog.dismiss()
                    attemptLogin()
                }
            })
            dialog.show(supportFragmentManager, "loginPrivateAgreeDialog")
        } else {
            attemptLogin()
        }
    }

    //登录两步流程第一步
    private fun attemptLogin() {
        // First login step: phone and SMS code are sent, with two null arguments and the literal
        // "1" between them.
        UserService.login(et_phone.text.toString(), null, null, "1", et_sms_code.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun showProgressDialog(): Context {
                        return activity
                    }

                    override fun onSucceed(t: UserInfo?) {
                        mUser = t
                        loginSuccess()
                    }
                })
    }

    private fun loginSuccess() {
        // Everything in SpUtils is wiped before branching, so the no-company path below writes
        // only sp_auth back, and the full session is restored only in checkPermissions.
        clearData()

        mUser?.let {
            // Branch order matters: more than one company opens the selector. Company id "0" with
            // a null or empty list fetches an invitation. Anything else goes to loginAuto, e.g. a
            // single-entry list or a non-zero company id with no list.
            if (it.company_list != null && it.company_list?.size!! > 1) {
                showEnterpriseSelectDialog()
            } else if (it.company_id == "0" && (it.company_list == null || it.company_list!!.isEmpty())) {
                SpUtils.put("sp_auth", it.auth)
                //申请消息
                getApplyInviteMessage()
            } else {
                loginAuto()
            }
        }

    }

    private fun loginAuto() {
        // A blank or "0" shop id stops the flow with a toast, so no session data is stored and no
        // screen opens.
        if (StringUtils.isBlank(mUser?.shop_id) || "0" == mUser?.shop_id) {
            ToastUtils.show("当前账户没有绑定门店")
        } else {
            checkPermissions()
        }
    }

    //获取公司邀请消息
    private fun getApplyInviteMessage() {
        MessageService.getApplyInviteMessage("2")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<MessageEntity>>() {
                    override fun onSucceed(t: ListData<MessageEntity>?) {
                        t?.let {
                            // A null list shows nothing at all, while an empty one shows the
                            // no-company toast.
                            it.list?.let {
                                if (it.isNotEmpty()) {
                                    // Only the first message is offered, even if the list holds
                                    // several.
                                    showCompanyInviteDialog(it[0].message_id, it[0].title)
                                } else {
                                    ToastUtils.show("当前账户没有绑定公司")
                                }
                            }
                        }
                    }
                })
    }


    private fun showCompanyInviteDialog(message_id: String?, title: String?) {
        // Prevents stacking a second invitation dialog if the message request returns more than
        // once.
        if (companyInviteDialog != null && companyInviteDialog!!.dialog != null && companyInviteDialog!!.dialog!!.isShowing) {
            return
        }
        companyInviteDialog = CommonConfirmDialog.newInstance(null, title, true, Gravity.CENTER, "同意邀请", "拒绝")
        // Not cancelable, so the user must tap one of the two buttons to leave it.
        companyInviteDialog?.isCancelable = false
        companyInviteDialog?.setOnClickListener(object : CommonConfirmDialog.OnClickListener {

            override fun onConfirm() {
                // The dialog is dismissed even when a fast double click skips the request; the
                // cancel path below does not dismiss it here.
                if (!ClickUtils.isFastDoubleClick()) {
                    dealMessage(message_id, "1")
                }
                companyInviteDialog?.dismiss()
            }
        })
        companyInviteDialog?.setOnCancelClickListener(object : CommonConfirmDialog.OnCancelClickListener {
            override fun onCancel() {
                if (!ClickUtils.isFastDoubleClick()) {
                    dealMessage(message_id, "2")
                }
            }
        })
        companyInviteDialog?.show(supportFragmentManager, "companyInviteDialog")

    }

    //处理公司邀请消息
    private fun dealMessage(message_id: String?, status: String) {
        val params = MessageDealParams()
        params.message_id = message_id
        params.status = status
        // Unlike the other requests, this one is not bound with bindUntilDestroy.
        MessageService.dealMessage(params)
                .compose(ResponseTransformer.transform())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun showProgressDialog(): Context {
                        return this@LoginSmsActivity
                    }

                    override fun onSucceed(response: UserInfo?) {
                        // Only the "1" path continues the login: a non-empty company_id in the
                        // response goes into changeCompany, the same step the enterprise selector
                        // uses.
                        if (status == "0") {
                            SpUtils.put("sp_auth", "")
                        } else if (status == "1") {
                            if (!response?.company_id.isNullOrEmpty()) {
                                response?.company_id?.let {
                                    changeCompany(it)
                                }
                            }

                        }

                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        // The consumer ignores the granted flag, so saving and navigation happen whether or not
        // READ_PHONE_STATE was granted.
        RxPermissions(this)
                .request(permission.READ_PHONE_STATE)
                .subscribe(Consumer {
                    // Rewrites the session after clearData wiped it; each key comes from mUser,
                    // which is the changeCompany result when that step ran.
                    SpUtils.put("sp_base_url", SaasSalesApp.BASE_URL)
                    SpUtils.put("sp_auth", mUser?.auth)
                    SpUtils.put("sp_is_change_password", mUser?.is_change_password)
                    SpUtils.put("sp_phone", mUser?.phone)
                    SpUtils.put("sp_user_id", mUser?.user_id)
                    SpUtils.put("sp_company_id", mUser?.company_id)
                    SpUtils.put("sp_company_name", mUser?.company_name)
                    SpUtils.put("sp_user_name", mUser?.name)
                    SpUtils.put("sp_shop_id", mUser?.shop_id)
                    SpUtils.put("sp_shop_name", mUser?.shop_name)
                    SpUtils.put("sp_company_face", mUser?.company_face)
                    SpUtils.put("sp_private_agree", true)
                    SpUtils.put("sp_owner_sell_id", mUser?.owner_id)
                    // Any value other than "0", null included, opens MainActivity and finishes.
                    // "0" shows dialog_change_pwd instead; its OK opens UserPasswordChangeActivity
                    // and this activity stays open.
                    if("0" != mUser?.is_change_password) {
                        val intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        val dialog = AlertDialog.Builder(this).create()
                        val view = layoutInflater.inflate(R.layout.dialog_change_pwd, null)
                        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
                        val tvOk = view.findViewById<TextView>(R.id.tvOk)
                        tvCancel.setOnClickListener {
                            dialog.dismiss()
                        }
                        tvOk.setOnClickListener {
                            dialog.dismiss()
                            val intent = Intent(this, UserPasswordChangeActivity::class.java)
                            startActivity(intent)
                        }
                        dialog.setView(view)
                        dialog.show()
                    }

                    // Runs in both branches, after the preferences above have been written.
                    SaasSalesApp.postInitApplication()
                })
    }

    private fun clearData() {
        // Clears every stored key, including sp_phone and sp_private_agree.
        SpUtils.clear()
    }

    private fun showEnterpriseSelectDialog() {
        // The string the selector hands back is used directly as the company id for changeCompany.
        val dialog = EnterpriseSelectDialog.newInstance(mUser?.company_list)
        dialog.setRightListener(object : EnterpriseSelectDialog.RightListener {
            override fun onClick(textContent: String) {
                changeCompany(textContent)
            }

        })
        dialog.show(supportFragmentManager, "enterpriseSelectDialog")
    }


    //登录两步流程第二步
    private fun changeCompany(company_id: String) {
        // Second login step: the chosen company id is sent with the phone from the field, not with
        // the stored number.
        UserService.changeCompany(company_id, et_phone.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {

                    override fun onSucceed(loginData: UserInfo?) {
                        // A null response leaves mUser unchanged and stops the flow silently.
                        loginData?.let {
                            mUser = loginData
                            loginAuto()
                        }
                    }
                })
    }

    private fun checkData(): Boolean {
        // The phone is checked before the code, so only the first blank field's message appears.
        if (StringUtils.isBlank(et_phone, "请输入手机号码", true)) {
            return false
        }
        return !StringUtils.isBlank(et_sms_code, "请输入短信验证码", true)
    }
}
