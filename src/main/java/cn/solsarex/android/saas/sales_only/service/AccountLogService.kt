/*
 * Wraps the account log endpoints: each call builds an AccountLogApi proxy from the Retrofit
 * instance HttpUtils returns for SaasSalesApp.BASE_URL and returns its Flowable with scheduling
 * attached.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.AccountLogApi
import cn.solsarex.android.saas.sales_only.entity.AccountLogSaveBody
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object AccountLogService {

    /**
     * Schedules explicitly: the request subscribes on the io scheduler and results arrive on the
     * Android main thread, unlike shareOrder, which applies RxHelper.ioMainThread instead.
     */
    fun save(body: AccountLogSaveBody): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AccountLogApi::class.java).save(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun shareOrder(other_receivable_id: String?) : Flowable<ResponseData<Share>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AccountLogApi::class.java).shareOrder(other_receivable_id)
                .compose(RxHelper.ioMainThread())
    }
}
