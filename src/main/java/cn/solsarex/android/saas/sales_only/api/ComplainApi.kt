/*
 * Declares the Retrofit calls for purchase complaints: a filtered, paged list, fetching one
 * complaint's detail, two ways of posting a whole ComplainDetail, and form posts that revoke,
 * close or delete a complaint by id. Each result arrives as ResponseData through an RxJava
 * Flowable. The two posting calls return a ComplainDetail, while the revoke, close and delete
 * calls return ResponseData<Any>.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ComplainDetail
import cn.solsarex.android.saas.sales_only.entity.ComplainItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * In getComplainList, defaulted parameters alternate with required ones, so a Kotlin caller
 * relying on the null defaults must pass later arguments by name. Each null is dropped from the
 * query. pageSize is non-null and always sent, and keyword goes out as word.
 */
interface ComplainApi {

    /**
     * 采购投诉列表
     *
     * @param saleOrderNo 销售单编号
     * @param buyOrderNo 进货单编号
     * @param state 单据状态
     * @param dealStatus 处理结果
     * @param initiator 投诉发起人ID,多个逗号分隔
     * @param supplierIds 供应商ID,多个逗号分隔
     * @param batchCodes 批号,多个逗号分隔
     * @param productIds 品类ID,多个逗号分隔
     * @param startDate 提交日期范围(开始)
     * @param endDate 提交日期范围(结束)
     * @param pageStart 页码
     * @param pageSize 每页数量
     */
    @GET("/buyComplain/complainList")
    fun getComplainList(
            @Query("order_no") saleOrderNo: String?,
            @Query("buy_order_no") buyOrderNo: String?,
            @Query("state") state: String? = null,
            @Query("deal_state") dealStatus: String?,
            @Query("complain_user_ids") initiator: String? = null,
            @Query("supplier_ids") supplierIds: String?,
            @Query("batchs") batchCodes: String? = null,
            @Query("products") productIds: String?,
            @Query("start_date") startDate: String? = null,
            @Query("end_date") endDate: String?,
            @Query("start") pageStart: String? = null,
            @Query("limit") pageSize: String,
            @Query("word") keyword: String?
    ): Flowable<ResponseData<ListData<ComplainItem>>>

    /**
     * The id is sent as complain_id, here and in each form post below.
     */
    @GET("/buyComplain/complainDetail")
    fun getComplainDetail(@Query("complain_id") id: String?): Flowable<ResponseData<ComplainDetail>>

    /**
     * saveComplain and savePendingComplain post the same ComplainDetail type to different paths
     * and both return a ComplainDetail from the server. A null detail makes Retrofit throw before
     * any request is made.
     */
    @POST("/buyComplain/saveComplain")
    fun saveComplain(@Body detail: ComplainDetail?): Flowable<ResponseData<ComplainDetail>>

    @POST("/buyComplain/pendingComplain")
    fun savePendingComplain(@Body detail: ComplainDetail?): Flowable<ResponseData<ComplainDetail>>

    @FormUrlEncoded
    @POST("/buyComplain/revokeComplain")
    fun revoke(@Field("complain_id") id: String?): Flowable<ResponseData<Any>>

    /**
     * close also posts reason, and a null reason is left out of the form body.
     */
    @FormUrlEncoded
    @POST("/buyComplain/closeComplain")
    fun close(@Field("complain_id") id: String?, @Field("reason") reason: String?): Flowable<ResponseData<Any>>

    @FormUrlEncoded
    @POST("/buyComplain/deleteComplain")
    fun delete(@Field("complain_id") id: String?): Flowable<ResponseData<Any>>

}
