/*
 * Each invocation of this function object builds a new AccountSelectGridTwoAdapter with a null
 * argument.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectGridTwoAdapter

private object AccountSelectAdapterFactory : () -> AccountSelectGridTwoAdapter {
    override fun invoke(): AccountSelectGridTwoAdapter {
        return AccountSelectGridTwoAdapter(null)
    }
}
