/*
 * Adds app-wide reactions to API error codes on top of the common HttpObserver, whose own handling
 * runs first. Code 999 shows an update prompt on the calling activity. The other handled codes act
 * only while an activity is on top and that activity is not LoginActivity, so the login screen
 * never relaunches itself. Session-ending codes clear stored preferences and return the user to
 * login, while 155 and 180 open dialogs over CommonUtils.appCompatActivity.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import android.text.TextUtils

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.CommonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ExpirePromptDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.LimitUseDialog

import com.blankj.utilcode.util.ActivityUtils

abstract class HttpObserver<T> : cn.solsarex.android.common.http.flowable.HttpObserver<T>() {

    override fun onApiException(context: Context?, code: Int?, errMsg: String?, t: T?) {
        super.onApiException(context, code, errMsg, t)
        when (code) {
            // context must be a BaseActivity here, and a null context skips the prompt.
            999 -> context?.let {
                (it as BaseActivity).showUpdateTipDialog(errMsg)
            }
            else->{
                if (ActivityUtils.getTopActivity() != null && !TextUtils.isEmpty(ActivityUtils.getTopActivity().javaClass.name)&&ActivityUtils.getTopActivity().javaClass.name != LoginActivity::class.java.name) {
                    when (code) {
                        // Codes 103, 106, 188 and 189 all end the session the same way:
                        // TagAliasOperatorHelper.setDeleteAlias() is called, SpUtils is cleared,
                        // and LoginActivity opens with the server's message.
                        103 -> {
                            TagAliasOperatorHelper.setDeleteAlias()
                            SpUtils.clear()
                            LoginActivity.startForInvalid(UiUtils.getContext(), errMsg)
                        }
                        106 -> {
                            TagAliasOperatorHelper.setDeleteAlias()
                            SpUtils.clear()
                            LoginActivity.startForInvalid(UiUtils.getContext(), errMsg)
                        }
                        155 -> {
                            if (CommonUtils.appCompatActivity != null && !SaasSalesApp.isShowingExpirePromptDialog) {
                                // The app-wide flag is set before the dialog is shown, so later
                                // 155 responses do not stack more dialogs; nothing here clears it.
                                SaasSalesApp.isShowingExpirePromptDialog = true
                                ExpirePromptDialog(CommonUtils.appCompatActivity, 1) .show()
                            }
                        }
                        117 -> {
                            TagAliasOperatorHelper.setDeleteAlias()
                            SpUtils.clear()
                            // This is the same logout as 103, but it shows a fixed message instead
                            // of errMsg.
                            LoginActivity.startForInvalid(UiUtils.getContext(), "你已切换了所属门店\n数据已更新，请知悉")
                        } 180 -> {
                        if (CommonUtils.appCompatActivity != null) {
                            // The dialog is added only when ClickUtils.isFastLongClick(5000)
                            // returns false. commitAllowingStateLoss lets the transaction commit
                            // even after the activity has saved its state.
                            if (!ClickUtils.isFastLongClick(5000)) {
                                val dialog = LimitUseDialog.newInstance(errMsg)
                                CommonUtils.appCompatActivity.supportFragmentManager.beginTransaction().add(dialog, "limitUseDialog").commitAllowingStateLoss()
                            }
                        }
                        }
                        188,189->{
                            TagAliasOperatorHelper.setDeleteAlias()
                            SpUtils.clear()
                            LoginActivity.startForInvalid(UiUtils.getContext(), errMsg)
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
