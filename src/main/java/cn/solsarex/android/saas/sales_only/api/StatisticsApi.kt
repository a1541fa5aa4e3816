package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Statistics

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.GET

/**
 * 数据统计
 */
interface StatisticsApi {

    /**
     * 获取统计数据
     */
    @GET("/sellSummary/sellerStatistics")
    fun getStatisticsData(): Flowable<ResponseData<Statistics>>
}
