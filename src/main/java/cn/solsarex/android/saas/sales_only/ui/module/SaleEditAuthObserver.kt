/*
 * Saves a non-null sale edit permission response under "sp_sale_edit_auth". A null response keeps
 * the earlier value, and failures are ignored because onFailed is empty.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class SaleEditAuthObserver : HttpObserver<SaleEditAuth>() {

    override fun onFailed(e: Throwable?, errMsg: String?) {
    }

    override fun onSucceed(t: SaleEditAuth?) {
        t ?: return
        SpUtils.put("sp_sale_edit_auth", t)
    }
}
