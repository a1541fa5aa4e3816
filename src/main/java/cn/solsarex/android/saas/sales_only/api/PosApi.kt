/*
 * Declares the Retrofit calls for POS payment logs: a permission check, a filtered paged history
 * list and a charge request posted as form fields. Each returns a cold Flowable of ResponseData.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.pos.PosHistoryListData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PosApi {


    @POST("/paymentLog/checkPosPermission")
    fun checkPermission(): Flowable<ResponseData<Any>>


    /**
     * Every filter here is nullable, and Retrofit drops a null query value, so passing null leaves
     * that filter out of the request.
     */
    @GET(value = "/paymentLog/index")
    fun getHistoryList(@Query("start") start: Int,
                  @Query("limit") limit: Int,
                  @Query("order_no") order_no: String?,
                  @Query("deal_type") deal_type: String?,
                  @Query("pay_type") pay_type: String?,
                  @Query("create_user_id") create_user_id: String?,
                  @Query("begin_date") begin_date: String?,
                  @Query("end_date") end_date: String?): Flowable<ResponseData<PosHistoryListData>>


    /**
     * Each map entry becomes one form field in the request body.
     */
    @FormUrlEncoded
    @POST(value = "/paymentLog/posCharge")
    fun pos(@FieldMap map: Map<String, String>): Flowable<ResponseData<Any>>
}
