/*
 * Signs a user in by phone and password and routes them to a company and shop before saving the
 * session. Sign-in checks the fields and the agreement, then attemptLogin stores the answer in
 * mUser and takes one of three paths: several companies lead to EnterpriseSelectDialog and
 * changeCompany; company_id "0" with no list leads to getApplyInviteMessage,
 * showCompanyInviteDialog and dealMessage; anything else goes straight to loginAuto. Every path
 * that reaches a company ends in loginAuto, which refuses accounts without a shop and otherwise
 * calls saveSession. mUser is the only state shared between these steps.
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
import cn.solsarex.android.saas.sales_only.util.AesEncryptionUtil
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.view_toolbar_login.view.*

/**
 * 密码登录: phone and password, then (as in LoginSmsActivity) the company choice, a waiting
 * company invitation, the shop check, the stored session and the forced password change.
 */
class LoginActivity : ToolbarActivity() {

    // Kept so that showCompanyInviteDialog can see whether an invitation dialog is already up.
    private var companyInviteDialog: CommonConfirmDialog? = null
    // The latest user answer: set by attemptLogin, replaced by changeCompany, read by loginAuto
    // and saveSession, and null until a login succeeds.
    private var mUser: UserInfo? = null

    companion object {

        /** The session is no longer valid: login opens as a new task and tells why. */
        fun startForInvalid(context: Context, msg: String?) {
            val intent = Intent(context, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK drops every screen of the old session from the back stack,
            // and NEW_TASK also lets a non-activity context start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("msg", msg)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Inflated without a parent and handed to setToolbarContainer as this screen's toolbar,
        // with the right icon hidden.
        val view = LayoutInflater.from(this).inflate(R.layout.view_toolbar_login, null)
        view.iv_right.visibility = View.GONE
        setToolbarContainer(view, false)
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        // Plain text pieces use type -1; the two clickable pieces are told apart by types 0 and 1
        // when tapped.
        val agreementClickList = ArrayList<TextViewClickEntity>()
        agreementClickList.add(TextViewClickEntity("登录即代表你同意", false, -1))
        agreementClickList.add(TextViewClickEntity("《用户协议》", true, 0))
        agreementClickList.add(TextViewClickEntity("《隐私政策》", true, 1))
        tv_agreement.setTextView(agreementClickList)

        // Prefills the last phone stored under sp_phone, the same key the switch to SMS login
        // writes.
        et_phone.setText(SpUtils.getString("sp_phone"))
        // A missing or empty msg shows nothing; startForInvalid is the shown caller that passes
        // one.
        intent.getStringExtra("msg")?.let {
            if (it.isNotEmpty()) AlertDialog.Builder(this).setMessage(it).setPositiveButton("确定", null).show()
        }
        tv_login_sms.setOnClickListener {
            // Saves the typed phone before leaving, and finish closes this screen so the two login
            // screens do not stack.
            SpUtils.put("sp_phone", et_phone.text.toString())
            LoginSmsActivity.start(this)
            finish()
        }
        tv_forget_psd.setOnClickListener {
            LoginForgetPsdActivity.startActivity(this)
        }
        btn_sign_in.setOnClickListener {
            // Either blank field ends the click before the agreement check or any request.
            if (StringUtils.isBlank(et_phone, "请输入手机号码", true) || StringUtils.isBlank(et_password, "请输入密码", true)) {
                return@setOnClickListener
            }
            // With the box unchecked the login waits for the agreement dialog; confirming there
            // logs in without ticking the box.
            if (!cb_agreement.isChecked) {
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
    }

    //登录两步流程第一步
    private fun attemptLogin() {
        // The password leaves the device only as the output of AesEncryptionUtil.encrypt; the
        // phone is sent as typed.
        UserService.login(et_phone.text.toString(), AesEncryptionUtil.encrypt(et_password.text.toString()))
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    // Supplies this activity to HttpObserver's showProgressDialog here and in
                    // dealMessage; changeCompany's observer does not override it.
                    override fun showProgressDialog(): Context = activity

                    override fun onSucceed(t: UserInfo?) {
                        // A null answer ends the callback before anything is stored or cleared.
                        mUser = t ?: return
                        // Called once per successful login, before the branch below, so whatever
                        // it clears is gone before sp_auth or saveSession write again.
                        SpUtils.clear()
                        val user = t
                        // Example: three companies open the picker and the chosen id goes to
                        // changeCompany, while a list of one company skips the picker and reaches
                        // loginAuto.
                        if (user.company_list != null && user.company_list!!.size > 1) {
                            val dialog = EnterpriseSelectDialog.newInstance(user.company_list)
                            dialog.setRightListener(object : EnterpriseSelectDialog.RightListener {
                                override fun onClick(companyId: String) {
                                    changeCompany(companyId)
                                }
                            })
                            dialog.show(supportFragmentManager, "enterpriseSelectDialog")
                        } else if (user.company_id == "0" && user.company_list.isNullOrEmpty()) {
                            // Only the token is stored on this path, after the clear above; the
                            // rest of the session waits for saveSession after an accepted
                            // invitation.
                            SpUtils.put("sp_auth", user.auth)
                            getApplyInviteMessage()
                        } else {
                            // Uses the first answer as it stands, with no company switch.
                            loginAuto()
                        }
                    }
                })
    }

    //登录两步流程第二步
    private fun changeCompany(companyId: String) {
        // Sends the chosen company id with the typed phone; the answer replaces mUser, so
        // loginAuto checks the shop of that company, not of the first login. A null answer stops
        // the flow silently.
        UserService.changeCompany(companyId, et_phone.text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun onSucceed(t: UserInfo?) {
                        t?.let {
                            mUser = it
                            loginAuto()
                        }
                    }
                })
    }

    private fun loginAuto() {
        // A blank or "0" shop_id stops the login with a toast and stores nothing; any other id
        // saves the session.
        if (StringUtils.isBlank(mUser?.shop_id) || "0" == mUser?.shop_id) {
            ToastUtils.show("当前账户没有绑定门店")
        } else {
            saveSession()
        }
    }

    //获取公司邀请消息
    private fun getApplyInviteMessage() {
        // Asks with the argument "2" and uses only the first message; an empty list ends in a
        // toast, a null answer or list in nothing.
        MessageService.getApplyInviteMessage("2")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<MessageEntity>>() {
                    override fun onSucceed(t: ListData<MessageEntity>?) {
                        val list = t?.list ?: return
                        if (list.isNotEmpty()) {
                            showCompanyInviteDialog(list[0].message_id, list[0].title)
                        } else {
                            ToastUtils.show("当前账户没有绑定公司")
                        }
                    }
                })
    }

    private fun showCompanyInviteDialog(messageId: String?, title: String?) {
        // A call while the dialog is showing is ignored, so repeated answers cannot stack dialogs.
        if (companyInviteDialog?.dialog?.isShowing == true) return
        companyInviteDialog = CommonConfirmDialog.newInstance(null, title, true, Gravity.CENTER, "同意邀请", "拒绝")
        // Not cancelable, so back or an outside tap does not close it; the user must accept or
        // refuse.
        companyInviteDialog?.isCancelable = false
        companyInviteDialog?.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                // A fast second tap skips the request, but the dialog is dismissed either way.
                if (!ClickUtils.isFastDoubleClick()) {
                    dealMessage(messageId, "1")
                }
                companyInviteDialog?.dismiss()
            }
        })
        companyInviteDialog?.setOnCancelClickListener(object : CommonConfirmDialog.OnCancelClickListener {
            override fun onCancel() {
                if (!ClickUtils.isFastDoubleClick()) {
                    // A refusal sends status "2", which dealMessage never follows with
                    // changeCompany.
                    dealMessage(messageId, "2")
                }
            }
        })
        companyInviteDialog?.show(supportFragmentManager, "companyInviteDialog")
    }

    //处理公司邀请消息: only an accepted invitation ("1") continues into the inviting company
    private fun dealMessage(messageId: String?, status: String) {
        // The message id and the button's status ("1" from accept, "2" from refuse) form the
        // request body.
        val params = MessageDealParams()
        params.message_id = messageId
        params.status = status
        MessageService.dealMessage(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun showProgressDialog(): Context = activity

                    override fun onSucceed(t: UserInfo?) {
                        // A refusal, or an answer with null or empty company_id, ends the flow
                        // here without a toast.
                        if (status == "1" && !t?.company_id.isNullOrEmpty()) {
                            changeCompany(t!!.company_id!!)
                        }
                    }
                })
    }

    /** Stores the session where SplashActivity and HttpUtils read it, then opens the home screen or the forced password change. */
    @SuppressLint("CheckResult")
    private fun saveSession() {
        // The session is written inside the callback whatever the permission result, because the
        // granted flag is never read; CheckResult is suppressed because the returned Disposable is
        // dropped.
        RxPermissions(this)
                .request(permission.READ_PHONE_STATE)
                .subscribe(Consumer {
                    // Writes base URL, token and the user, company and shop fields;
                    // sp_private_agree becomes true on every saved login, whether or not the box
                    // was ticked.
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
                    // Example: is_change_password "0" shows the change-password dialog and keeps
                    // this screen open, while "1", any other value or null opens MainActivity and
                    // finishes this screen.
                    if ("0" != mUser?.is_change_password) {
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    } else {
                        // Cancel only closes the dialog, leaving the user here with the session
                        // already stored; OK opens UserPasswordChangeActivity.
                        val dialog = AlertDialog.Builder(this).create()
                        val view = layoutInflater.inflate(R.layout.dialog_change_pwd, null)
                        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                        view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                            dialog.dismiss()
                            startActivity(Intent(this, UserPasswordChangeActivity::class.java))
                        }
                        dialog.setView(view)
                        dialog.show()
                    }
                    // Runs on both branches, after the session values are stored and the next
                    // screen or dialog has been started.
                    SaasSalesApp.postInitApplication()
                })
    }
}
