/*
 * Presents a non-cancelable DialogFragment that shows a caller-supplied message and one button.
 * That button deletes the alias, clears SpUtils and restarts at LoginActivity in a fresh task.
 * newInstance places the message in the arguments Bundle, and initView reads it back when the view
 * is created.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity
import cn.solsarex.android.saas.sales_only.util.TagAliasOperatorHelper

class LimitUseDialog : DialogFragment() {

    private lateinit var rightListener: RightListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature is requested before the returned view becomes the dialog's content.
        // The window gets a transparent background and full width, minus 36 dp of padding on each
        // side and 5 px at the top and bottom.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(UiUtils.dp2px(36f), 5, UiUtils.dp2px(36f), 5)
            attributes = attributes.apply { width = WindowManager.LayoutParams.MATCH_PARENT }
        }
        val view = inflater.inflate(R.layout.layout_limit_use_dialog, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        // Set here so that Back and outside taps never close the dialog, which leaves the logout
        // button as the only way out.
        isCancelable = false
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val tvLogout = view.findViewById<TextView>(R.id.tv_confirm)
        // A missing or null "msg" argument leaves the message view empty.
        tvMessage.text = arguments?.getString("msg")
        tvLogout.setOnClickListener {
            TagAliasOperatorHelper.setDeleteAlias()
            SpUtils.clear()
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            dismiss()
        }
    }

    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener
    }

    interface RightListener {
        fun onClick()
    }

    companion object {
        /**
         * Storing msg in arguments rather than in a field keeps it available if the
         * FragmentManager recreates the fragment.
         */
        fun newInstance(msg: String?): LimitUseDialog {
            val dialog = LimitUseDialog()
            val bundle = Bundle()
            bundle.putString("msg", msg)
            dialog.arguments = bundle
            return dialog
        }
    }
}
