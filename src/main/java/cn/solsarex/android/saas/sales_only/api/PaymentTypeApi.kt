package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PaymentType
import cn.solsarex.android.saas.sales_only.entity.ResponseData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @className PaymentTypeApi.kt
 */
interface PaymentTypeApi {

    /**
     * 保存付款方式
     */
    @POST(value = "/paymentType/save")
    fun save(@Body paymentType: PaymentType): Flowable<ResponseData<PaymentType>>

    /**
     * 查看付款方式详情
     */
    @FormUrlEncoded
    @POST(value = "/paymentType/detail")
    fun detail(@Field("payment_type_id") payment_type_id: String): Flowable<ResponseData<PaymentType>>

    /**
     * 启用/禁用付款方式
     */
    @FormUrlEncoded
    @POST(value = "/paymentType/block")
    fun block(@Field("payment_type_id") payment_type_id: String): Flowable<ResponseData<Any>>


    /**
     * 删除付款方式
     */
    @FormUrlEncoded
    @POST(value = "/paymentType/delete")
    fun delete(@Field("payment_type_id") payment_type_id: String): Flowable<ResponseData<Any>>

    /**
     * 付款方式列表
     */
    @GET(value = "paymentType/getSellPaymentList")
    fun list(@Query("start") start: Int, @Query("limit") limit: Int, @Query("state") state: Int, @Query("shop_id") shop_id:String?,@Query("type") type:Int): Flowable<ResponseData<ListData<PaymentType>>>
}
