/*
 * Wraps each sales-return endpoint of SalesReturnOrderApi as an RxJava Flowable. Every method
 * takes the same path: get a Retrofit from HttpUtils.retrofit for SaasSalesApp.BASE_URL, create
 * the SalesReturnOrderApi proxy, pass the arguments through unchanged, then subscribe on the io
 * scheduler and deliver on the Android main thread. The object keeps no state; the only outside
 * state it reads is the saved user and shop ids that list uses as defaults. No call order is
 * enforced, and nothing is sent until a returned Flowable is subscribed.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.SalesReturnOrderApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ReturnModifyParams
import cn.solsarex.android.saas.sales_only.entity.ReturnReason
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturnParams
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.util.HttpUtils.retrofit

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

import retrofit2.http.Body

/**
 * Stateless singleton, so no setup is needed before use; the API proxy is created again on every
 * call rather than kept in a field.
 */
object SalesReturnOrderService {
    /**
     * Arguments are passed by position, so their order here must match SalesReturnOrderApi.list,
     * and swapping two String? filters would still compile. The create_user_id and shop_id
     * defaults are evaluated on each call, reading "sp_user_id" and "sp_shop_id" from SpUtils at
     * that moment, so a later login or shop switch takes effect; passing null explicitly skips
     * that lookup and forwards null.
     */
    fun list(
        start: Int,
        limit: Int,
        state: String?,
        sell_id: String?,
        create_user_id: String? = SpUtils.getString("sp_user_id"),
        shop_id: String? = SpUtils.getString("sp_shop_id"),
        word: String? = null,
        warehouse_id: String?   = null,
        pay_state: String?   = null,
        custom_ids: String?   = null,
        account_ids: String?   = null,
        start_amount: String?   = null,
        end_amount: String?   = null,
        start_date: String?   = null,
        end_date: String?   = null
    ): Flowable<ResponseData<ListData<SalesOrderReturn>>> {
        // A Retrofit Flowable starts its request only on subscription, so building this chain on
        // the main thread does no network work; subscribeOn moves the request to io and observeOn
        // returns the result to the main thread, where subscribers may update views.
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .list(
                    start,
                    limit,
                    state,
                    sell_id,
                    create_user_id,
                    shop_id,
                    word,
                    warehouse_id,
                    pay_state,
                    custom_ids,
                    account_ids,
                    start_amount,
                    end_amount,
                    start_date,
                    end_date
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 详情
     */
    fun detail(returnId: String): Flowable<ResponseData<SalesOrderReturn>> {
        // detail takes a non-null id, unlike the other per-order methods here, which accept null
        // and pass it on as is.
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .detail(returnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 打印明细
     */
    fun printDetail(returnId: String?): Flowable<ResponseData<SalesOrderReturn>> {
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .printDetail(returnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 打印小票
     */
    fun printReturnOrder(returnId: String?): Flowable<String> {
        // This is the only method here whose result is a raw String rather than a ResponseData
        // wrapper, so there is no wrapper status to check and callers must read the text
        // themselves.
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .printReturnOrder(returnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 作废订单
     */
    fun cancel(returnId: String?): Flowable<ResponseData<Any>> {
        // cancel and delete emit ResponseData<Any>, so callers can rely only on the wrapper
        // itself, while revoke emits a SalesOrderReturn.
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .cancel(returnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 撤销作废
     */
    fun revoke(returnId: String?): Flowable<ResponseData<SalesOrderReturn>> {
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .revoke(returnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 退货理由列表接口
     */
    fun getReturnReasonList(): Flowable<ResponseData<ArrayList<ReturnReason>>> {
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .getReturnReasonList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 保存销售退单
     */
    fun saveSalesRetrun(@Body params: SalesOrderReturnParams): Flowable<ResponseData<SalesOrderReturn>> {
        // The params object goes through unchanged, so any checks on it must happen before this
        // call.
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .saveSalesRetrun(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 删除
     */
    fun delete(returnId: String?): Flowable<ResponseData<Any>> {
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .delete(returnId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     *修改商品编辑
     */
    fun saveModifyReturn(params: ReturnModifyParams):Flowable<ResponseData<Any>>{
        return retrofit(SaasSalesApp.BASE_URL)
            .create(SalesReturnOrderApi::class.java)
            .saveModifyReturn(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 分享退货单 */
    fun shareReturnOrder(return_id: String?): Flowable<ResponseData<Share>> {
        // A null return_id is forwarded to the API as is.
        return retrofit(SaasSalesApp.BASE_URL)
                .create(SalesReturnOrderApi::class.java)
                .shareReturnOrder(return_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
