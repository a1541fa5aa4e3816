/*
 * Keypad handler that reads a single price field. OK closes the dialog and passes the parsed price
 * to the listener without validation, and dismissal is ignored.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.widget.EditText

import cn.solsarex.android.common.util.NumberUtils

import com.chhd.customkeyboard.CustomKeyboardView

class OtherInnerKeyClick(private val listener: CustomKeyboardUtils.OnOtherKeyClickListener, private val etPrice: EditText) : CustomKeyboardUtils.OnInnerKeyClick {
    override fun onDismiss() {

    }

    override fun onOkClick(parent: CustomKeyboardView, dialog: Dialog) {
        dialog.dismiss()
        listener.onOkClick(NumberUtils.toDouble(etPrice))
    }
}
