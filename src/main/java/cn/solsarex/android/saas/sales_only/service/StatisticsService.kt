/*
 * Exposes the statistics request of StatisticsApi as a Flowable, built from
 * HttpUtils.retrofit(SaasSalesApp.BASE_URL) on each call.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.StatisticsApi
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Statistics
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Threads are set inline: the request subscribes on the RxJava IO pool and results are delivered
 * on the Android main thread, so subscribers may update views directly.
 */
object StatisticsService {

    /**
     * 获取统计数据
     */
    fun getStatisticsData(): Flowable<ResponseData<Statistics>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(StatisticsApi::class.java)
        .getStatisticsData()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

}
