/*
 * Paired soft-keyboard helpers. Both fetch InputMethodManager from the given context on every call
 * and keep no state between calls.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SearchInfoUtils {

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    fun showSystemKeyBoard(context: Context, view: View) {
        // Focus comes first because showSoftInput works on a view that has input focus;
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Closes the soft keyboard opened for the view.
     */
    fun hideSystemKeyBoard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Goes by the view's window token, so the view must be attached to a window; 0 passes no
        // hide flags.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
