/*
 * A confirmation dialog whose title, message, message gravity, button labels, cancel-button
 * visibility and close icon all come from fragment arguments built by newInstance. onCreateView
 * removes the title bar, makes the window transparent and full width with 32dp side padding, and
 * then initView applies the arguments. The two listeners are plain fields set through setters, not
 * arguments. Cancel notifies its listener and dismisses, while confirm only notifies, so the
 * caller decides when to close.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.DensityUtil

/**
 * @功能描述:类似于确认弹窗（可自定义数据）
 *
 */

class CommonConfirmDialog : DialogFragment() {

    /**
     * Stored only in this field and never put in the arguments Bundle.
     */
    private var listener: OnClickListener? = null
    private var cancelListener: OnCancelClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        //去掉头部
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
            // 32dp of padding on each side with MATCH_PARENT width makes the dialog the window
            // width minus 64dp.
            it.decorView.setPadding(DensityUtil.dip2px(it.context, 32f), 0, DensityUtil.dip2px(it.context, 32f), 0)
            val windowParams = it.attributes
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = windowParams
        }

        return inflater.inflate(R.layout.layout_confirm_dialog2, container).also {
            initView(it)
        }
    }

    private fun initView(view: View) {

        val iv_close = view.findViewById<ImageView>(R.id.iv_close)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_message)
        val tvNegative = view.findViewById<TextView>(R.id.tv_cancel)
        val tvPositive = view.findViewById<RoundTextView>(R.id.tv_determine)

        val title = arguments?.getString("title")
        val content = arguments?.getString("content")
        // If arguments exist but lack the key, getBoolean returns false. The ?: true fallback
        // applies only when there are no arguments at all.
        val showNegative = arguments?.getBoolean("showNegative") ?: true
        val gravity = arguments?.getInt("gravity", Gravity.CENTER) ?: Gravity.CENTER
        // Only the second newInstance overload stores this key, so dialogs built by the first one
        // read false here.
        val isShowCloseIcon = arguments?.getBoolean("isShowCloseIcon", false) ?: false

        iv_close.visibility = if (isShowCloseIcon) View.VISIBLE else View.GONE
        // The close icon dismisses without calling either listener.
        iv_close.setOnClickListener { dismiss() }

        // A null or empty title hides the title view entirely. A null content just leaves the
        // message text empty.
        if (title.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }


        tvContent.text = content
        tvContent.gravity = gravity


        val confirmText = arguments?.getString("confirmText")
        // Null or empty falls back to the same default labels that newInstance uses, so an
        // explicitly empty string still shows a label.
        tvPositive.text = if (confirmText.isNullOrEmpty()) "确定" else confirmText
        tvNegative.visibility = if (showNegative) View.VISIBLE else View.GONE
        val cancelText = arguments?.getString("cancelText")
        tvNegative.text = if (cancelText.isNullOrEmpty()) "取消" else cancelText
        // The cancel callback runs before dismissal, so the listener sees the dialog still
        // showing.
        tvNegative.setOnClickListener {
            cancelListener?.onCancel()
            dismiss()
        }
        // Confirm does not dismiss. The dialog stays open until the listener or the caller closes
        // it.
        tvPositive.setOnClickListener {
            listener?.onConfirm()
        }
    }

    interface OnClickListener {
        /**
         * 确认按钮点击回调
         */
        fun onConfirm()
    }

    fun setOnClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnCancelClickListener {
        /**
         * 取消按钮点击回调
         */
        fun onCancel()
    }


    fun setOnCancelClickListener(cancelListener: OnCancelClickListener) {
        this.cancelListener = cancelListener
    }

    companion object {

        /**
         * 自定义弹窗数据
         *
         * @param title        title
         * @param content      内容
         * @param showNegative 是否显示取消按钮
         * @param gravity      内容居中显示
         */
        fun newInstance(
            title: String?,
            content: String?,
            showNegative: Boolean = true,
            gravity: Int = Gravity.CENTER,
            confirmText: String = "确定",
            cancelText: String? = "取消"
        ): CommonConfirmDialog {
            // Example: newInstance("Delete", "Remove item?", showNegative = false) stores those
            // values with Gravity.CENTER and "确定", giving a dialog with no cancel button and a
            // centered message.
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            bundle.putBoolean("showNegative", showNegative)
            bundle.putInt("gravity", gravity)
            bundle.putString("confirmText", confirmText)
            bundle.putString("cancelText", cancelText)
            val dialog = CommonConfirmDialog()
            dialog.arguments = bundle
            return dialog
        }

        /**
         * 自定义弹窗数据，可显示关闭图标
         */
        fun newInstance(
            title: String?,
            content: String?,
            showNegative: Boolean = true,
            gravity: Int = Gravity.CENTER,
            confirmText: String = "确定",
            cancelText: String = "取消",
            isShowCloseIcon: Boolean? = false
        ): CommonConfirmDialog {
            // Unlike the first overload, cancelText here is non-null.
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            bundle.putBoolean("showNegative", showNegative)
            bundle.putInt("gravity", gravity)
            bundle.putString("confirmText", confirmText)
            bundle.putString("cancelText", cancelText)
            // A null isShowCloseIcon is stored as false, so the icon stays hidden.
            bundle.putBoolean("isShowCloseIcon", isShowCloseIcon ?: false)
            val dialog = CommonConfirmDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
