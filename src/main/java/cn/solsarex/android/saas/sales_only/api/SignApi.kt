/*
 * Declares Retrofit endpoints for the e-sign and sign-charge features: certificate address and
 * permission checks, pay center data, service packages, orders and payment queries, usage logs,
 * and signing for statements, owed orders and transfers between merchants. Reads use @Query. Most
 * writes are @FormUrlEncoded POSTs whose @Field values become the form body, while getCertAddress
 * posts a whole params object as its body. queryPay takes a pay_id and order_id to check a
 * payment's result. customSign's code is the verification code that send3rdCode is documented to
 * send for the same sign_id. Null arguments are dropped from both queries and forms.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.entity.CustomerCertBean
import cn.solsarex.android.saas.sales_only.entity.GetCertAddressParams
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.recharges.CenterDataEntity
import cn.solsarex.android.saas.sales_only.entity.recharges.CertAddressBean
import cn.solsarex.android.saas.sales_only.entity.recharges.PackageUseRecordBean
import cn.solsarex.android.saas.sales_only.entity.recharges.PayInfoBean
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargeRecordBean

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Most paths start with a slash, so Retrofit resolves them from the host root. getPayCenterData
 * has no slash, so it resolves against the base URL's own path. Kotlin defaults apply when callers
 * omit arguments. getBuyServiceList sends start=0 and limit=2147483647 (Int.MAX_VALUE), asking for
 * as many rows as an Int allows in one page. saveOrder always sends pay_client=4 unless a caller
 * overrides it. getSignList and getCertList page by Constant.PAGE_NUM, and a null start is left
 * out. The sign, owed-order and transfer calls send their ids and codes as form fields, and any
 * null field is skipped rather than sent empty.
 */
interface SignApi {
    /**
     * 检查证书地址
     */
    @POST("/eSign/getCertAddress")
    fun getCertAddress(@Body params: GetCertAddressParams): Flowable<ResponseData<CertAddressBean>>

    /**
     * 获取中心数据
     */
    @GET("signCharge/getPayCenterData")
    fun getPayCenterData(): Flowable<ResponseData<CenterDataEntity>>

    /**
     * 获取支付套餐列表
     */
    @GET("/signCharge/getBuyServiceList")
    fun getBuyServiceList(@Query("pay_type") pay_type: String? = null,
                          @Query("pay_status") pay_status: String? = null,
                          @Query("start_date") start_date: String? = null,
                          @Query("end_date") end_date: String? = null,
                          @Query("start") start: Int = 0,
                          @Query("limit") limit: Int = Int.MAX_VALUE): Flowable<ResponseData<ListData<RechargeRecordBean>>>

    /**
     * 保存订单信息
     */
    @FormUrlEncoded
    @POST("/signCharge/saveOrder")
    fun saveOrder(@Field("service_id") service_id: String?,
                  @Field("pay_type") pay_type: String?,
                  @Field("invite_code") invite_code: String?,
                  @Field("pay_client") pay_client: String = "4"): Flowable<ResponseData<PayInfoBean>>

    /**
     * 查询支付结果
     */
    @GET("/signCharge/queryPay")
    fun queryPay(@Query("pay_id") pay_id: String?,
                 @Query("order_id") order_id: String?): Flowable<ResponseData<RechargeRecordBean>>

    /**
     * 获取记录
     */
    @GET("/signCharge/getCustomSignLog")
    fun getSignList(@Query("word") word: String?,
                    @Query("start_date") start_date: String?,
                    @Query("end_date") end_date: String?,
                    @Query("start") start: Int?,
                    @Query("limit") limit: Int? = Constant.PAGE_NUM,
                    @Query("custom_id") custom_id: String?): Flowable<ResponseData<ListData<PackageUseRecordBean>>>

    /**
     * 获取记录
     */
    @GET("/signCharge/getCustomCertLog")
    fun getCertList(@Query("word") word: String?,
                    @Query("start_date") start_date: String?,
                    @Query("end_date") end_date: String?,
                    @Query("start") start: Int?,
                    @Query("limit") limit: Int? = Constant.PAGE_NUM,
                    @Query("custom_id") custom_id: String?): Flowable<ResponseData<ListData<PackageUseRecordBean>>>

    /**
     * 商户对账单签字
     * @param sell_id 订单ID
     * @param file_id 图片ID
     * @param key 验证码
     */
    @FormUrlEncoded
    @POST("/sign")
    fun sign(@Field("sell_id") sell_id: String?,
             @Field("file_id") file_id: String?,
             @Field("key") key: String?): Flowable<ResponseData<CustomerCertBean>>

    /**
     * 商户欠单签字
     */
    @FormUrlEncoded
    @POST("/owedSign")
    fun signOwedOrder(@Field("id") id: String?,
                      @Field("file_id") file_id: String?,
                      @Field("key") key: String?): Flowable<ResponseData<CustomerCertBean>>

    /**
     * 商户间流转签字
     * @param sign_id 签字ID
     * @param code 验证码
     */
    @FormUrlEncoded
    @POST("/customSign")
    fun customSign(@Field("sign_id") sign_id: String?,
                   @Field("code") code: String?): Flowable<ResponseData<Any>>

    /**
     * 商户间流转签字--发送验证码
     * @param sign_id 签字ID
     * @param phone 手机号
     */
    @FormUrlEncoded
    @POST("/send3rdCode")
    fun send3rdCode(@Field("sign_id") sign_id: String?,
                    @Field("phone") phone: String?): Flowable<ResponseData<Any>>

    /**
     * 销售单签字 - 判断是否有权限使用该功能
     */
    @FormUrlEncoded
    @POST("/checkCustomCert")
    fun checkCustomCert(@Field("custom_id") custom_id: String?): Flowable<ResponseData<CustomerCertBean>>

    /**
     * 销售单签字 - 商户接口签字
     */
    @FormUrlEncoded
    @POST("/eSign/sendSignUrl")
    fun sendSignUrl(@Field("sell_id") sell_id: String?): Flowable<ResponseData<Any>>
}
