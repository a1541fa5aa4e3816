/*
 * Adapts the keyboard popup's OK callback to an OnInnerKeyClick, swapping the argument order and
 * unwrapping both arguments; a null dialog or keyboard throws NullPointerException.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog

import com.chhd.customkeyboard.CustomKeyboardView
import com.chhd.customkeyboard.builder.PopupBuilder

class DialogKeyClickListener(private val click: CustomKeyboardUtils.OnInnerKeyClick) : PopupBuilder.OnKeyClickListener {
    override fun onOkClick(dialog: Dialog?, viewKeyboard: CustomKeyboardView?) {
        click.onOkClick(viewKeyboard!!, dialog!!)
    }
}
