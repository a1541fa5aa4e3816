/*
 * Wraps the order endpoints of LujiaApi so that screens get a ready-to-subscribe Flowable for each
 * call. Every method asks HttpUtils for a Retrofit instance at SaasSalesApp.BASE_URL, creates the
 * LujiaApi proxy, invokes the matching endpoint and applies RxHelper.ioMainThread() to the result.
 * Query-style methods pass arguments straight through, unpacking OrderFilterParam fields by
 * position. Write-style methods first build an org.json body and wrap it as an application/json
 * OkHttp RequestBody. The object holds no state of its own, so methods can be called in any order.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.LujiaApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderDetailResult
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderFilterParam
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderDetailResult
import cn.solsarex.android.saas.sales_only.ui.module.summary.CommonBatchInfo
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * 订单接口
 * */
object LujiaService {

    /**
     * 获取我的下单订单列表
     * */
    fun getUserSelfOrderList(
        start: Int,
        limit: Int,
        search: OrderFilterParam
    ): Flowable<ResponseData<ListData<OrderData>>> {
        // Arguments are passed by position, so their order must match the parameters of
        // LujiaApi.getUserSelfOrderList. Here pay_status goes before pay_type, and both paging
        // values go first. All filter values come from the single OrderFilterParam instance the
        // caller passes in.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getUserSelfOrderList(
                start,
                limit,
                search.word,
                search.beginDate,
                search.endDate,
                search.pay_status,
                search.pay_type,
                search.order_status,
                search.custom_id,
            )
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 推单给我的订单列表
     * */
    fun getUserPushOrderList(
        start: Int,
        limit: Int,
        search: OrderFilterParam
    ): Flowable<ResponseData<ListData<OrderData>>> {
        // Unlike the self-order list, this call sends no pay_type. A pay_type set on the
        // OrderFilterParam is ignored for pushed orders.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getUserPushOrderList(
                start,
                limit,
                search.word,
                search.beginDate,
                search.endDate,
                search.pay_status,
                search.order_status,
                search.custom_id,
            )
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取订单详情 我的下单/推单
     * */
    fun getOrderDetail(
        order_id: String?,
        remind_id: String? = null
    ): Flowable<ResponseData<OrderDetailResult>> {
        // remind_id defaults to null, so callers that only have an order id can call
        // getOrderDetail(orderId). Whatever Retrofit does with a null argument for this parameter
        // decides what the server receives.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(LujiaApi::class.java)
            .getOrderDetail(order_id, remind_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 编辑并开单
     * */
    fun saveOrderAndBuildSell(
        order_id: String?,
        warehouse_id: String?,
        account_id: String?,
        sell_user_id: String?,
        sell_tdate: String?,
        products: List<OrderData.Product>,
        isSolitaireOrder: Boolean,
    ): Flowable<ResponseData<Any>> {
        // org.json's put removes the key when the value is null. So a null warehouse_id,
        // account_id, sell_user_id or sell_tdate is left out of the body rather than sent as JSON
        // null.
        val data = JSONObject().apply {
            put("order_id", order_id)
            put("warehouse_id", warehouse_id)
            put("account_id", account_id)
            put("sell_user_id", sell_user_id)
            put("sell_tdate", sell_tdate)
            // Each product is reduced to just id and weight; other fields on OrderData.Product are
            // not sent. An empty products list still produces "products": [], so the key is always
            // present.
            put("products", JSONArray().apply {
                products.forEach {
                    put(
                        JSONObject().apply {
                            put("id", it.id)
                            put("weight", it.weight)
                        }
                    )
                }
            })
        }
        // The serialized JSON string is wrapped with the OkHttp 3 style create(MediaType, String),
        // which encodes the text as UTF-8 under the given content type.
        val req = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            data.toString()
        )
        // Both branches send the same request body; the flag only chooses the endpoint. true goes
        // to saveStoreUserRelayOrderAndBuildSell, false goes to saveOrderAndBuildSell.
        return if (isSolitaireOrder) {
            HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(LujiaApi::class.java)
                .saveStoreUserRelayOrderAndBuildSell(req)
                .compose(RxHelper.ioMainThread())
        } else {
            HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(LujiaApi::class.java)
                .saveOrderAndBuildSell(req)
                .compose(RxHelper.ioMainThread())
        }
    }

    /**
     * 取消订单 我的下单
     * */
    fun cancelOrder(order_id: String?): Flowable<ResponseData<Any>> {
        // order_id is forwarded unchanged; no body is built for this call.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .cancelOrder(order_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 配货 推单订单
     * */
    fun sendProduct(order_id: String?): Flowable<ResponseData<Any>> {
        // Same single-id pattern as cancelOrder, but it hits the sendProduct endpoint used for
        // pushed orders.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .sendProduct(order_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 删除订单 我的下单
     * */
    fun deleteOrder(order_id: String?): Flowable<ResponseData<Any>> {
        // Forwards the id to deleteOrder with no local checks. Any status rules for whether an
        // order may be deleted are left to the server.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .deleteOrder(order_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 门店退单
     * */
    fun getStoreReturnOrderList(
        start: Int,
        limit: Int,
        order_status: String?,
        search: OrderFilterParam
    ): Flowable<ResponseData<ListData<ServiceOrderData>>> {
        // order_status is taken from the explicit parameter, not from search.order_status. Callers
        // can therefore switch status tabs while keeping the other filters. audit_user_id is sent
        // in place of the custom_id used by the order lists.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getStoreReturnOrderList(
                start,
                limit,
                search.word,
                search.beginDate,
                search.endDate,
                order_status,
                search.audit_user_id,
            )
            .compose(RxHelper.ioMainThread())
    }

    /**
     * Loads one store return order by its return id; the response carries a
     * ServiceOrderDetailResult rather than an OrderDetailResult.
     */
    fun getStoreReturnOrderDetail(
        return_id: String?
    ): Flowable<ResponseData<ServiceOrderDetailResult>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getStoreReturnOrderDetail(return_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * Submits the audited quantities for a store return. The body has the return header fields
     * plus a product_list of actual amounts per line.
     */
    fun saveReturnOrderAndBuildSell(
        return_id: String?,
        account_id: String?,
        return_tdate: String?,
        products: List<OrderData.Product>,
    ): Flowable<ResponseData<Any>> {
        val data = JSONObject().apply {
            put("return_id", return_id)
            put("account_id", account_id)
            put("return_tdate", return_tdate)
            // The array is built first and then attached under product_list. That key name differs
            // from the "products" key used when building a sale from an order.
            var productJson = JSONArray().apply {
                products.forEach {
                    put(
                        JSONObject().apply {
                            put("id", it.id)
                            // The wire field real_number is filled from the product's
                            // real_package. A change to either name must keep this mapping in
                            // step.
                            put("real_number", it.real_package)
                            put("real_weight", it.real_weight)
                            put("real_amount", it.real_amount)
                            put("batch_number", it.batch_number)
                            // batch_number and agent_sell_id travel with each line. A line without
                            // them has those keys dropped by put rather than sent as null.
                            put("agent_sell_id", it.agent_sell_id)
                        }
                    )
                }
            }
            put("product_list", productJson)
        }
        val req = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            data.toString()
        )
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .saveReturnOrderAndBuildSell(req)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 驳回
     * */
    fun saveReturnOrderReject(
        return_id: String?,
        reject_reason: String?
    ): Flowable<ResponseData<Any>> {
        // The body has only two keys. A null reject_reason drops that key, so the server sees the
        // return_id alone.
        val data = JSONObject().apply {
            put("return_id", return_id)
            put("reject_reason", reject_reason)
        }
        val req = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            data.toString()
        )
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .saveReturnOrderReject(req)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取接单中单我的下单列表
     * */
    fun getUserSelfRelayOrderList(
        start: Int,
        limit: Int,
        search: OrderFilterParam
    ): Flowable<ResponseData<ListData<OrderData>>> {
        // Here pay_type is passed before pay_status, the reverse of getUserSelfOrderList. The
        // positions follow this endpoint's own parameter list in LujiaApi.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getUserSelfRelayOrderList(
                start,
                limit,
                search.word,
                search.beginDate,
                search.endDate,
                search.pay_type,
                search.pay_status,
                search.order_status,
                search.custom_id,
            )
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取门店推单中单我的下单列表
     * */
    fun getUserPushRelayOrderList(
        start: Int,
        limit: Int,
        search: OrderFilterParam
    ): Flowable<ResponseData<ListData<OrderData>>> {
        // Sends the same filters as getUserPushOrderList, again without pay_type, but to the relay
        // variant of the endpoint.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getUserPushRelayOrderList(
                start,
                limit,
                search.word,
                search.beginDate,
                search.endDate,
                search.pay_status,
                search.order_status,
                search.custom_id,
            )
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取门店接单详情
     * */
    fun getStoreUserRelayOrderDetail(
        return_id: String?
    ): Flowable<ResponseData<OrderDetailResult>> {
        // Although the parameter is named return_id, it is forwarded as the identifier for the
        // relay order detail. The result type is OrderDetailResult, the same as getOrderDetail.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(LujiaApi::class.java)
            .getStoreUserRelayOrderDetail(return_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 配货接口
     * */
    fun sendStoreUserRelayOrderProduct(
        return_id: String?
    ): Flowable<ResponseData<Any>> {
        // Single-id call on the relay side, the counterpart of sendProduct for pushed orders.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .sendStoreUserRelayOrderProduct(return_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 取消接单
     * */
    fun cancelStoreUserRelayOrder(
        return_id: String?
    ): Flowable<ResponseData<Any>> {
        // Forwards the id to cancelStoreUserRelayOrder; no body is built.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(LujiaApi::class.java)
            .cancelStoreUserRelayOrder(return_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 接单端，获取退单列表
     * */
    fun getSolitaireReturnOrderList(
        start: Int,
        limit: Int,
        order_status: String?,
        search: OrderFilterParam
    ): Flowable<ResponseData<ListData<ServiceOrderData>>> {
        // Same argument layout as getStoreReturnOrderList: explicit order_status, then
        // search.audit_user_id. The call goes to the receiving-side endpoint.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getSolitaireReturnOrderList(
                start,
                limit,
                search.word,
                search.beginDate,
                search.endDate,
                order_status,
                search.audit_user_id,
            )
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 接单端，获取退单详情
     * */
    fun getSolitaireReturnOrderDetail(
        return_id: String?
    ): Flowable<ResponseData<ServiceOrderDetailResult>> {
        // Receiving-side counterpart of getStoreReturnOrderDetail, returning the same
        // ServiceOrderDetailResult type.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(LujiaApi::class.java)
            .getSolitaireReturnOrderDetail(return_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 接单端，退单商品调拨单选择
     * */
    fun getSolitaireReturnProductBatchList(
        word: String?,
        product_type: String?,
        order_id: String?,
        store_product_id: String?,
    ): Flowable<ResponseData<ListData<CommonBatchInfo>>> {
        // All four filters are nullable and passed as given. The response is a ListData of
        // CommonBatchInfo, used to choose a batch for a returned product.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(LujiaApi::class.java)
            .getSolitaireReturnProductBatchList(word, product_type, order_id, store_product_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 门店充值详情，退货商品选择调拨批次
     * */
    fun getMallReturnProductBatchList(
        word: String?,
        product_type: String?,
        order_id: String?,
        store_product_id: String?,
    ): Flowable<ResponseData<ListData<CommonBatchInfo>>> {
        // Same four arguments and result type as getSolitaireReturnProductBatchList, but sent to
        // the mall endpoint.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(LujiaApi::class.java)
            .getMallReturnProductBatchList(word, product_type, order_id, store_product_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 门店接单，退单驳回
     * */
    fun saveSolitaireReturnOrderReject(
        return_id: String?,
        reject_reason: String?
    ): Flowable<ResponseData<Any>> {
        // Builds the same two-key body as saveReturnOrderReject; only the target endpoint differs.
        val data = JSONObject().apply {
            put("return_id", return_id)
            put("reject_reason", reject_reason)
        }
        val req = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            data.toString()
        )
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .saveSolitaireReturnOrderReject(req)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 门店接单，退订审核不驳回
     * */
    fun saveSolitaireReturnOrderAndBuildSell(
        return_id: String?,
        account_id: String?,
        return_tdate: String?,
        products: List<OrderData.Product>,
    ): Flowable<ResponseData<Any>> {
        // Builds the body field for field like saveReturnOrderAndBuildSell, including real_number
        // taken from real_package. A change to one payload shape leaves the other as it was.
        val data = JSONObject().apply {
            put("return_id", return_id)
            put("account_id", account_id)
            put("return_tdate", return_tdate)
            var productJson = JSONArray().apply {
                products.forEach {
                    put(
                        JSONObject().apply {
                            put("id", it.id)
                            put("real_number", it.real_package)
                            put("real_weight", it.real_weight)
                            put("real_amount", it.real_amount)
                            put("batch_number", it.batch_number)
                            put("agent_sell_id", it.agent_sell_id)
                        }
                    )
                }
            }
            // product_list is attached after all lines are built. An empty products list sends an
            // empty array.
            put("product_list", productJson)
        }
        val req = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            data.toString()
        )
        // The request goes to the receiving-side build-sell endpoint, as opposed to
        // saveReturnOrderAndBuildSell.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .saveSolitaireReturnOrderAndBuildSell(req)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取订单合录列表
     * */
    fun getMergeSelfOrderList(
        start: Int,
        limit: Int,
        search: OrderFilterParam
    ): Flowable<ResponseData<ListData<OrderData>>> {
        // Arguments follow the same order as getUserSelfOrderList, with pay_status before
        // pay_type. The call targets the merged-entry order list.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(LujiaApi::class.java)
            .getMergeSelfOrderList(
                start,
                limit,
                search.word,
                search.beginDate,
                search.endDate,
                search.pay_status,
                search.pay_type,
                search.order_status,
                search.custom_id,
            )
            .compose(RxHelper.ioMainThread())
    }


}
