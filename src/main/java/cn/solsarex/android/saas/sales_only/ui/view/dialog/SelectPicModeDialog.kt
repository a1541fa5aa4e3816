/*
 * A bottom sheet built on AlertDialog that lets the user choose between taking a photo and picking
 * from the gallery. Each call to show inflates a fresh layout and wires its buttons to report 1 or
 * 2 through the optional Listener. It then pins the window to the bottom edge at full width.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import cn.solsarex.android.saas.sales_only.R

/**
 * 选择图片来源的方式
 */
class SelectPicModeDialog(context: Context): AlertDialog(context, R.style.BottomDialog){

    private var mListener: SelectPicModeDialog.Listener? = null

    init {
        // Done in init, because the feature must be requested before the dialog has any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setListener(l: SelectPicModeDialog.Listener){
        mListener = l
    }

    interface Listener {
        /**
         * 选择图片来源时的回调
         * @param type 操作类型 1代表拍照 2代表从相册中选择
         * */
        fun onSelect(type: Int)
    }

    /**
     * The content is set only after super.show(), so it replaces the content AlertDialog installs
     * while it is being created.
     */
    override fun show() {
        super.show()
        val layoutInflater = this.layoutInflater
        // Inflated again on every call, so each showing gets new views and new click handlers.
        val v = layoutInflater.inflate(R.layout.dialog_select_pic_mode, null)
        val tvTakePhoto = v.findViewById<View>(R.id.tv_take_photo)
        val tvSelectPic = v.findViewById<View>(R.id.tv_galley)
        val tvCancel = v.findViewById<View>(R.id.tv_cancel)

        tvTakePhoto.setOnClickListener {
            mListener?.onSelect(1)
            dismiss()
        }

        tvSelectPic.setOnClickListener {
            mListener?.onSelect(2)
            dismiss()
        }

        tvCancel.setOnClickListener {
            dismiss()
        }

        this.setContentView(v)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Clears the flag so the window can take part in input method focus.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }


}
