/*
 * Declares the Retrofit calls for taking payment on sales and receipts, each returning an RxJava
 * Flowable of ResponseData. It covers listing online pay types, starting scan payments, checking
 * their result and the company's online state, and the form-encoded charge, pay, query, update and
 * micropay calls.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.OnlinePayTypeEntity
import cn.solsarex.android.saas.sales_only.entity.PayInfo
import cn.solsarex.android.saas.sales_only.entity.PayResult
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckParams
import cn.solsarex.android.saas.sales_only.entity.ScanPayEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayOpenEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayParams
import cn.solsarex.android.saas.sales_only.entity.UpdatePayBody

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getOnlinePayTypeList defaults both flags to the string 0, so an omitted argument still sends the
 * parameter with 0; only an explicit null leaves it out. charge posts the same fields as pay plus
 * amount and account_id. queryPayResult and updatePay both take sell_id and pay_id and parse into
 * PayResult. times is sent as a String field.
 */
interface PayApi {

    /**
     * 获取支持的线上支付类型
     */
    @GET("/account/getOnlinePayTypeList")
    fun getOnlinePayTypeList(
        @Query("is_need_bag") is_need_bag: String? = "0",
        @Query("is_need_zft") is_need_zft: String? = "0"
    ): Flowable<ResponseData<List<OnlinePayTypeEntity>>>

    /**
     * 收款单线上支付
     */
    @POST("/receipt/receiptOnlinePay")
    fun receiptOnlinePay(@Body params: ScanPayParams): Flowable<ResponseData<ScanPayEntity>>

    /**
     * Shares ScanPayParams and ScanPayEntity with receiptOnlinePay and the two calls below, so one
     * params object and one result handler serve all four; only the path differs.
     */
    @POST("/sell/sellMergeOnlinePay")
    fun sellMergeOnlinePay(@Body params: ScanPayParams): Flowable<ResponseData<ScanPayEntity>>

    /**
     * checkOnlinePayResult takes its own ScanPayCheckParams body rather than the ScanPayParams
     * sent here, so the caller builds a separate object to query a result.
     */
    @POST("/sell/sellOnlinePay")
    fun sellOnlinePay(@Body params: ScanPayParams): Flowable<ResponseData<ScanPayEntity>>

    /**
     * Like the sale calls above, this posts a ScanPayParams body and returns a ScanPayEntity.
     * Unlike the form-encoded sale calls, these bodies go through the configured converter.
     */
    @POST("/sell/sellOnlineReceipt")
    fun sellOnlineReceipt(@Body params: ScanPayParams): Flowable<ResponseData<ScanPayEntity>>

    /**
     *  查询线上支付结果
     */
    @POST("/paymentLog/checkOnlinePayResult")
    fun checkOnlinePayResult(@Body params: ScanPayCheckParams): Flowable<ResponseData<ScanPayCheckEntity>>

    /**
     * 检查公司线上支付是否开通
     */
    @GET("/company/getCompanyOnlineState")
    fun getCompanyOnlineState(): Flowable<ResponseData<ScanPayOpenEntity>>

    /**
     * 快销
     */
    @FormUrlEncoded
    @POST("/sell/charge")
    fun charge(
        @Field("sell_id") sell_id: String?, @Field("pay_type") pay_type: String?,
        @Field("term_id") term_id: String?, @Field("fuiou_order_type") fuiou_order_type: String?,
        @Field("auth_code") auth_code: String?, @Field("amount") amount: String?,
        @Field("account_id") account_id: String?
    ): Flowable<ResponseData<PayInfo>>

    /**
     * 普通销售单
     */
    @FormUrlEncoded
    @POST("/sell/pay")
    fun pay(
        @Field("sell_id") sell_id: String?, @Field("pay_type") pay_type: String?,
        @Field("term_id") term_id: String?, @Field("fuiou_order_type") fuiou_order_type: String?,
        @Field("auth_code") auth_code: String?
    ): Flowable<ResponseData<PayInfo>>

    /**
     * 查询支付结果
     */
    @FormUrlEncoded
    @POST("/sell/queryPay")
    fun queryPayResult(
        @Field("sell_id") sell_id: String?, @Field("pay_id") pay_id: String?,
        @Field("charge_type") charge_type: String?, @Field("times") times: String?
    ): Flowable<ResponseData<PayResult>>

    /**
     * 更新付款
     */
    @FormUrlEncoded
    @POST("/sell/updatePay")
    fun updatePay(
        @Field("sell_id") sell_id: String?,
        @Field("pay_id") pay_id: String?
    ): Flowable<ResponseData<PayResult>>

    /**
     * 更新工行刷卡信息
     */
    @POST("/sell/updateIcbcPay")
    fun updatePayForIcbc(
        @Body updatePayBody: UpdatePayBody
    ): Flowable<ResponseData<Any>>

    /**
     * 线上支付
     */
    @FormUrlEncoded
    @POST("/payCenter/fuiouMicropay")
    fun micropay(
        @Field("order_id") order_id: String?,
        @Field("order_type") order_type: String?,
        @Field("term_id") term_id: String?,
        @Field("auth_code") auth_code: String?
    ): Flowable<ResponseData<Any>>
}
