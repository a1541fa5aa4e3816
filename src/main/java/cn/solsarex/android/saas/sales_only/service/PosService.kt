/*
 * Wraps the POS endpoints of PosApi: a generic request driven by a string map, a permission check
 * and a paged history list. Each method builds the proxy from HttpUtils.retrofit with
 * SaasSalesApp.BASE_URL on every call. Thread switching is left to RxHelper.ioMainThread(),
 * instead of the explicit subscribeOn and observeOn pair used by the other services.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.PosApi
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.pos.PosHistoryListData
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.core.Flowable

object PosService {
    /**
     * The map is forwarded unchanged; its keys and values are not checked here.
     */
    fun pos(map: Map<String, String>): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PosApi::class.java)
            .pos(map)
            .compose(RxHelper.ioMainThread())

    }

    fun checkPermission(): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PosApi::class.java)
            .checkPermission()
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取集线器pos订单扫码记录列表
     */
    fun getHistoryList(start: Int, limit: Int, order_no: String? = null, deal_type: String? = null, pay_type: String? = null, create_user_id: String? = null, begin_date: String? = null, end_date: String? = null): Flowable<ResponseData<PosHistoryListData>> {
        // Only start and limit are required, and every filter defaults to null. A call such as
        // getHistoryList(0, 20) therefore forwards six nulls after the paging values.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PosApi::class.java)
            .getHistoryList(start, limit, order_no, deal_type, pay_type, create_user_id, begin_date, end_date)
            .compose(RxHelper.ioMainThread())
    }
}
