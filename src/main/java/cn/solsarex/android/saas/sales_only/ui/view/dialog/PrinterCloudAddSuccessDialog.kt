/*
 * Shows a fixed dialog with two buttons. Each button dismisses the dialog and then calls its own
 * listener: the right one calls RightListener and the left one calls CancelListener. The window is
 * full width inside 40 dp side margins, on a transparent background.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R

/**
 * Shown once a cloud printer was added: the right button goes on to assign employees to it, the
 * left one finishes. It can only be closed through the two buttons.
 */
class PrinterCloudAddSuccessDialog : DialogFragment() {

    private var rightListener: RightListener? = null
    private var cancelListener: CancelListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.decorView.setPadding(UiUtils.dp2px(40F), 0, UiUtils.dp2px(40F), 0)
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        // With cancelable off, the back key and outside touches do nothing, so every close goes
        // through a button and its listener, when one is set.
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_printer_cloud_add_success, container)
        view.findViewById<TextView>(R.id.tv_left).setOnClickListener {
            // The dismissal comes before the callback, so a listener does not have to close the
            // dialog itself.
            dismiss()
            cancelListener?.onClick()
        }
        view.findViewById<TextView>(R.id.tv_right).setOnClickListener {
            dismiss()
            rightListener?.onClick()
        }
        return view
    }

    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener
    }

    fun setCancelListener(cancelListener: CancelListener) {
        this.cancelListener = cancelListener
    }

    interface RightListener {
        fun onClick()
    }

    interface CancelListener {
        fun onClick()
    }

    companion object {
        /**
         * Takes no arguments; the listeners are set on the returned instance.
         */
        fun newInstance(): PrinterCloudAddSuccessDialog = PrinterCloudAddSuccessDialog()
    }
}
