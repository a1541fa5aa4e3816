/*
 * Handles OK on a box-return keyboard dialog with the same rule as BoxKeyClick. A zero count is
 * refused with a toast, and focus, caret and keyboard go back to the count field with the dialog
 * left open. Any other value closes the dialog and goes to the listener as a decimal string.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.chhd.customkeyboard.CustomKeyboardView

class BoxReturnKeyClick(private val etCount: EditText,
                  private val onBoxKeyClickListener: CustomKeyboardUtils.OnBoxKeyClickListener) : CustomKeyboardUtils.OnInnerKeyClick {
    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        val count = NumberUtils.toDouble(etCount)
        // A negative count is not caught here; only exactly zero is.
        if (count == 0.toDouble()) {
            ToastUtils.show("胶筐数量不能为0")
            etCount.requestFocus()
            etCount.setSelection(etCount.text.length)
            parent.attachTo(etCount)
            return
        }
        dialog.dismiss()
        onBoxKeyClickListener.onOkClick(NumberUtils.toStringDecimal(count))
    }

    override fun onDismiss() {
    }

}
