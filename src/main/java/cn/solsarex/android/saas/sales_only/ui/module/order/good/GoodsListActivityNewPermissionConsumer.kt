/*
 * Consumes a permission-request result: a false result shows a short toast asking the user to
 * enable permissions, and true does nothing.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import cn.solsarex.android.common.util.ToastUtils
import io.reactivex.functions.Consumer

internal object GoodsListActivityNewPermissionConsumer : Consumer<Boolean> {

    @Throws(Exception::class)
    override fun accept(aBoolean: Boolean?) {
        if (!aBoolean!!) {
            ToastUtils.showShort("权限不足，请开启权限以保证应用正常使用！")
        }
    }
}
