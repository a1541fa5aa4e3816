/*
 * Declares the two statistics endpoints as a Retrofit interface: a form-encoded POST that records
 * a daily entry with a type and last-browsed page, and a GET that reports a version through a
 * query parameter.
 */
package cn.solsarex.android.common.http

import cn.solsarex.android.common.entity.BaseResponseData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AnalysisApi {

    /**
     * 日统计报表
     * @param type  统计类型
     * @param browse_page 最后浏览页面
     */
    @FormUrlEncoded
    @POST("/statistics/saveDailyStatisticsLog")
    fun saveDailyStatisticsLog(
        @Field("type") type: String?,
        @Field("browse_page") browse_page: String?,
    ): Flowable<BaseResponseData<Any>>

    /**
     * 版本统计
     */
    @GET("/statistics/versionDownloadLog")
    fun versionDownloadLog(@Query("version") version: String?): Flowable<BaseResponseData<Any>>
}
