/*
 * Assigning systemUiVisibility replaces any flags set before, so this call sets only these two; it
 * needs the window to exist, as it does from onCreate onward.
 */
package cn.solsarex.android.saas.sales_only.kotlin_ext

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Lets the content draw under a transparent status bar; the caller then colours the bar and pads
 * its top views by the status bar height.
 */
fun setActivityImmersion(activity: Activity) {
    val window = activity.window
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    window.statusBarColor = Color.TRANSPARENT
}
