/*
 * Builds a bottom-anchored AlertDialog from a layout id and returns it already shown.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.saas.sales_only.R

object BottomDialogUtils {

    /**
     * Shows a full-width dialog at the bottom of the screen with the given layout as its whole
     * content. It is already showing when returned, so its views can be looked up at once.
     */
    fun showDialog(context: Context, layoutId: Int): AlertDialog {
        // R.style.BottomDialog is the theme passed to the builder.
        val dialog = AlertDialog.Builder(context, R.style.BottomDialog).create()
        // show() comes before setContentView because the AlertDialog sets up its own layout when
        // it is first shown, which would replace content set earlier.
        dialog.show()
        dialog.setContentView(layoutId)
        dialog.window?.let {
            // An AlertDialog without a view keeps text fields from the soft keyboard.
            it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // The window is placed at the bottom and made full width after the content is set.
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }
}
