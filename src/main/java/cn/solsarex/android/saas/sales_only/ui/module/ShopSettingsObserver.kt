/*
 * Saves a non-null shop settings response under "sp_shop_settings". On null it returns before
 * writing, so the earlier value stays.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class ShopSettingsObserver : HttpObserver<ShopSetEntity>() {

    override fun onSucceed(t: ShopSetEntity?) {
        t ?: return
        SpUtils.put("sp_shop_settings", t)
    }
}
