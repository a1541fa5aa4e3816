/*
 * Reads system, sales and shop settings, sale-edit permissions, print and store configuration and
 * the annual report check, and posts updated sales settings. updateSalesSettings sends the same
 * SalesSettings type that getSalesSettings returns.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.common.util.SpUtils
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
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SystemConfigApi {
    /**
     *  获取商品列表中，显示的单位
     */
    @GET("/system/getComputePriceUnitList")
    fun getComputePriceUnitList(): Flowable<ResponseData<ListData<SalesPriceUnitManagementEntity>>>

    @GET("/system/get")
    fun getSystemSettings(): Flowable<ResponseData<SystemConfig>>

    @GET("/system/getHandSystemSet")
    fun getSalesSettings(): Flowable<ResponseData<SalesSettings>>

    /**
     * The whole SalesSettings object is serialised as the request body. The response payload is
     * typed Any, so callers get no specific payload type back.
     */
    @POST("/system/updateHandSystemSet")
    fun updateSalesSettings(@Body salesSettings: SalesSettings?): Flowable<ResponseData<Any>>

    /**
     * The default argument is evaluated on each call that omits shopId, reading SpUtils under the
     * key sp_shop_id at that moment. An explicit null drops the shop_id query.
     */
    @GET("/system/getShopSet")
    fun getShopSet(@Query("shop_id") shopId: String?=SpUtils.getString("sp_shop_id")): Flowable<ResponseData<ShopSetEntity>>

    @GET("/sell/getHandSellAuth")
    fun getSaleAuth(): Flowable<ResponseData<SaleEditAuth>>

    /**
     * 请求自定义打印配置
     */
    @GET("/printSet/getCustomCheckPrintSet")
    fun getCustomCheckPrintSet(): Flowable<ResponseData<CustomCheckPrintSettingEntity>>

    /***
     * 请求Saas Store网页
     */
    @GET("/app/getStoreConfig")
    fun getStoreConfig(): Flowable<ResponseData<StoreConfigEntity>>

    /**
     * 获取年度报告显示的参数
     */
    @GET("/annualReport/annualReportCheck")
    fun annualReportCheck(): Flowable<ResponseData<AdvertEntity>>


}
