/*
 * Covers stock-loss orders over Retrofit: a paged, filterable list, a detail lookup by loss_id,
 * revoke and delete as form posts, saving a whole order as a request body, and a price-permission
 * check. Save returns the same StockLossDetail type as the detail call.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.StockLoss
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.entity.StockLossSaveBody
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface StockLossApi {
    /**
     * state is a nullable Int, so null leaves the state filter out entirely, while start and limit
     * are always sent.
     */
    @GET("/stockLoss/index")
    fun getStockLossList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("state") state: Int?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("order_no") order_no: String?,
        @Query("begin_date") begin_date: String?,
        @Query("end_date") end_date: String?,
        @Query("create_user_id") create_user_id: String?,
        @Query("shop_id") shop_id: String?
    ): Flowable<ResponseData<ListData<StockLoss>>>

    @GET("/stockLoss/detail")
    fun getStockLossDetailData(
        @Query("loss_id") loss_id: String?
    ): Flowable<ResponseData<StockLossDetail>>

    /**
     * Revoke and delete both send loss_id as a form field, and a null id leaves the field out of
     * the body.
     */
    @FormUrlEncoded
    @POST("/stockLoss/revoke")
    fun revoke(
        @Field("loss_id") loss_id: String?
    ): Flowable<ResponseData<Any>>

    @FormUrlEncoded
    @POST("/stockLoss/delete")
    fun delete(
        @Field("loss_id") loss_id: String?
    ): Flowable<ResponseData<Any>>

    /**
     * The body is serialised by the converter configured on the Retrofit instance.
     */
    @POST("/stockLoss/sellerSave")
    fun save(
        @Body body: StockLossSaveBody?
    ): Flowable<ResponseData<StockLossDetail>>

    @GET("/stockLoss/checkShowStockPriceAuth")
    fun checkShowStockPriceAuth(): Flowable<ResponseData<String>>
}
