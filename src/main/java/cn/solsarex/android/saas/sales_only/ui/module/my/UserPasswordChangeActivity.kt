/*
 * Lets a user change their password through three fields that share one TextWatcher. The watcher
 * keeps the eye icons, the confirm button background and the error state in step with the input.
 * Confirm proceeds only when isEnable and checkData both pass. It then encrypts the old and new
 * passwords with AesEncryptionUtil and sends them through UserService.updatePassword. On success
 * sp_auth and sp_company_id are overwritten with empty strings and the app restarts at
 * SplashActivity in a fresh task.
 */
package cn.solsarex.android.saas.sales_only.ui.module.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.ui.module.SplashActivity
import cn.solsarex.android.saas.sales_only.util.AesEncryptionUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.RegularUtils

import kotlinx.android.synthetic.main.activity_user_password_change.*

class UserPasswordChangeActivity : ToolbarActivity(), TextWatcher {

    // Only checkData sets this flag, and only onTextChanged clears it. The error styling is
    // therefore reset once, on the first keystroke after a failed check, not on every change.
    private var isError = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_password_change)
        setToolbarTitle("修改密码")
        initView()
    }

    private fun initView() {
        // All three fields use the same watcher, and onTextChanged ignores its arguments. Every
        // edit recomputes the whole screen state, whichever field changed.
        et_old_psd.addTextChangedListener(this)
        et_new_psd.addTextChangedListener(this)
        et_new_psd_again.addTextChangedListener(this)
        // The type argument only decides which icon showOrHide updates: 0 for the new-password
        // field, 1 for the repeat field.
        iv_new_psd_status.setOnClickListener { showOrHide(et_new_psd, 0) }
        iv_new_psd_again_status.setOnClickListener { showOrHide(et_new_psd_again, 1) }
        tv_confirm.setOnClickListener {
            // The button stays clickable while it shows the grey background, so the same emptiness
            // test is repeated here.
            if (!isEnable) return@setOnClickListener
            if (!checkData()) return@setOnClickListener
            // Only the old and new passwords are encrypted and sent. The repeat field is compared
            // locally in checkData.
            val oldPsd = AesEncryptionUtil.encrypt(et_old_psd.text.toString())
            val newPsd = AesEncryptionUtil.encrypt(et_new_psd.text.toString())
            UserService.updatePassword(oldPsd, newPsd)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<String>() {
                    // Supplies this screen's activity as the context for HttpObserver's progress
                    // dialog.
                    override fun showProgressDialog(): Context = activity
                    override fun onSucceed(t: String?) {
                        SpUtils.put("sp_auth", "")
                        SpUtils.put("sp_company_id", "")
                        val intent = Intent(activity, SplashActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                })

        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    // Each eye icon is visible only while its own field holds text. The old-password field has no
    // icon.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        iv_new_psd_status.visibility = if (et_new_psd.text.isNotEmpty()) View.VISIBLE else View.GONE
        iv_new_psd_again_status.visibility = if (et_new_psd_again.text.isNotEmpty()) View.VISIBLE else View.GONE
        tv_confirm.setBackgroundResource(if (isEnable) R.drawable.shape_rec_f40c0c_r4 else R.drawable.shape_rec_c2_r4)
        if (isError) {
            isError = false
            tv_error_msg.text = null
            ll_new_psd.setBackgroundResource(R.drawable.bg_white_line_bottom)
            ll_new_psd_again.setBackgroundResource(R.drawable.bg_white_line_bottom)
        }
    }

    private fun showOrHide(etPassword: EditText, type: Int) {
        val index = etPassword.selectionStart
        // Any input type other than 129 becomes 129 with the closed icon, and 129 becomes 145 with
        // the open icon. The first tap on a field therefore depends on its starting type.
        if (etPassword.inputType != 129) {
            etPassword.inputType = 129
            if (type == 0)
                iv_new_psd_status.setImageResource(R.mipmap.ic_psd_close)
            else
                iv_new_psd_again_status.setImageResource(R.mipmap.ic_psd_close)
        } else {
            etPassword.inputType = 145
            if (type == 0)
                iv_new_psd_status.setImageResource(R.mipmap.ic_psd_open)
            else
                iv_new_psd_again_status.setImageResource(R.mipmap.ic_psd_open)
        }
        etPassword.setSelection(index) //设置光标位置不变
    }

    // True only when all three fields are non-empty. TextUtils.isEmpty also treats null text as
    // empty.
    val isEnable: Boolean
        get() {
            return TextUtils.isEmpty(et_old_psd.text).not() && TextUtils.isEmpty(et_new_psd.text).not() && TextUtils.isEmpty(et_new_psd_again.text).not()
        }

    // Checks run in order, and the first failure sets the message and red outlines. For example,
    // "abc1234" (7 characters) fails the length rule even if the repeat field differs. "a1b2c3d4"
    // (8 characters) passes the length rule and moves on to RegularUtils. The length bounds are
    // inclusive, so 16 characters pass and 17 fail.
    fun checkData(): Boolean {
        val oldPsd = et_old_psd.text.toString()
        val newPsd = et_new_psd.text.toString()
        val length = newPsd.length
        if (length < 8 || length > 16) {
            isError = true
            ll_new_psd.setBackgroundResource(R.drawable.shape_rec_str_73_ec_r0)
            ll_new_psd_again.setBackgroundResource(R.drawable.shape_rec_str_73_ec_r0)
            tv_error_msg.text = "请输入8至16位的登录密码"
            return false
        }
        if (!RegularUtils.isLetterDigit(newPsd)) {
            isError = true
            ll_new_psd.setBackgroundResource(R.drawable.shape_rec_str_73_ec_r0)
            ll_new_psd_again.setBackgroundResource(R.drawable.shape_rec_str_73_ec_r0)
            tv_error_msg.text = "新密码必须包含数字和字母"
            return false
        }
        // The match is an exact, case-sensitive string comparison with the repeat field.
        if (newPsd != et_new_psd_again.text.toString()) {
            isError = true
            ll_new_psd.setBackgroundResource(R.drawable.shape_rec_str_73_ec_r0)
            ll_new_psd_again.setBackgroundResource(R.drawable.shape_rec_str_73_ec_r0)
            tv_error_msg.text = "新密码不一致，请重新输入"
            return false
        }
        return true
    }
}
