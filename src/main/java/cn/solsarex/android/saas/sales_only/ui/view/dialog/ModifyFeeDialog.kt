/*
 * Edits a fee value in a full-width dialog. newInstance passes the current value through
 * arguments, initView pre-fills the field, and Confirm dismisses the dialog and then hands the
 * typed text to the registered OnClickListener. Input passes through a FloorValueFilter set to 2
 * digits. An empty entry shows a toast instead of closing the dialog.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter

class ModifyFeeDialog : DialogFragment() {

    private var listener: OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // On a MATCH_PARENT window, 40 dp of horizontal padding leaves a 40 dp margin on each
            // side; the 5 px vertical padding is in fixed pixels.
            decorView.setPadding(
                DensityUtil.dip2px(context, 40f),
                5,
                DensityUtil.dip2px(context, 40f),
                5
            )
            attributes = attributes.apply { width = WindowManager.LayoutParams.MATCH_PARENT }
        }
        val view = inflater.inflate(R.layout.dialog_modify_sale_fee, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val etContent = view.findViewById<EditText>(R.id.et_content)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        etContent.filters = arrayOf(FloorValueFilter().setDigits(2))
        val content = arguments?.getString("content")
        content?.let {
            if (NumberUtils.toDouble(content) == 0.0) {
                etContent.setText(null)
            } else {
                etContent.setText(NumberUtils.toStringDecimal(content))
                // Places the cursor after the prefilled text so typing appends to it.
                etContent.setSelection(etContent.text.toString().length)
            }
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            val result = etContent.text.toString()
            // Only emptiness is checked here; the text is passed on as typed.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show("请输入手续费")
            } else {
                // The dialog is dismissed before the callback runs, so the listener runs while the
                // dialog is already closing.
                dismiss()
                listener?.onConfirm(etContent.text.toString())
            }
        }
    }

    fun setOnClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnClickListener {
        fun onConfirm(value: String)
    }

    companion object {
        fun newInstance(content: String?): ModifyFeeDialog {
            val bundle = Bundle()
            bundle.putString("content", content)
            val dialog = ModifyFeeDialog().apply {
                arguments = bundle
            }
            return dialog
        }
    }

}
