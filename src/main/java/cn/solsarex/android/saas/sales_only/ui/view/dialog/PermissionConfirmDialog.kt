/*
 * Asks the user to confirm a message given to newInstance, and reports which button was pressed as
 * a number through OnClickListener. The content goes into the fragment arguments, and onCreateView
 * styles the window before it builds the view. Both buttons report first and then dismiss. The
 * listener is a plain field, so a fragment rebuilt from saved state has none.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.DensityUtil

class PermissionConfirmDialog : DialogFragment() {
    private var listener: OnClickListener? = null

    companion object {
        /**
         * A null content is stored as is, and the message then shows empty.
         */
        fun newInstance(content: String?): PermissionConfirmDialog {
            val args = Bundle()
            args.putString("content", content)
            val fragment = PermissionConfirmDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Gives the window a transparent background, 40dp of side padding, 5px top and bottom, and
        // full width.
        dialog?.run {
            requestWindowFeature(STYLE_NO_TITLE)
            window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.decorView.setPadding(
                    DensityUtil.dip2px(it.context, 40f),
                    5,
                    DensityUtil.dip2px(it.context, 40f),
                    5
                )
                val layoutParams = it.attributes
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.attributes = layoutParams

            }
        }
        val view = inflater.inflate(R.layout.layout_permission_confirm, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val btnConfirm = view.findViewById<RoundTextView>(R.id.btn_confirm)
        val title = arguments?.getString("title")
        tvMessage.text = arguments?.getString("content")
        tvCancel.setOnClickListener {
            // Cancel reports 1.
            listener?.onConfirm(1)
            dismiss()
        }
        btnConfirm.setOnClickListener {
            // Confirm reports 2.
            listener?.onConfirm(2)
            dismiss()
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    /**
     * type is 1 for cancel and 2 for confirm.
     */
    interface OnClickListener {
        fun onConfirm(type: Int)
    }
}
