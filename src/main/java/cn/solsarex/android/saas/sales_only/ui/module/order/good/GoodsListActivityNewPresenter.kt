/*
 * Fetches shop configuration from two services and caches the results in SpUtils preferences for
 * other screens to read. getSystemSettings stores the whole SystemConfig under one key and
 * notifies the activity from onFinish, not onSucceed, so the callback does not depend on a
 * non-null result. getOpenFileState copies each WorkSetting field into its own "sp_" key and
 * notifies nobody, so readers see the new values only after the asynchronous request completes.
 * Both chains apply the response transform first and then the activity's bindUntilDestroy.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.SystemConfig
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

/**
 * Holds only the activity reference and keeps no request state, so calling a method twice issues
 * two independent requests.
 */
class GoodsListActivityNewPresenter(private val activity: GoodsListActivityNew) {
    fun getSystemSettings() {
        SystemConfigService.getSystemSettings()
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SystemConfig>() {
                    override fun onSucceed(t: SystemConfig?) {
                        t?.let {
                            // Written only for a non-null result; a null result leaves any
                            // previously cached settings under "system_settings" in place.
                            SpUtils.put("system_settings", it)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Runs after super.onFinish() whether or not anything was stored, so the
                        // activity must read "system_settings" itself and cope with a stale or
                        // missing value.
                        activity.returnSystemSettingResult()
                    }
                })
    }

    fun getOpenFileState() {
        OpenFileService.checkWork()
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    // A null body stores nothing, and every earlier value under these keys stays
                    // as it was.
                    override fun onSucceed(t: WorkSetting?) {
                        t?.let {
                            SpUtils.put("sp_working", it.is_work)
                            SpUtils.put("sp_tdate", it.open_date)
                            SpUtils.put("sp_desk_set", it.has_desk)
                            SpUtils.put("sp_stock_set", it.stock_set)
                            SpUtils.put("sp_tdate_set", it.tdate_set)
                            SpUtils.put("sp_print_set", it.print_set)
                            SpUtils.put("sp_print_num", it.print_num)
                            SpUtils.put("sp_print_commission_set", it.print_commission_set)
                            SpUtils.put("sp_print_price_set", it.print_price_set)
                            SpUtils.put("sp_print_total_set", it.print_total_set)
                            SpUtils.put("sp_print_batch_set", it.print_batch_set)
                            SpUtils.put("sp_print_level_set", it.print_level_set)
                            SpUtils.put("sp_print_source_set", it.print_source_set)
                            SpUtils.put("sp_print_owner_set", it.print_owner_set)
                            SpUtils.put("sp_print_head_set", it.print_head_set)
                            SpUtils.put("sp_print_foot_set", it.print_foot_set)
                            SpUtils.put("sp_is_merge_goods", it.is_merge_goods)
                            SpUtils.put("sp_print_serial", it.print_serial)
                            SpUtils.put("sp_print_tare_set", it.print_tare_set)
                            // The key name differs from the field: "sp_print_type" holds
                            // printer_type.
                            SpUtils.put("sp_print_type", it.printer_type)
                            // "sp_print_short_name" holds is_show_product_short_name.
                            SpUtils.put("sp_print_short_name", it.is_show_product_short_name)
                        }
                    }
                })
    }
}
