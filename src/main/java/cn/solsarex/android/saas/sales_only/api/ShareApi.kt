/*
 * Declares the Retrofit endpoints behind the sell-share feature: reading the share settings,
 * saving the QR code and the detail settings, and reading share statistics and logs. Every method
 * returns a cold Flowable of ResponseData, and the two saves take a prebuilt OkHttp RequestBody
 * whose content type the caller sets.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SaleShareSetting
import cn.solsarex.android.saas.sales_only.entity.ShareLog
import cn.solsarex.android.saas.sales_only.entity.ShareStatistics

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Both save calls type their payload as Any?, so callers can only inspect the ResponseData
 * envelope. getShareLogs omits share_type from the query when it is called with no argument.
 */
interface ShareApi {

    /**
     * 获取分享二维码及背景图
     */
    @GET("/shareSet/getSellShareSet")
    fun getSellShareSet(): Flowable<ResponseData<SaleShareSetting>>

    /**
     * 保存分享二维码
     */
    @POST("/shareSet/saveSellShareQrCode")
    fun saveSellShareQrCode(@Body requestBody: RequestBody): Flowable<ResponseData<Any?>>

    /**
     * 保存分享开关, 背景图
     */
    @POST("/shareSet/saveSellShareDetailSet")
    fun saveSellShareDetailSet(@Body requestBody: RequestBody): Flowable<ResponseData<Any?>>

    /**
     * 获取分享统计
     */
    @GET("/Share/getUserShareDetail")
    fun getShareStatistics(): Flowable<ResponseData<ShareStatistics>>

    /**
     *  获取分享日志
     *  @param share_type 1=商品 2=采购商 3=社群 4=非好友微商城
     */
    @GET("/Share/getUserShareDetailList")
    fun getShareLogs(@Query("share_type") share_type: String? = null): Flowable<ResponseData<List<ShareLog>>>
}
