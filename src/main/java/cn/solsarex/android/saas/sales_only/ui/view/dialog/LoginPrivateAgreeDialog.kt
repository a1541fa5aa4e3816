/*
 * Asks the user to accept the user agreement and privacy policy before logging in. The message
 * shows the two bracketed titles as colored, tappable links that open WebViewActivity. Cancel
 * dismisses the dialog. Confirm only forwards to the OnClickListener registered through
 * setOnClickListener, so the caller decides whether to dismiss, and Confirm does nothing if no
 * listener has been set.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.module.WebViewActivity

class LoginPrivateAgreeDialog : DialogFragment() {

    private var listener: OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back and outside taps never close the dialog; only the two buttons respond.
        isCancelable = false
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val view = inflater.inflate(R.layout.layout_login_private_agree_dialog, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        val message = "为了更好保障您的合法权益，请您阅读并同意以下协议《用户协议》《隐私政策》"
        val spannableString = SpannableString(message)
        // Span bounds come from indexOf. 《用户协议》 starts at 24 and ends at 30, and 《隐私政策》 spans 30
        // to 36, which is the end of the message. Both titles must stay in message, or indexOf
        // returns -1 and setSpan throws.
        var userAgreeTipsSpanStart = message.indexOf("《用户协议》")
        var userAgreeTipsSpanEnd = userAgreeTipsSpanStart + "《用户协议》".length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#f40c0c")),
            userAgreeTipsSpanStart,
            userAgreeTipsSpanEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The clickable span covers the same range as the color span, so the colored text is what
        // responds to taps.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(context, R.style.AppTheme,
                    "https://www.vendor.example/agreement.html",
                    "用户协议")
            }

            // Skipping super keeps ClickableSpan from applying its link color and underline, so
            // the ForegroundColorSpan color shows with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, userAgreeTipsSpanStart, userAgreeTipsSpanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val privacyPolicyTipsSpanStart = message.indexOf("《隐私政策》")
        val privacyPolicyTipsSpanEnd = privacyPolicyTipsSpanStart + "《隐私政策》".length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#f40c0c")),
            privacyPolicyTipsSpanStart,
            privacyPolicyTipsSpanEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(context, R.style.AppTheme, Constant.HOME_PRIVACY_POLICY_URL, "隐私政策")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, privacyPolicyTipsSpanStart, privacyPolicyTipsSpanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tvMessage.text = spannableString
        // ClickableSpan.onClick is only delivered when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the color flashed on tap.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
        tvMessage.highlightColor = resources.getColor(R.color.transparent)

        tvCancel.setOnClickListener { dismiss() }
        tvConfirm.setOnClickListener {
            listener?.onConfirm()
        }
    }

    fun setOnClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnClickListener {
        fun onConfirm()
    }

    companion object {
        fun newInstance(): LoginPrivateAgreeDialog {
            return LoginPrivateAgreeDialog()
        }
    }

}
