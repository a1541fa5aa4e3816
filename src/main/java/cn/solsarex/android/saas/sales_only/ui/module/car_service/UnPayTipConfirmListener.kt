/*
 * Confirming the unpaid-order tip only dismisses the dialog this listener was built with, and no
 * other action follows.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog

/**
 * @Description  未支付提示点击事件
 */
class UnPayTipConfirmListener(var dialog: CommonConfirmDialog) : CommonConfirmDialog.OnClickListener{

    override fun onConfirm() {
        dialog.dismiss()
    }
}
