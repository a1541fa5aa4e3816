/*
 * Wraps complaint requests on ComplainApi, covering list and detail lookup, saving in two forms
 * and state changes such as close and revoke. Each method builds the API proxy from
 * HttpUtils.retrofit(SaasSalesApp.BASE_URL), calls one endpoint and composes RxHelper.ioMainThread
 * onto the Flowable; nothing is cached between calls.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.ComplainApi
import cn.solsarex.android.saas.sales_only.entity.ComplainDetail
import cn.solsarex.android.saas.sales_only.entity.ComplainItem
import cn.solsarex.android.saas.sales_only.entity.ComplainSearch
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.core.Flowable

object ComplainService {

    /**
     * Flattens ComplainSearch into separate arguments in the order the endpoint takes them, with
     * state and word given apart from search; start and limit are sent as strings, so start 20 and
     * limit 10 become "20" and "10".
     */
    fun getComplainList(start: Int, limit: Int, state: String?, search: ComplainSearch, word: String?) : Flowable<ResponseData<ListData<ComplainItem>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(ComplainApi::class.java)
                .getComplainList(search.orderNo, search.buyOrderNo, state, search.dealState, search.complainUserId
                        , search.supplierId, search.batchNumberId, search.product_id, search.beginDate
                        , search.endDate, "" + start, "" + limit, word)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * saveComplain and savePendingComplain take the same ComplainDetail and return a detail; they
     * differ only in the endpoint they call.
     */
    fun saveComplain(detail: ComplainDetail?) : Flowable<ResponseData<ComplainDetail>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(ComplainApi::class.java).saveComplain(detail)
                .compose(RxHelper.ioMainThread())
    }

    fun savePendingComplain(detail: ComplainDetail?) : Flowable<ResponseData<ComplainDetail>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(ComplainApi::class.java).savePendingComplain(detail)
                .compose(RxHelper.ioMainThread())
    }

    fun getComplainDetail(complain_id: String?) : Flowable<ResponseData<ComplainDetail>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(ComplainApi::class.java).getComplainDetail(complain_id)
                .compose(RxHelper.ioMainThread())
    }

    fun delete(complain_id: String?) : Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(ComplainApi::class.java).delete(complain_id)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * reason travels with complain_id to close; revoke and delete send only the id.
     */
    fun close(complain_id: String?, reason: String?) : Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(ComplainApi::class.java).close(complain_id, reason)
                .compose(RxHelper.ioMainThread())
    }

    fun revoke(complain_id: String?) : Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(ComplainApi::class.java).revoke(complain_id)
                .compose(RxHelper.ioMainThread())
    }
}
