package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.DataAuthEntity
import cn.solsarex.android.saas.sales_only.entity.GiveOrder
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReceipt
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayParams
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.ShareExtensionEntity
import cn.solsarex.android.saas.sales_only.entity.TraceList
import cn.solsarex.android.saas.sales_only.entity.sales.SalesOrderListData
import cn.solsarex.android.saas.sales_only.entity.sales.SettlePriceSaveReq

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @className SalesOrderApi.kt
 * @description 销售单接口
 */
interface SalesOrderApi {
    /**
     * 销售单列表
     */
    @GET(value = "/sell/index")
    fun list(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("state") state: String?,
        @Query("custom_id") custom_id: String?,
        @Query("shop_id") shop_id: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("create_user_id") create_user_id: String?,
        @Query("order_no") order_no: String?,
        @Query("delivery_status") delivery_status: String?,
        @Query("begin_date") begin_date: String?,
        @Query("end_date") end_date: String?,
        @Query("account_id") account_id: String?,
        @Query("min_owed") min_owed: String?,
        @Query("max_owed") max_owed: String?,
        @Query("received_state") received_state: String?, //支付状态
        @Query("sell_user_id") sell_user_id: String?, //销售人员
        @Query("trace_no") trace_no: String?,//批次号搜索
        @Query("remark") remark: String?,//备注搜索
        @Query("products") products: String,//商品id
        @Query("keyword") keyword: String?,//销售单编号
        @Query("show_product") show_product: String? = "1",
        @Query("batchs") batchs: String?,
        @Query("container_nos") container_nos: String?,
    ): Flowable<ResponseData<SalesOrderListData>>

    /**
     * 销售赠送单列表
     */
    @GET(value = "/sellGive/index")
    fun listGiveOrder(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("state") state: String?,
        @Query("shop_id") shop_id: String?,
        @Query("custom_id") custom_id: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("begin_date") start_date: String?,
        @Query("end_date") end_date: String?,
        @Query("order_no") order_no: String?): Flowable<ResponseData<ListData<SalesOrder>>>

    /**
     * 销售赠送单详情
     */
    @GET(value = "/sellGive/detail")
    fun detailGiveOrder(@Query("sell_give_id") sellGiveId: String?): Flowable<ResponseData<SalesOrder>>

    /**
     * 撤销销售赠送单
     */
    @FormUrlEncoded
    @POST(value = "/sellGive/revoke")
    fun cancelGiveOrder(@Field("sell_give_id") sellGiveId: String?): Flowable<ResponseData<SalesOrder>>


    /**
     * 添加销售赠单
     */
    @POST(value = "/sellGive/save")
    fun saveGiveOrder(@Body giveOrder: GiveOrder): Flowable<ResponseData<SalesOrder>>


    /**
     * 销售单详情
     */
    @GET(value = "/sell/detail")
    fun detail(@Query("sell_id") sellId: String?, @Query("is_merge_goods") is_merge_goods: String?, @Query("print_batch_set") print_batch_set: String?, @Query("print_level_set") print_level_set: String?, @Query("print_source_set") print_source_set: String?, @Query("sell_print") sell_print: String = "1"): Flowable<ResponseData<SalesOrder>>

    /**
     * 销售单详情
     */
    @GET(value = "/sell/detail")
    fun detail(@Query("sell_id") sellId: String?): Flowable<ResponseData<SalesOrder>>

    /**
     * 添加销售单/预约单
     */
    @POST(value = "/sell/save")
    fun save(@Body salesOrder: SalesOrderParams?): Flowable<ResponseData<SalesOrder>>

    /**
     * 修改销售单/预约单
     */
    @POST(value = "/sell/modify")
    fun modify(@Body salesOrder: SalesOrderParams?): Flowable<ResponseData<SalesOrder>>

    /**
     * 删除销售单/预约单
     */
    @FormUrlEncoded
    @POST(value = "/sell/delete")
    fun delete(@Field("sell_id") sell_id: String?): Flowable<ResponseData<Any>>


    /**
     * 撤销待配送销售单
     */
    @FormUrlEncoded
    @POST(value = "/sell/reserveRevoke")
    fun revokePrepare(@Field("sell_id") sellId: String?): Flowable<ResponseData<SalesOrder>>

    /**
     * 撤销销售单
     */
    @FormUrlEncoded
    @POST(value = "/sell/revoke")
    fun revoke(@Field("sell_id") sellId: String?): Flowable<ResponseData<SalesOrder>>

    /**
     * 销售撤销审核
     */
    @FormUrlEncoded
    @POST(value = "/sell/revokeApprove")
    fun revokeApprove(@Field("sell_id") sellId: String?, @Field("state") state: String?): Flowable<ResponseData<SalesOrder>>


    /**
     * 取消销售单/预约单
     */
    @FormUrlEncoded
    @POST(value = "/sell/cancel")
    fun cancel(@Field("sell_id") sellId: String?): Flowable<ResponseData<SalesOrder>>


    /**
     * 更新配送状态
     */
    @FormUrlEncoded
    @POST(value = "/sell/saveDeliveryStatus")
    fun saveDeliveryStatus(@Field("sell_id") sell_id: String, @Field("delivery_status") delivery_status: String): Flowable<ResponseData<Any>>


    /**
     * 获取销售单分享
     */
    @GET(value = "/sell/shareOrderNew")
    fun shareOrder(@Query("sell_id") sell_id: String?, @Query("share_type") share_type: String?): Flowable<ResponseData<Share>>


    /**
     * 获取POS机账户信息
     */
    @GET(value = "/accountLog/account?is_pos=1")
    fun getAccountList(@Query("shop_id") shop_id: String?): Flowable<ResponseData<ArrayList<Account>>>

    /**
     * 销售人员获取常用账户信息
     */
    @GET(value = "/account/getUsuallyAccountList")
    fun getUsuallyAccountList(): Flowable<ResponseData<ArrayList<Account>>>


    /**
     * 获取赠送单权限
     */
    @GET(value = "/sellGive/getDataAuth")
    fun getGiveAuth(): Flowable<ResponseData<DataAuthEntity>>


    /**
     * 批次号查询销售单
     */
    @GET(value = "/sell/detail")
    fun getDetail(@Query("trace_no") trace_no: String, @Query("shop_id") shop_id: String, @Query("tdate") tdate: String): Flowable<ResponseData<SalesOrder>>

    /**
     * 批次号查询批次信息
     */
    @GET(value = "/sell/getTraceList")
    fun getTraceList(@Query("start") start: Int, @Query("limit") limit: Int, @Query("tdate") state: String?): Flowable<ResponseData<ListData<TraceList>>>


    /**
     * 收款明细
     */
    @GET(value = "/sell/chargeLog")
    fun chargeLog(@Query("sell_id") sell_id: String): Flowable<ResponseData<ListData<SalesOrderReceipt>>>


    /**
     * 合单会款打印
     */
    @GET(value = "/sell/mergeCashPrintDetail")
    fun mergeCashPrintDetail(@Query("sell_ids") sell_ids: String): Flowable<ResponseData<SalesOrder>>


    /**
     * 销售单支付
     */
    @POST("/sell/pay")
    fun sellPay(@Body params: SellPayParams?): Flowable<ResponseData<SellPayEntity>>

    /**
     * 扫码后查询支付状态
     */
    @POST("/sell/queryPay")
    fun sellPayQuery(@Body params: SellPayQueryParams?): Flowable<ResponseData<SellPayQueryEntity>>

    /**
     * 修改销售单实收单价
     */
    @POST("/sell/saveSettlePrice")
    fun saveSettlePrice(@Body req: SettlePriceSaveReq): Flowable<ResponseData<Any>>

    /**
     * 销售单-获取分享数据-带推送链接
     */
    @GET("/share/getShareUrl")
    fun shareShareExtension(@Query("share_type") share_type: String?, @Query("ids") ids: String?,@Query("order_id") order_id: String?): Flowable<ResponseData<ShareExtensionEntity>>

    /**
     * 点击分享统计数据接口 - 销售单
     */
    @GET("/share/saveClickShare")
    fun saveClickShare(@Query("share_type") share_type: String?,@Query("channel_type") channel_type: Int): Flowable<ResponseData<Any>>

    /**
     * 分享成功返回
     */
    @GET("/share/saveShareSucceed")
    fun saveShareSucceed(@Query("share_id") share_id:String?):Flowable<ResponseData<Any>>
    /**
     * 点击分享统计数据-新版
     */
    @POST("share/saveClickShareLog")
    fun saveClickShare2(@Body requestBody: RequestBody):Flowable<ResponseData<Any>>
}
