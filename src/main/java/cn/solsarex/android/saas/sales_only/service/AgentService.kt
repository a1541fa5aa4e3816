/*
 * Wraps owner requests: each method creates a Retrofit proxy for AgentApi or OrderNewApi from
 * HttpUtils.retrofit(SaasSalesApp.BASE_URL), calls one endpoint and composes RxHelper.ioMainThread
 * onto the returned Flowable. No state is kept between calls; every call asks HttpUtils for the
 * Retrofit instance again.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.AgentApi
import cn.solsarex.android.saas.sales_only.api.OrderNewApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Owner
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.OwnerSellRelateEntity
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SellProductHistoryReq
import cn.solsarex.android.saas.sales_only.entity.SellProductHistoryResult
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import java.util.ArrayList

object AgentService {

    /**
     * Pages with start and limit and forwards warehouse_id, always sending the fixed value "0" as
     * the fourth argument of getOwnerListCommon.
     */
    fun getOwnerListCommon(start: Int, limit: Int, warehouse_id: String?): Flowable<ResponseData<ListData<OwnerInfo>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AgentApi::class.java).getOwnerListCommon(start, limit, warehouse_id, "0")
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Goes through OrderNewApi rather than AgentApi; a null req is passed on as is.
     */
    fun setOwner(req: OwnerSettingSetParams?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(OrderNewApi::class.java).setOwner(req)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * cateId defaults to null, so callers that filter only by keyword and state may omit it.
     */
    fun list(start: Int, limit: Int, keyword: String?, state: String?, cateId: String? = null): Flowable<ResponseData<ListData<Owner>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AgentApi::class.java).getList(start, limit, keyword, state, cateId)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * 代卖商品信息
     */
    fun getOwnerSellRelate(owner_id: String?): Flowable<ResponseData<OwnerSellRelateEntity>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AgentApi::class.java).getOwnerSellRelate(owner_id)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * The whole request object goes to the endpoint, and the result list is typed as ArrayList.
     */
    fun getSellProductHistory(params: SellProductHistoryReq): Flowable<ResponseData<ArrayList<SellProductHistoryResult>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AgentApi::class.java).getSellProductHistory(params)
                .compose(RxHelper.ioMainThread())
    }
}
