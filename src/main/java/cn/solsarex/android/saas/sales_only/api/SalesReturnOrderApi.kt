/*
 * Declares the Retrofit calls for sales return orders: a filtered paged list, detail, revoke,
 * cancel, save, modify, delete, the return reason list, print data and share data. Orders are
 * identified by return_id, which goes as a query value on the GET calls and as a form field on
 * revoke, cancel and delete. New returns go up as a SalesOrderReturnParams body and edits as a
 * ReturnModifyParams body. Saving returns the resulting SalesOrderReturn, while modifying yields
 * only ResponseData<Any>.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ReturnModifyParams
import cn.solsarex.android.saas.sales_only.entity.ReturnReason
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturnParams
import cn.solsarex.android.saas.sales_only.entity.Share

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * detail and printDetail call the same /sellReturn/detail path and differ only in whether
 * return_id may be null; a null return_id is left out of the query. In list, the filter is sent
 * under the plural query name shop_ids although the Kotlin parameter is named shop_id, and every
 * null filter is dropped from the request. printReturnOrder returns the raw body as a String
 * instead of ResponseData.
 */
interface SalesReturnOrderApi {

    /**
     * 销售退货
     */
    @GET(value = "/sellReturn/index")
    fun list(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("state") state: String?,
        @Query("sell_id") sell_id: String?,
        @Query("create_user_id") create_user_id: String?,
        @Query("shop_ids") shop_id: String?,
        @Query("word") word: String?,
        @Query("warehouse_ids") warehouse_ids: String?,
        @Query("pay_state") pay_state: String?,
        @Query("custom_ids") custom_ids: String?,
        @Query("account_ids") account_ids: String?,
        @Query("start_amount") start_amount: String?,
        @Query("end_amount") end_amount: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?): Flowable<ResponseData<ListData<SalesOrderReturn>>>

    /**
     * 商家退货详情
     */
    @GET(value = "/sellReturn/detail")
    fun detail(@Query("return_id") returnId: String): Flowable<ResponseData<SalesOrderReturn>>

    /**
     * 退货详情
     */
    @GET(value = "/sellReturn/detail")
    fun printDetail(@Query("return_id") returnId: String?): Flowable<ResponseData<SalesOrderReturn>>

    /**
     * 撤销退货单
     */
    @FormUrlEncoded
    @POST(value = "/sellReturn/revoke")
    fun revoke(@Field("return_id") returnId: String?): Flowable<ResponseData<SalesOrderReturn>>


    /**
     * 取消退货单
     */
    @FormUrlEncoded
    @POST(value = "/sellReturn/cancel")
    fun cancel(@Field("return_id") returnId: String?): Flowable<ResponseData<Any>>

    /**
     * 获取退货原因
     */
    @GET(value = "/app/getReturnReason")
    fun getReturnReasonList(): Flowable<ResponseData<ArrayList<ReturnReason>>>


    /**
     * 添加退货单
     */
    @POST(value = "/sellReturn/save")
    fun saveSalesRetrun(@Body params: SalesOrderReturnParams): Flowable<ResponseData<SalesOrderReturn>>

    /**
     * 修改退货单
     */
    @POST(value = "/sellReturn/modify")
    fun saveModifyReturn(@Body params: ReturnModifyParams): Flowable<ResponseData<Any>>

    /**
     * 删除退货单
     */
    @FormUrlEncoded
    @POST(value = "/sellReturn/delete")
    fun delete(@Field("return_id") return_id: String?): Flowable<ResponseData<Any>>

    /**
     * 退货单打印
     */
    @GET(value = "/sellReturn/sellReturnDetail")
    fun printReturnOrder(@Query("return_id") returnId: String?): Flowable<String>


    /**
     * 销售退货分享
     */
    @GET(value = "/sellReturn/shareSellReturnOrder")
    fun shareReturnOrder(@Query("return_id") return_id: String?): Flowable<ResponseData<Share>>
}
