/*
 * Asks the user to confirm with two buttons and takes no arguments. onCreateView styles the window
 * and inflates the layout, and initView wires the left and right text views. Each button dismisses
 * the dialog, then passes 1 (left) or 2 (right) to the listener. The dialog stays cancelable, so
 * closing it by back press or outside touch triggers no callback.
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
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.DensityUtil

class CustomUnpayConfirmDialog : DialogFragment() {

    companion object {
        fun newInstance(): CustomUnpayConfirmDialog {
            return CustomUnpayConfirmDialog()
        }
    }

    /**
     * When this is null, both buttons still dismiss but report no index.
     */
    private var listener: OnClickListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val decorView = decorView
            // Horizontal padding is 40dp converted by DensityUtil, while the vertical 5 is passed
            // as raw pixels without conversion.
            decorView.setPadding(DensityUtil.dip2px(context, 40f), 5, DensityUtil.dip2px(context, 40f), 5)
            val layoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = layoutParams
        }
        val rootView = inflater.inflate(R.layout.layout_custom_unpay_confirm_dialog, container)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {
        val tv_left = rootView.findViewById<TextView>(R.id.tv_left)
        val tv_right = rootView.findViewById<TextView>(R.id.tv_right)
        tv_left.setOnClickListener {
            // Here dismiss comes before the callback, unlike the collection dialog's order.
            dismiss()
            listener?.onConfirm(1)
        }
        tv_right.setOnClickListener {
            dismiss()
            listener?.onConfirm(2)
        }

    }


    fun setOnClickListener(l: OnClickListener) {
        this.listener = l

    }

    interface OnClickListener {
        fun onConfirm(index: Int)
    }
}
