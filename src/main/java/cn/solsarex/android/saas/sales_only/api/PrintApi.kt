/*
 * Declares the Retrofit calls for printing. They cover cloud printer setup (list, add, delete,
 * test, assign users), printer configuration lookups, per-document cloud print requests, print
 * data for the app to render, and sale order print settings. Each document print request passes
 * that document's id together with a device_id and gets back only ResponseData<Any>. printSell,
 * printStatisticsList and printReceipt instead return the raw response body as a String rather
 * than a ResponseData wrapper, which needs a converter on the Retrofit instance that can produce
 * String. getSellPrintSet reads the sale order print settings, and saveSellPrintSet posts a list
 * of SaleOrderPrintSettingEntity back.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PrintCloudAddParams
import cn.solsarex.android.saas.sales_only.entity.PrintCloudAssignEmployeeEntity
import cn.solsarex.android.saas.sales_only.entity.PrintCloudSettingEntity
import cn.solsarex.android.saas.sales_only.entity.PrintSettingConfigEntity
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * In sellXpPrint, sellDsPrint and customCheckXpPrint, device_id is nullable and Retrofit omits it
 * from the query when it is null. In storeUserRelayOrderXpPrint, storeUserOrderXpPrint,
 * stockLossXpPrint, sellGiveXpPrint, sellReturnXpPrint and receiptXpPrint, device_id is non-null,
 * so it is always sent. The two store order calls take a parameter named id but send it as
 * order_id. getSellPrintSet gives sell_id a Kotlin default of null, so a Kotlin caller that leaves
 * it out sends only is_print.
 */
interface PrintApi {

    /**
     * 云打印
     */
    @FormUrlEncoded
    @POST(value = "/print/yunPrint")
    fun uploadCloudPrint(@Field("content") content: String?): Flowable<ResponseData<Any>>


    /**
     * 获取云打印列表
     */
    @GET(value = "/printerSet/getPrintCloudList")
    fun getPrintCloudList(@Query("start") start: Int, @Query("limit") limit: Int): Flowable<ResponseData<ListData<PrintCloudSettingEntity>>>


    /**
     * 获取云打印配置
     */
    @GET(value = "/system/printerConfig")
    fun getPrinterConfig(): Flowable<ResponseData<List<PrintSettingConfigEntity>>>

    /**
     * Unlike getPrinterConfig, which returns a plain list, this call returns a paged ListData of
     * the same PrintSettingConfigEntity type, narrowed by mode_types. When mode_types is null,
     * Retrofit leaves it out, and the query carries no mode_types at all.
     */
    @GET(value = "/print/getPrinterList")
    fun getPrinterList(@Query("mode_types") mode_types:String?): Flowable<ResponseData<ListData<PrintSettingConfigEntity>>>


    /**
     * 删除云打印
     */
    @FormUrlEncoded
    @POST(value = "/printerSet/deleteShopConfig")
    fun deletePrintCloud(@Field("id") id: String?): Flowable<ResponseData<Any>>

    /**
     * 添加云打印
     */
    @POST(value = "/printerSet/saveShopConfig")
    fun savePrintCloud(@Body params: PrintCloudAddParams): Flowable<ResponseData<PrintCloudSettingEntity>>

    /**
     * 云打印测试
     */
    @GET(value = "/printerSet/printDemo")
    fun printCloudDemo(@Query("id") id: String?): Flowable<ResponseData<Any>>


    /**
     * 销售单打印
     */
    @GET(value = "/sell/sellXpPrint")
    fun sellXpPrint(@Query("sell_id") sell_id: String?, @Query("device_id") device_id: String?): Flowable<ResponseData<Any>>


    /**
     * 云打印添加使用人员
     */
    @FormUrlEncoded
    @POST(value = "/printerSet/addPrintUser")
    fun addPrinterCloudUser(@Field("ids") ids: String?, @Field("printer_config_id") printer_config_id: String?): Flowable<ResponseData<Any>>

    /**
     * 终端列表
     */
    @GET(value = "/printerSet/getUserList")
    fun getPrintCloudAssignEmployeeList(@Query("start") start: Int, @Query("limit") limit: Int, @Query("word") word: String?, @Query("shop_id") shop_id: String?, @Query("id") id: String?): Flowable<ResponseData<ListData<PrintCloudAssignEmployeeEntity>>>


    /**
     * 验证调整云云打印
     */
    @GET(value = "/xpPrint/customCheckXpPrint")
    fun customCheckXpPrint(@Query("ids") ids: String?, @Query("device_id") device_id: String?, @Query("custom_id") custom_id: String?): Flowable<ResponseData<Any>>


    /**
     * 商城订单云打印
     */
    @GET(value = "/xpPrint/storeUserRelayOrderXpPrint")
    fun storeUserRelayOrderXpPrint(@Query("order_id") id: String?, @Query("device_id") device_id: String): Flowable<ResponseData<Any>>

    /**
     * 商城订单云打印
     */
    @GET(value = "/xpPrint/storeUserOrderXpPrint")
    fun storeUserOrderXpPrint(@Query("order_id") id: String?, @Query("device_id") device_id: String): Flowable<ResponseData<Any>>


    /**
     * 报损单打印
     */
    @GET(value = "/xpPrint/stockLossXpPrint")
    fun stockLossXpPrint(@Query("loss_id") loss_id: String?, @Query("device_id") device_id: String): Flowable<ResponseData<Any>>

    /**
     * 销售赠送打印
     */
    @GET(value = "/xpPrint/sellGiveXpPrint")
    fun sellGiveXpPrint(@Query("sell_give_id") sell_give_id: String?, @Query("device_id") device_id: String): Flowable<ResponseData<Any>>

    /**
     * 退货单打印
     */
    @GET(value = "/sellReturn/sellReturnXpPrint")
    fun sellReturnXpPrint(@Query("return_id") return_id: String?, @Query("device_id") device_id: String): Flowable<ResponseData<Any>>

    /**
     * 调整单打印
     */
    @GET(value = "/xpPrint/sellDsPrint")
    fun sellDsPrint(@Query("sell_id") sell_id: String?, @Query("device_id") device_id: String?): Flowable<ResponseData<Any>>

    /**
     * 收款单打印
     */
    @GET(value = "/xpPrint/receiptXpPrint")
    fun receiptXpPrint(@Query("receipt_id") receipt_id: String?, @Query("device_id") device_id: String): Flowable<ResponseData<Any>>


    /**
     * 获取新版模板
     */
    @GET(value = "/sell/getTemplate")
    fun getPrintTemplateType(): Flowable<ResponseData<Boolean>>

    /**
     * 销售单蓝牙打印接口
     */
    @GET(value = "/sell/sellDetail")
    fun printSell(@Query("sell_id") sellId: String?, @Query("is_merge_goods") is_merge_goods: String?, @Query("print_batch_set") print_batch_set: String?,
                  @Query("print_level_set") print_level_set: String?, @Query("print_source_set") print_source_set: String?): Flowable<String>

    /**
     * 销售统计打印
     */
    @GET(value = "/sellSummary/statisticsListH5")
    fun printStatisticsList(@Query("tdate") tdate: String): Flowable<String>

    /**
     * 收款单打印
     */
    @GET(value = "/receipt/printDetail")
    fun printReceipt(@Query("receipt_id") receipt_id: String?): Flowable<String>


    /**
     * 获取销售单打印配置
     */
    @GET(value = "/printSet/getSellPrintSet")
    fun getSellPrintSet(@Query("is_print") is_print: String,@Query("sell_id") sell_id:String?=null): Flowable<ResponseData<SaleOrderPrintSettingAllEntity>>


    /**
     * 设置销售单打印配置
     */
    @POST("/printSet/saveSellPrintSet")
    fun saveSellPrintSet(@Body settingList: ArrayList<SaleOrderPrintSettingEntity>): Flowable<ResponseData<Any>>
}
