/*
 * Declares the Retrofit endpoints for four groups of store orders: the plain and relay order flows
 * and their two whole-order return flows. Each call returns an RxJava Flowable of ResponseData.
 * Within each group, a paged list call yields ListData rows and a detail call fetches one record
 * by order_id or return_id. POST calls then act on that id. The form-encoded posts send only
 * order_id, while the build-sell, build-return and reject posts take a RequestBody the caller has
 * already built, content type included. The batch lookups serve the return groups and filter
 * batches by word, product type, order and store product.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderDetailResult
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderDetailResult
import cn.solsarex.android.saas.sales_only.ui.module.summary.CommonBatchInfo

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * List methods take start and limit as required Ints and their filters as nullable Strings;
 * Retrofit omits a null query parameter, so passing null drops that filter. If the caller omits
 * sell_user_id, or shop_ids in the three plain order lists, the default reads SpUtils on that
 * call, so a value newly saved under sp_user_id or sp_shop_id applies to the next request.
 * Positional callers must watch argument order: the relay self-order list takes pay_type before
 * pay_status, while the plain lists take pay_status first. Because each path starts with a slash,
 * Retrofit resolves it against the base URL's host and drops any base path.
 */
interface LujiaApi {

    /**
     * 零批销售单
     */

    //加载零批商城待发货订单列表
    @GET("/StoreUserOrder/getUserPushOrderList")
    fun getUserPushOrderList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("word") word: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("pay_status") pay_status: String?,
        @Query("order_status") order_status: String?,
        @Query("custom_ids") custom_ids: String?,
        @Query("shop_ids") shop_ids: String?=SpUtils.getString("sp_shop_id"),
        @Query("sell_user_id") sell_user_id: String? = SpUtils.getString("sp_user_id")
    ): Flowable<ResponseData<ListData<OrderData>>>

    //加载商城订单列表
    @GET("/StoreUserOrder/getUserSelfOrderList")
    fun getUserSelfOrderList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("word") word: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("pay_status") pay_status: String?,
        @Query("pay_type") pay_type: String?,
        @Query("order_status") order_status: String?,
        @Query("custom_ids") custom_ids: String?,
        @Query("shop_ids") shop_ids: String?=SpUtils.getString("sp_shop_id"),
        @Query("sell_user_id") sell_user_id: String? = SpUtils.getString("sp_user_id")
    ): Flowable<ResponseData<ListData<OrderData>>>

    //聚单列表
    @GET("/storeUserOrder/getMergeSelfOrderList")
    fun getMergeSelfOrderList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("word") word: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("pay_status") pay_status: String?,
        @Query("pay_type") pay_type: String?,
        @Query("order_status") order_status: String?,
        @Query("custom_ids") custom_ids: String?,
        @Query("shop_ids") shop_ids: String?=SpUtils.getString("sp_shop_id"),
        @Query("sell_user_id") sell_user_id: String? = SpUtils.getString("sp_user_id")
    ): Flowable<ResponseData<ListData<OrderData>>>

    //订单详情
    @GET("/StoreUserOrder/orderDetail")
    fun getOrderDetail(
        @Query("order_id") order_id: String?,
        @Query("remind_id") remind_id: String?
    ): Flowable<ResponseData<OrderDetailResult>>

    //发货操作
    @POST("/StoreUserOrder/sendProduct")
    @FormUrlEncoded
    fun sendProduct(@Field("order_id") order_id: String?): Flowable<ResponseData<Any>>

    //确认收款并生成销售单
    @POST("/StoreUserOrder/saveOrderAndBuildSell")
    fun saveOrderAndBuildSell(@Body body: RequestBody): Flowable<ResponseData<Any>>

    //取消订单
    @POST("/StoreUserOrder/cancelOrder")
    @FormUrlEncoded
    fun cancelOrder(@Field("order_id") order_id: String?): Flowable<ResponseData<Any>>

    //删除订单
    @POST("/StoreUserOrder/deleteOrder")
    @FormUrlEncoded
    fun deleteOrder(@Field("order_id") order_id: String?): Flowable<ResponseData<Any>>

    /**
     * 整单售后单
     */

    //销退申请列表
    @GET("/StoreReturnOrder/getReturnOrderList")
    fun getStoreReturnOrderList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("word") word: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("order_status") order_status: String?,
        @Query("audit_user_id") audit_user_id: String?,
        @Query("sell_user_id") sell_user_id: String? = SpUtils.getString("sp_user_id")
    ): Flowable<ResponseData<ListData<ServiceOrderData>>>

    //销退申请详情
    @GET("/StoreReturnOrder/orderDetail")
    fun getStoreReturnOrderDetail(
        @Query("return_id") return_id: String?
    ): Flowable<ResponseData<ServiceOrderDetailResult>>

    //销退申请生成销退单
    @POST("/StoreReturnOrder/saveAndBuildReturnOrder")
    fun saveReturnOrderAndBuildSell(@Body body: RequestBody): Flowable<ResponseData<Any>>

    //销退申请拒绝
    @POST("/StoreReturnOrder/rejectReturn")
    fun saveReturnOrderReject(@Body body: RequestBody): Flowable<ResponseData<Any>>

    //根据商品搜索批次信息
    @GET("/storeReturnOrder/getBatchList")
    fun getMallReturnProductBatchList(
        @Query("word") word: String?,
        @Query("product_type") product_type: String?,
        @Query("order_id") order_id: String?,
        @Query("store_product_id") store_product_id: String?
    ): Flowable<ResponseData<ListData<CommonBatchInfo>>>

    /**
     * 接力零批销售单
     */

    //接力零批-订单列表
    @GET("/storeUserRelayOrder/getUserSelfOrderList")
    fun getUserSelfRelayOrderList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("word") word: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("pay_type") pay_type: String?,
        @Query("pay_status") pay_status: String?,
        @Query("order_status") order_status: String?,
        @Query("custom_ids") custom_ids: String?,
        @Query("sell_user_id") sell_user_id: String? = SpUtils.getString("sp_user_id")
    ): Flowable<ResponseData<ListData<OrderData>>>

    //接力零批-待发货订单列表
    @GET("/storeUserRelayOrder/getUserPushOrderList")
    fun getUserPushRelayOrderList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("word") word: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("pay_status") pay_status: String?,
        @Query("order_status") order_status: String?,
        @Query("custom_ids") custom_ids: String?,
        @Query("sell_user_id") sell_user_id: String? = SpUtils.getString("sp_user_id")
    ): Flowable<ResponseData<ListData<OrderData>>>

    //接力零批-订单详情
    @GET("/StoreUserRelayOrder/orderDetail")
    fun getStoreUserRelayOrderDetail(
        @Query("order_id") order_id: String?
    ): Flowable<ResponseData<OrderDetailResult>>

    //接力零批-订单发货
    @POST("/StoreUserRelayOrder/sendProduct")
    @FormUrlEncoded
    fun sendStoreUserRelayOrderProduct(@Field("order_id") order_id: String?): Flowable<ResponseData<Any>>

    //接力零批-订单取消
    @POST("/StoreUserRelayOrder/cancelOrder")
    @FormUrlEncoded
    fun cancelStoreUserRelayOrder(@Field("order_id") order_id: String?): Flowable<ResponseData<Any>>

    //接力零批-确认收款并生成销售单
    @POST("/StoreUserRelayOrder/saveOrderAndBuildSell")
    fun saveStoreUserRelayOrderAndBuildSell(@Body body: RequestBody): Flowable<ResponseData<Any>>

    /**
     * 接力整单售后单
     */

    //接力整单售后单-申请销退列表
    @GET("/StoreRelayReturnOrder/getReturnOrderList")
    fun getSolitaireReturnOrderList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("word") word: String?,
        @Query("start_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("order_status") order_status: String?,
        @Query("audit_user_id") audit_user_id: String?,
        @Query("sell_user_id") sell_user_id: String? = SpUtils.getString("sp_user_id")
    ): Flowable<ResponseData<ListData<ServiceOrderData>>>

    //接力整单售后单-申请销退详情
    @GET("/StoreRelayReturnOrder/orderDetail")
    fun getSolitaireReturnOrderDetail(
        @Query("return_id") return_id: String?
    ): Flowable<ResponseData<ServiceOrderDetailResult>>

    //接力整单售后单-申请销退拒绝
    @POST("/StoreRelayReturnOrder/rejectReturn")
    fun saveSolitaireReturnOrderReject(@Body body: RequestBody): Flowable<ResponseData<Any>>

    //接力整单售后单-申请销退生成销退单
    @POST("/StoreRelayReturnOrder/saveAndBuildReturnOrder")
    fun saveSolitaireReturnOrderAndBuildSell(@Body body: RequestBody): Flowable<ResponseData<Any>>

    //根据商品搜索批次信息
    @GET("/StoreRelayReturnOrder/getBatchList")
    fun getSolitaireReturnProductBatchList(
        @Query("word") word: String?,
        @Query("product_type") product_type: String?,
        @Query("order_id") order_id: String?,
        @Query("store_product_id") store_product_id: String?
    ): Flowable<ResponseData<ListData<CommonBatchInfo>>>
}
