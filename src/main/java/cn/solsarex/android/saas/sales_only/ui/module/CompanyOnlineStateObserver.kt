/*
 * Stores the response's is_open_online_pay value under "sp_open_online_pay". A null response
 * passes null to SpUtils.put.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.ScanPayOpenEntity
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class CompanyOnlineStateObserver : HttpObserver<ScanPayOpenEntity>() {

    override fun onSucceed(t: ScanPayOpenEntity?) {
        SpUtils.put("sp_open_online_pay", t?.is_open_online_pay)
    }
}
