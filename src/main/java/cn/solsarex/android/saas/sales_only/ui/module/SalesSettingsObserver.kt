/*
 * Passes a non-null sales settings response to SalesSettingsUtils.setSystemSettings. A null
 * response returns before that call.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import cn.solsarex.android.saas.sales_only.entity.SalesSettings
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils

class SalesSettingsObserver : HttpObserver<SalesSettings>() {

    override fun onSucceed(t: SalesSettings?) {
        SalesSettingsUtils.setSystemSettings(t ?: return)
    }
}
