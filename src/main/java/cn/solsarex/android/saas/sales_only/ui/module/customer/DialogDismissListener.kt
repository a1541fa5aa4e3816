/*
 * Click listener that only dismisses the dialog it was given, whichever view was clicked.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DialogDismissListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
