/*
 * Wraps the sales-order HTTP endpoints in a stateless singleton. Every method builds a
 * SalesOrderApi proxy from HttpUtils against SaasSalesApp.BASE_URL and forwards its arguments to
 * it. Most methods then subscribe on the IO scheduler and observe on the Android main thread; a
 * few use RxHelper.ioMainThread() instead. Some methods shape their input first: list and
 * mergeCashPrintDetail join ids into comma-separated strings, save overwrites two fields of its
 * params, and getAccountList and several defaults read the shop id stored under "sp_shop_id".
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.SalesOrderApi
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.DataAuthEntity
import cn.solsarex.android.saas.sales_only.entity.GiveOrder
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductManager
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
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Holds no fields, so calls share no state here; each call creates a fresh API proxy instead of
 * caching one.
 */
object SalesOrderService {
    /**
     * Only start, limit, state, remark and keyword lack defaults, so callers must pass them, even
     * if only as null. The goods list is reduced to its product ids before the request.
     */
    fun list(start: Int, limit: Int, state: String?, custom_id: String? = null, shop_id: String? = null, warehouse_id: String? = null, create_user_id: String? = null, order_no: String? = null, delivery_status: String? = null, begin_date: String? = null, end_date: String? = null, account_id: String? = null, min_owed: String? = null, max_owed: String? = null, received_state: String? = null, sell_user_id: String? = null, trace_no: String? = null, remark: String?, goods: List<ProductManager>? = null, keyword: String?, batchs: String? = null, container_nos: String? = null): Flowable<ResponseData<SalesOrderListData>> {

        //拼接商品id, 逗号分隔
        val s = StringBuilder()
        // A null or empty goods list leaves the builder empty, so "" is sent as the goods filter
        // rather than null.
        goods?.apply {
            forEachIndexed { index, productManager ->
                s.append(productManager.product_id)
                // Appends a comma after every element except the last. For example, products with
                // ids 5, 8 and 13 give "5,8,13", with no trailing comma.
                if (index != size - 1) {
                    s.append(",")
                }
            }
        }
        // Every argument before batchs is passed by position, so its order must match
        // SalesOrderApi.list exactly. batchs and container_nos are passed by name.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java)
                .list(start, limit, state, custom_id, shop_id, warehouse_id, create_user_id, order_no, delivery_status, begin_date, end_date, account_id, min_owed, max_owed, received_state, sell_user_id, trace_no, remark, s.toString(), keyword, batchs = batchs, container_nos = container_nos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches one order by its id using the API's default print options.
     */
    fun detail(sellId: String?): Flowable<ResponseData<SalesOrder>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).detail(sellId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Overload that also forwards the merge-goods flag and the three print settings, for callers
     * that need print-specific detail.
     */
    fun detail(sellId: String?, is_merge_goods: String?, print_batch_set: String?, print_level_set: String?, print_source_set: String?): Flowable<ResponseData<SalesOrder>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).detail(sellId, is_merge_goods, print_batch_set, print_level_set, print_source_set).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 作废
     */
    fun cancel(sellId: String?): Flowable<ResponseData<SalesOrder>> {
        // Voids the order. The server's updated order comes back in the response.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).cancel(sellId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 撤销审核
     */
    fun revokeApprove(sellId: String?, state: String?): Flowable<ResponseData<SalesOrder>> {
        // state is passed through unchanged and tells the API which approval step to revoke.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).revokeApprove(sellId, state).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 撤销结算
     */
    fun revoke(sellId: String?): Flowable<ResponseData<SalesOrder>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).revoke(sellId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 撤销备货
     */
    fun revokePrepare(sellId: String?): Flowable<ResponseData<SalesOrder>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).revokePrepare(sellId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Mutates the caller's salesOrder in place before sending it, so the caller sees both
     * overwritten fields afterwards. A null salesOrder skips both blocks and is sent as null.
     */
    fun save(salesOrder: SalesOrderParams?): Flowable<ResponseData<SalesOrder>> {

        //保存时带上系统设置中的称重零库存配置
        salesOrder?.apply {
            // Always replaces any value the caller set with the current system setting.
            is_set_weight_zero = SalesSettingsUtils.getSystemSettings().is_set_weight_zero
        }
        salesOrder?.apply {
            // Rederives total_amount from originalTotal, floor_amount and discount_value through
            // NumberUtils, discarding any total_amount the caller supplied.
            total_amount = NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toDouble(originalTotal), NumberUtils.toDouble(floor_amount), NumberUtils.toDouble(discount_value)))
        }
        // save and modify use retrofitRemoveDuplicate, while every other call in this object uses
        // plain retrofit.
        return HttpUtils.retrofitRemoveDuplicate(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).save(salesOrder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The shop_id default is read from SpUtils each time the argument is omitted. It is forwarded
     * before custom_id, unlike this method's own parameter order.
     */
    fun listGiveOrder(start: Int, limit: Int, state: String?, custom_id: String?, warehouse_id: String?, start_date: String?, end_date: String?, order_no: String?,shop_id: String? = SpUtils.getString("sp_shop_id")): Flowable<ResponseData<ListData<SalesOrder>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(SalesOrderApi::class.java)
                .listGiveOrder(start, limit, state, shop_id,custom_id, warehouse_id, start_date, end_date, order_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Submits a new give order and returns the resulting order.
     */
    fun saveGiveOrder(giveOrder: GiveOrder): Flowable<ResponseData<SalesOrder>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).saveGiveOrder(giveOrder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Looks up a give order by sellGiveId, not by sell id.
     */
    fun detailGiveOrder(sellGiveId: String?): Flowable<ResponseData<SalesOrder>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).detailGiveOrder(sellGiveId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun cancelGiveOrder(sellGiveId: String?): Flowable<ResponseData<SalesOrder>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).cancelGiveOrder(sellGiveId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the receipt records logged against one sell id as a list page.
     */
    fun chargeLog(sell_id : String) : Flowable<ResponseData<ListData<SalesOrderReceipt>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).chargeLog(sell_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A blank shopId falls back to the stored shop id. If the stored value is "0", "" is sent
     * instead. For example, null with stored "12" sends "12"; null with stored "0" sends "".
     */
    fun getAccountList(shopId: String? = null): Flowable<ResponseData<ArrayList<Account>>> {
        var shop_id = shopId
        if(StringUtils.isBlank(shop_id)){
            shop_id = ""
            val sp_shop_id: String = SpUtils.getString("sp_shop_id", "")
            // The stored value is read with a "" default, so a missing entry also ends up as "".
            if ("0" != sp_shop_id) {
                shop_id = sp_shop_id
            }
        }
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java)
                .getAccountList(shop_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the new delivery status for one order. The response carries no typed payload.
     */
    fun saveDeliveryStatus(sell_id : String, delivery_status : String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).saveDeliveryStatus(sell_id, delivery_status).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 删除销售单
     */
    fun delete(sell_id : String?) : Flowable<ResponseData<Any>> {
        // Deletes the order on the server. Unlike cancel, no order comes back.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).delete(sell_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 修改销售单
     */
    fun modify(salesOrder: SalesOrderParams?): Flowable<ResponseData<SalesOrder>> {
        // Unlike save, this sends salesOrder as given. is_set_weight_zero and total_amount are not
        // recalculated here.
        return HttpUtils.retrofitRemoveDuplicate(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).modify(salesOrder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 更新结算价
     */
    fun saveSettlePrice(req: SettlePriceSaveReq): Flowable<ResponseData<Any>> {
        // Posts the settle-price request object unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).saveSettlePrice(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *分享
     */
    fun shareOrder(sell_id: String?,share_type: String?): Flowable<ResponseData<Share>> {
        // share_type is forwarded as given; the returned Share holds the server's share data.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).shareOrder(sell_id,share_type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getUsuallyAccountList(): Flowable<ResponseData<ArrayList<Account>>>{
        // Takes no shop filter, unlike getAccountList.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).getUsuallyAccountList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 创建分享单据时, 额外扩展的分享字段
     */
    fun shareShareExtension(share_type: String?,ids : String?, order_id : String?) : Flowable<ResponseData<ShareExtensionEntity>>{
        // ids and order_id are passed straight through with share_type; nothing here joins or
        // checks them.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).shareShareExtension(share_type, ids, order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 保存分享成功的记录
     */
    fun saveShareSucceed(share_id : String?) : Flowable<ResponseData<Any>>{
        // Records a completed share by its share_id.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).saveShareSucceed(share_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fixed channel_type of 1. It goes through the saveClickShare endpoint as separate parameters,
     * while the two-argument overload sends a JSON body to saveClickShare2.
     */
    fun saveClickShare(share_type: String?) : Flowable<ResponseData<Any>>{
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).saveClickShare(share_type, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 以 JSON 请求体提交 share_type 与 channel_type
     */
    fun saveClickShare(share_type: String?, channel_type: Int) : Flowable<ResponseData<Any>> {
        // org.json's put removes the key when the value is null, so a null share_type yields a
        // body with only channel_type.
        val json = JSONObject().apply {
            put("share_type", share_type)
            put("channel_type", channel_type)
        }
        // Uses OkHttp 3's create(MediaType, String) form, sending the JSON text with a UTF-8 JSON
        // content type.
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())

        val api = HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java)
        return api.saveClickShare2(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Sends the pay request as given. A null params is forwarded unchanged.
     */
    fun sellPay(params: SellPayParams?) : Flowable<ResponseData<SellPayEntity>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).sellPay(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Queries the state of a payment using the given query params.
     */
    fun sellPayQuery(params: SellPayQueryParams?) : Flowable<ResponseData<SellPayQueryEntity>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).sellPayQuery(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Paged like list, using start and limit, and filtered by tdate.
     */
    fun getTraceList(start: Int, limit: Int, tdate: String?) : Flowable<ResponseData<ListData<TraceList>>>{
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).getTraceList(start, limit, tdate)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * 扫码单据溯源
     */
    fun getDetail(trace_no : String, shop_id: String = SpUtils.getString("sp_shop_id"), tdate: String = SpUtils.getString("sp_tdate")): Flowable<ResponseData<SalesOrder>> {
        // When omitted, shop_id and tdate are read from SpUtils at each call, so they follow
        // whatever was last stored.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).getDetail(trace_no, shop_id, tdate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Builds one comma-separated id string for a single request. An empty list sends "", and
     * ["a","b"] sends "a,b".
     */
    fun mergeCashPrintDetail(sellIds: List<String>): Flowable<ResponseData<SalesOrder>> {
        var result = ""
        sellIds.forEachIndexed { index, s ->
            result += s
            // The comma is skipped after the final id, matching the joining in list.
            if(index < sellIds.size - 1) result += ","
        }

        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).mergeCashPrintDetail(result).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 赠品权限
     */
    fun getGiveAuth() : Flowable<ResponseData<DataAuthEntity>> {
        // Uses RxHelper.ioMainThread() rather than the explicit scheduler pair used by most
        // methods here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SalesOrderApi::class.java).getGiveAuth()
                .compose(RxHelper.ioMainThread())
    }
}
