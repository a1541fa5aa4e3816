/*
 * Wraps print-related PrintApi endpoints as RxJava Flowables for screens that print, configure
 * printers or manage cloud printers. Each method builds a Retrofit instance from
 * HttpUtils.retrofit with SaasSalesApp.BASE_URL and creates a PrintApi proxy. It calls one
 * endpoint, passing its arguments through unchanged. It then applies subscribeOn(Schedulers.io())
 * so subscribing runs off the main thread, and observeOn(AndroidSchedulers.mainThread()) so
 * results and errors reach subscribers on the UI thread. The object holds no state. The only
 * shared input is the cloud printer id that several methods read from SpUtils, so callers need no
 * particular call order.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.PrintApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PrintCloudAddParams
import cn.solsarex.android.saas.sales_only.entity.PrintCloudAssignEmployeeEntity
import cn.solsarex.android.saas.sales_only.entity.PrintCloudSettingEntity
import cn.solsarex.android.saas.sales_only.entity.PrintSettingConfigEntity
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Stateless singleton. Every call creates a fresh Retrofit instance and PrintApi proxy rather than
 * reusing one.
 */
object PrintService {
    /**
     * The five values go to PrintApi.printSell in the same order they are declared. Null is
     * allowed for every one of them.
     */
    fun printSell(sellId: String?,is_merge_goods:String?,print_batch_set:String?,print_level_set:String?,print_source_set:String?): Flowable<String> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).printSell(sellId,is_merge_goods,print_batch_set,print_level_set,print_source_set).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Unlike most methods here, the result is a raw String rather than a ResponseData wrapper, so
     * callers parse it themselves.
     */
    fun printStatisticsList(tdate: String): Flowable<String> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).printStatisticsList(tdate).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Delegates to PrintApi.printReceipt. Note the singular name on the API side while this
     * wrapper is plural.
     */
    fun printReceipts(receipt_id: String?): Flowable<String> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).printReceipt(receipt_id).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Emits the configuration list wrapped in ResponseData. Any error reaches the subscriber on
     * the main thread.
     */
    fun getPrinterConfig(): Flowable<ResponseData<List<PrintSettingConfigEntity>>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).getPrinterConfig().subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * sell_id defaults to null, so callers can pass only is_print. For example,
     * getSellPrintSet("1") sends is_print "1" with a null sell_id.
     */
    fun getSellPrintSet(
        is_print: String,
        sell_id: String? = null
    ): Flowable<ResponseData<SaleOrderPrintSettingAllEntity>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).getSellPrintSet(is_print, sell_id).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())


    /**
     * Sends the whole settings list in one request. The caller's ArrayList is handed to PrintApi
     * as is.
     */
    fun saveSellPrintSet(settingList: ArrayList<SaleOrderPrintSettingEntity>): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).saveSellPrintSet(settingList).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())
    /**
     * The server answer arrives as ResponseData<Boolean>. The boolean is whatever the endpoint
     * returns.
     */
    fun getPrintTemplateType(): Flowable<ResponseData<Boolean>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).getPrintTemplateType().subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    //上传云打印内容
    fun uploadCloudPrint(content: String?): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).uploadCloudPrint(content).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * mode_types is passed straight through and may be null. The result is a ListData page of the
     * same entity type that getPrinterConfig returns.
     */
    fun getPrinterList(mode_types: String?): Flowable<ResponseData<ListData<PrintSettingConfigEntity>>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).getPrinterList(mode_types).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())
    /**
     * The caller supplies device_id explicitly, unlike the single-id XpPrint methods below, which
     * read the stored printer id themselves.
     */
    fun sellXpPrint(
        sell_id: String?,
        device_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).sellXpPrint(
            sell_id,device_id
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Same shape as sellXpPrint with the same two arguments, but it calls PrintApi.sellDsPrint.
     */
    fun sellDsPrint(
        sell_id: String?,
        device_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).sellDsPrint(
            sell_id,device_id
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * ids, device_id and custom_id reach the API in that order. The device id comes from the
     * caller, not from SpUtils.
     */
    fun customCheckXpPrint(
        ids: String?,
        device_id: String?,
        custom_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).customCheckXpPrint(
            ids,device_id,custom_id
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * The printer id is read from SpUtils key "sp_cloud_printer_id" when this method is called,
     * not when the Flowable is subscribed. A Flowable built before that setting changes still
     * carries the old id.
     */
    fun receiptXpPrint(
        receipt_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).receiptXpPrint(
            receipt_id,
            SpUtils.getString("sp_cloud_printer_id")
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Takes the return id plus the stored cloud printer id, read at call time as in
     * receiptXpPrint.
     */
    fun sellReturnXpPrint(
        return_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).sellReturnXpPrint(
            return_id,
            SpUtils.getString("sp_cloud_printer_id")
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Takes the loss id plus the stored cloud printer id under the same "sp_cloud_printer_id" key.
     */
    fun stockLossXpPrint(
        loss_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).stockLossXpPrint(
            loss_id,
            SpUtils.getString("sp_cloud_printer_id")
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Takes the give id plus the stored cloud printer id, read when this method runs.
     */
    fun sellGiveXpPrint(
        sell_give_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).sellGiveXpPrint(
            sell_give_id,
            SpUtils.getString("sp_cloud_printer_id")
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Sends order_id with the stored cloud printer id.
     */
    fun storeUserOrderXpPrint(
        order_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).storeUserOrderXpPrint(
            order_id,
            SpUtils.getString("sp_cloud_printer_id")
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())
    /**
     * Same arguments as storeUserOrderXpPrint, including the "sp_cloud_printer_id" lookup, but it
     * calls the relay-order endpoint.
     */
    fun storeUserRelayOrderXpPrint(
        order_id: String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).storeUserRelayOrderXpPrint(
            order_id,
            SpUtils.getString("sp_cloud_printer_id")
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * 云打印机列表
     */
    fun getPrintCloudList(
        start: Int,
        limit: Int
    ): Flowable<ResponseData<ListData<PrintCloudSettingEntity>>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).getPrintCloudList(
            start,limit
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * 云打印机新增，编辑
     */
    fun savePrintCloud(params: PrintCloudAddParams): Flowable<ResponseData<PrintCloudSettingEntity>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).savePrintCloud(params).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * 云打印机删除
     */
    fun deletePrintCloud(id:String?): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).deletePrintCloud(id).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    /**
     * Takes a single id, which may be null, and passes it to PrintApi.printCloudDemo. The emitted
     * result is ResponseData<Any>.
     */
    fun printCloudDemo(id:String?): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).printCloudDemo(id).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    //获取云打印机可分配的员工列表
    fun getPrintCloudAssignEmployeeList(
        start: Int,
        limit: Int,
        word: String?,
        shop_id:String?,
        id:String?
    ): Flowable<ResponseData<ListData<PrintCloudAssignEmployeeEntity>>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).getPrintCloudAssignEmployeeList(
            start,limit,word,shop_id,id
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())

    //分配云打印机客户
    fun addPrinterCloudUser(
        ids: String?,
        printer_config_id:String?,
    ): Flowable<ResponseData<Any>> =
        HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PrintApi::class.java).addPrinterCloudUser(
            ids,printer_config_id
        ).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())
}
