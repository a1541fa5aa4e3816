/*
 * Shows the signed-in user's company and account details and lets the user unbind the account.
 * onLoad requests UserInfo through UserService and, on success, updateView copies its fields into
 * the layout's text views. onInit wires the cancellation text to a confirmation dialog whose
 * positive button calls setUserUnbind. Both requests are composed with ResponseTransformer and
 * bindUntilDestroy before subscribing. A successful unbind overwrites the sp_auth preference and
 * restarts at LoginActivity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.my

import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.UserInfo
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : ProgressActivity() {

    override fun onInit(savedInstanceState: Bundle?) {
        // The unbind request is sent only from the dialog's positive button, so dismissing or
        // cancelling the dialog leaves the account untouched.
        tv_cancellation.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("提醒")
                    .content("确定注销此账号")
                    .negativeText("取消")
                    .positiveText("确定")
                    .onPositive { _, _ ->
                        UserService.setUserUnbind()
                            .compose(ResponseTransformer.transform())
                            .compose(bindUntilDestroy())
                            .subscribe(object : HttpObserver<Any>() {
                                override fun onSucceed(t: Any?) {
                                    ToastUtils.show("解绑成功")
                                    // sp_auth is overwritten with an empty string before
                                    // LoginActivity starts. NEW_TASK together with CLEAR_TASK
                                    // drops this activity's task, so Back cannot return to this
                                    // screen.
                                    SpUtils.put("sp_auth", "")
                                    val intent = Intent(this@UserInfoActivity, LoginActivity::class.java)
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                }
                            })
                    }
                    .show()
        }
    }

    override fun getContentResId(): Int = R.layout.activity_user_info

    override fun getToolbarTitle(): CharSequence = "公司信息"

    override fun onLoad() {
        UserService.loadUserInfo()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<UserInfo>() {
                    // This observer hands the activity to HttpObserver as its IPageView; the
                    // unbind observer supplies none.
                    override fun showPageView(): IPageView = this@UserInfoActivity
                    // The !! throws if the observer receives a null UserInfo.
                    override fun onSucceed(t: UserInfo?) { updateView(t!!) }
                })
    }

    // Each field is assigned as received, with no formatting or fallback text.
    private fun updateView(user: UserInfo) {
        tv_company.text = user.company_name
        tv_company_tel.text = user.company_tel
        tv_company_address.text = user.company_address
        tv_username.text = user.name
        tv_user_tel.text = user.phone
        tv_shop_name.text = user.shop_name
        tv_user_role.text = user.role_name
    }
}
