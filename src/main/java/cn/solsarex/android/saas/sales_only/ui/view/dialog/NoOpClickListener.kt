/*
 * A click listener whose onClick does nothing, kept as a placeholder.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.view.View

private object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // 占位，无操作
    }
}
