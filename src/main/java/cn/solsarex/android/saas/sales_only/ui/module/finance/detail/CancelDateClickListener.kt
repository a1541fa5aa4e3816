/*
 * Closes the custom range picker and leaves the search dates unchanged.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.view.View

class CancelDateClickListener(private val layoutListener: CustomLayoutListener) : View.OnClickListener{

    override fun onClick(v: View?) {
        layoutListener.activity.mPickView.dismiss()
    }
}
