/*
 * Shows a non-cancelable, centered renewal notice whose content depends on type. Type 0 shows the
 * remaining days with a button that dismisses it. Type 1 shows a stopped-service message whose
 * only action logs the user out to LoginActivity. The view is built inside show(), after
 * super.show(), so each show replaces the dialog's content and then sizes the window. Every
 * dismissal resets the shared flag SaasSalesApp.isShowingExpirePromptDialog to false.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.TagAliasOperatorHelper

class ExpirePromptDialog(
    var activity: AppCompatActivity,
    var type: Int, // 0：即将到期 1：已到期
    var companyExpiringDay: String? = null
) : AlertDialog(activity, R.style.BottomDialog) {

    init {
        // Window features must be requested before any content is set on the window, so this runs
        // in init rather than in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    private fun initView() {
        // Back and outside taps never close the dialog; only the button handlers below call
        // dismiss().
        setCancelable(false)
        val layout = layoutInflater.inflate(R.layout.layout_renew_new_dialog, null)
        val tvTitle = layout.findViewById<TextView>(R.id.tv_title)
        val tvMessage = layout.findViewById<TextView>(R.id.tv_message)
        val tvNowRenew = layout.findViewById<RoundTextView>(R.id.tv_now_renew)
        val viewDivider = layout.findViewById<View>(R.id.view_divider)
        val tvLater = layout.findViewById<TextView>(R.id.tv_later)

        // A type other than 0 or 1 matches no branch, which leaves the layout's default texts and
        // no click handlers.
        when (type) {
            0 -> { // 即将到期
                tvTitle.text =
                    Html.fromHtml("专业版剩余<font color='#F40C0C'>${ NumberUtils.toStringDecimal(companyExpiringDay) }天</font>到期，请及时续费！")
                tvMessage.text = "到期后进销存功能将无法访问，请及时续费！"
                tvNowRenew.setOnClickListener {
                    // TODO 续费
                }
                tvLater.setOnClickListener {
                    dismiss()
                }
            }
            1 -> { // 已到期
                tvTitle.text = "您的专业版已被停用！"
                tvMessage.text = "请到“示例”APP上进行续费，或者联系示例负责人进行购买，电话:400-000-0000"
                tvNowRenew.text = "退出登录"
                tvNowRenew.setOnClickListener {
                    TagAliasOperatorHelper.setDeleteAlias()
                    SpUtils.clear()
                    val intent = Intent(context, LoginActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes every existing activity in the
                    // task, so Back from the login screen cannot return to the expired session.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                    dismiss()
                }
                viewDivider.visibility = View.VISIBLE
                tvLater.visibility = View.GONE
            }
        }

        setOnDismissListener {
            SaasSalesApp.isShowingExpirePromptDialog = false
        }

        setContentView(layout)
    }

    override fun show() {
        // super.show() first lets AlertDialog create its own content, and initView then replaces
        // it with the custom layout.
        super.show()
        initView()
        window?.setGravity(Gravity.CENTER)
        // Width is 81.4% of DensityUtil.getWidth(), and height wraps the content. For example,
        // 1080 gives (1080 * 0.814).toInt() = 879 pixels.
        window?.setLayout((DensityUtil.getWidth() * 0.814).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }
}
