/*
 * A non-cancelable renewal reminder whose content depends on the "type" argument. newInstance
 * packs type and companyExpiringDay into the arguments Bundle. onCreateView styles the window and
 * then initView binds the views. Type 0 shows the remaining days highlighted in red and lets the
 * user close the dialog with "later". Type 1 reports that the service is stopped and turns the
 * main button into a logout. Any other type leaves the layout's default text and listeners.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.TagAliasOperatorHelper
import com.blankj.utilcode.util.SizeUtils

/**
 * description: 续费提醒
 */
class RenewNewDialog : DialogFragment() {
    /**
     * Set from arguments in initView, and 0 when no argument is present.
     */
    private var type = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title bar is removed here, before the dialog's content view is set, as Android
        // requires for requestWindowFeature.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With a transparent background and a MATCH_PARENT width, the card spans the screen
            // width minus 36dp on each side.
            decorView.setPadding(SizeUtils.dp2px(36f), 5, SizeUtils.dp2px(36f), 5)
            val params: WindowManager.LayoutParams = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = params
        }
        val view = inflater.inflate(R.layout.layout_renew_new_dialog, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        // Back presses and outside touches do not dismiss the dialog, so only its buttons can
        // close it.
        isCancelable = false
        val companyExpiringDay = arguments?.getString("companyExpiringDay")
        val tv_title = view.findViewById<View>(R.id.tv_title) as TextView
        val tv_message = view.findViewById<View>(R.id.tv_message) as TextView
        val tv_now_renew = view.findViewById<View>(R.id.tv_now_renew) as RoundTextView
        val divider_horizontal2 = view.findViewById<View>(R.id.divider_horizontal2)
        val tv_later = view.findViewById<View>(R.id.tv_later) as TextView
        // Missing arguments fall back to type 0.
        type = arguments?.getInt("type") ?: 0
        when (type) {
            0 -> {
                // Html.fromHtml renders the font tag, so only the formatted day count and its unit
                // appear in red.
                tv_title.text = Html.fromHtml("专业版剩余<font color='#F40C0C'>${NumberUtils.toStringDecimal(companyExpiringDay)}天</font>到期，请及时续费！")
                tv_message.text = "到期后进销存功能将无法访问，请及时续费！"
                tv_now_renew.setOnClickListener {
                    // 无操作
                }
                tv_later.setOnClickListener { dismiss() }
            }
            1 -> {
                tv_title.text = "您的专业版已被停用！"
                tv_message.text = "请到“示例商城”APP上进行续费，或者联系示例商城负责人进行购买，电话:400-000-0000"
                tv_now_renew.text = "退出登录"
                // Logging out removes the alias through TagAliasOperatorHelper, clears the values
                // stored by SpUtils, and opens LoginActivity.
                tv_now_renew.setOnClickListener {
                    TagAliasOperatorHelper.setDeleteAlias()
                    SpUtils.clear()
                    val intent = Intent(context, LoginActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK clears the existing back stack, so the
                    // user cannot navigate back into the app after logging out.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    dismiss()
                }
                // In the stopped state, the "later" button is hidden and the divider is shown,
                // leaving logout as the only way out of this non-cancelable dialog.
                divider_horizontal2.visibility = View.VISIBLE
                tv_later.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * companyExpiringDay is optional and is read only when type is 0.
         */
        fun newInstance(type: Int, companyExpiringDay: String? = null): RenewNewDialog {
            val args = Bundle()
            args.putInt("type", type)
            args.putString("companyExpiringDay", companyExpiringDay)
            val fragment = RenewNewDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
