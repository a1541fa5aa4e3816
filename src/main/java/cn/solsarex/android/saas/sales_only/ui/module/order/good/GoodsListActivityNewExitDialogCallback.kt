/*
 * Serves as a button callback for a dialog; its click handler returns without doing anything, so
 * the button adds no action of its own.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object GoodsListActivityNewExitDialogCallback : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        return
    }
}
