/*
 * Declares the Retrofit calls for opening and closing a shop and for checking the work state and
 * account changes, each returning an RxJava Flowable of ResponseData.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.WorkSetting

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Both account-change checks return an untyped Map keyed by String, so callers read its fields by
 * name. shop_id and open_id are non-null in open, close and changeOpen, so Kotlin callers cannot
 * pass null there. open_date may be null, and Retrofit then leaves it out of the form.
 */
interface OpenFileApi {

    /**
     * 检查工作
     */
    @GET("/openFile/checkWork")
    fun checkWork(): Flowable<ResponseData<WorkSetting>>

    /**
     * 检查账户变动
     */
    @POST("/openFile/checkAccountChange")
    @FormUrlEncoded
    fun checkAccountChange(@Field("open_id") open_id: String?): Flowable<ResponseData<Map<String, Any>>>

    /**
     * 检查退货账户变动
     */
    @POST("/openFile/checkReturn")
    @FormUrlEncoded
    fun checkReturnAccountChange(@Field("open_id") open_id: String?): Flowable<ResponseData<Map<String, Any>>>

    /**
     * 开店操作
     */
    @POST("/openFile/openShop")
    @FormUrlEncoded
    fun open(@Field("shop_id") shop_id: String, @Field("open_date") open_date: String?): Flowable<ResponseData<String>>

    /**
     * 关店操作
     */
    @POST("/openFile/closeShop")
    @FormUrlEncoded
    fun close(@Field("shop_id") shop_id: String): Flowable<ResponseData<Any>>

    /**
     * 修改
     */
    @POST("/openFile/changeOpen")
    @FormUrlEncoded
    fun changeOpen(@Field("open_id") open_id: String): Flowable<ResponseData<Any>>
}
