/*
 * Reads shop and system settings from SystemConfigApi and writes back the sales settings. Each
 * method builds a Retrofit proxy for SaasSalesApp.BASE_URL and makes one call. It returns a
 * Flowable that runs on the IO scheduler and reports on the Android main thread. The object holds
 * no state, so a caller that wants fresh values after updateSalesSettings must subscribe to
 * getSalesSettings again.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.SystemConfigApi
import cn.solsarex.android.saas.sales_only.entity.AdvertEntity
import cn.solsarex.android.saas.sales_only.entity.CustomCheckPrintSettingEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth
import cn.solsarex.android.saas.sales_only.entity.SalesPriceUnitManagementEntity
import cn.solsarex.android.saas.sales_only.entity.SalesSettings
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.StoreConfigEntity
import cn.solsarex.android.saas.sales_only.entity.SystemConfig
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object SystemConfigService {

    /**
     * Returns the same SalesSettings type that updateSalesSettings accepts, so a settings screen
     * can load, edit and resubmit one object.
     */
    fun getSalesSettings(): Flowable<ResponseData<SalesSettings>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
            .getSalesSettings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The whole SalesSettings object is sent; the response data is typed Any, so only the
     * ResponseData wrapper fields are usable without a cast.
     */
    fun updateSalesSettings(salesSettings: SalesSettings): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
            .updateSalesSettings(salesSettings).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    //系统设置配置项
    fun getSystemSettings(): Flowable<ResponseData<SystemConfig>>{
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
            .getSystemSettings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    //店铺设置
    fun getShopSet(): Flowable<ResponseData<ShopSetEntity>>{
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
            .getShopSet().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 修改销售单操作权限
     */
    fun getSaleAuth(): Flowable<ResponseData<SaleEditAuth>>{
        // Reads the SaleEditAuth permissions without sending any input; this call changes nothing
        // on the server.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
                .getSaleAuth().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * 查询换算价单位列表
     */
    fun getComputePriceUnitList(): Flowable<ResponseData<ListData<SalesPriceUnitManagementEntity>>>{
        // This result comes wrapped in ListData, unlike the single-object settings calls around
        // it.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
                .getComputePriceUnitList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 查询店铺配置
     */
    fun getStoreConfig(): Flowable<ResponseData<StoreConfigEntity>>{
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
                .getStoreConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 年报检查
     */
    fun annualReportCheck(): Flowable<ResponseData<AdvertEntity>>{
        // The result is typed AdvertEntity and reaches subscribers on the main thread, so it can
        // be shown without switching threads.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
                .annualReportCheck().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 打印设置查询
     */
    fun getCustomCheckPrintSet(): Flowable<ResponseData<CustomCheckPrintSettingEntity>>{
        // Each subscription issues a new request; nothing here caches the print settings between
        // calls.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SystemConfigApi::class.java)
                .getCustomCheckPrintSet().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }



}
