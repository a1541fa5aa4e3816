/*
 * On touch, focuses the field and moves the caret to the end of its text; returning false leaves
 * the touch unconsumed, so normal handling continues.
 */
package cn.solsarex.android.saas.sales_only.util

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

class EditTextTouchListener(private val et: EditText) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        et.requestFocus()
        et.setSelection(et.text.length)
        return false
    }
}
