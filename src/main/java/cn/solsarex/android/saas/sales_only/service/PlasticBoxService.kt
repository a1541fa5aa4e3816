/*
 * Wraps the plastic box endpoints of PlasticBoxApi: listing boxes, submitting a return, and
 * reading, revoking or sharing a return by its id. Each method obtains the proxy from
 * HttpUtils.retrofit with SaasSalesApp.BASE_URL on every call. It forwards its arguments
 * unchanged, runs the request on the IO scheduler and delivers results on the Android main thread.
 * The object holds no state between calls.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.PlasticBoxApi
import cn.solsarex.android.saas.sales_only.entity.BoxReturnShareResult
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.PlasticBoxReturn
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ReturnBoxDetail
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object PlasticBoxService {

    /**
     * Unlike PaymentTypeService.list, this takes only start, limit and state, with no shop or type
     * filter.
     */
    fun list(start: Int, limit: Int, state: Int): Flowable<ResponseData<ListData<PlasticBox>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PlasticBoxApi::class.java)
            .list(start, limit, state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Submits a PlasticBoxReturn and reads a PlasticBoxReturn back from the payload.
     */
    fun returnPlasticBox(plasticBoxReturn: PlasticBoxReturn): Flowable<ResponseData<PlasticBoxReturn>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PlasticBoxApi::class.java)
            .returnPlasticBox(plasticBoxReturn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取详情
     */
    fun getReturnBoxDetail(return_id: String?): Flowable<ResponseData<ReturnBoxDetail>> {
        // return_id is nullable here, as in revoke and shareOrder, and is forwarded without a
        // check, so a null id reaches PlasticBoxApi unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PlasticBoxApi::class.java)
                .getReturnBoxDetail(return_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 删除回收
     */
    fun revoke(return_id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PlasticBoxApi::class.java)
                .revoke(return_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 分享消息给买家
     */
    fun shareOrder(return_id: String?): Flowable<ResponseData<BoxReturnShareResult>> {
        // The payload is a BoxReturnShareResult, unlike revoke, which returns only an untyped
        // envelope.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PlasticBoxApi::class.java)
                .shareOrder(return_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
