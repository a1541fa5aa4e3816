/*
 * Sends statistics to the analytics server through AnalysisApi. Each method builds the same set of
 * identifying headers and asks RetrofitProvider for a client with those headers. It then calls the
 * endpoint and returns a Flowable that runs the request on the IO scheduler and delivers the
 * result on the Android main thread.
 */
package cn.solsarex.android.common.http

import android.content.Context

import cn.solsarex.android.common.entity.BaseResponseData
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.SpUtils

import com.blankj.utilcode.util.DeviceUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object AnalysisService {

    /**
     * 日统计报表
     * @param type  统计类型
     * @param browse_page 最后浏览页面
     */
    fun saveDailyStatisticsLog(context: Context, type: String?, browse_page: String? = null): Flowable<BaseResponseData<Any>> {
        // The headers are rebuilt on every call, so a changed stored auth value or device id is
        // sent with the next request.
        val headers = HashMap<String, String>()
        headers["Auth"] = SpUtils.getString("sp_auth")
        headers["App-id"] = "4"
        headers["Version"] = AppUtils.VERSION
        headers["Client-id"] = DeviceUtils.getAndroidID()
        headers["Device-id"] = AppUtils.getDeviceId(context)
        headers["Client-Version"] = AppUtils.getVersionName()

        // The base URL is read from the saas.analytics.url system property and falls back to the
        // fixed default when that property is unset.
        return RetrofitProvider.newInstance(System.getProperty("saas.analytics.url", "https://analytics-api.example"), headers)
            .create(AnalysisApi::class.java)
            .saveDailyStatisticsLog(type, browse_page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 版本统计
     */
    fun versionDownloadLog(context: Context, version: String?): Flowable<BaseResponseData<Any>> {
        // This is the same header set as in saveDailyStatisticsLog, so a change to one list must
        // be made in the other as well.
        val headers = HashMap<String, String>()
        headers["Auth"] = SpUtils.getString("sp_auth")
        headers["App-id"] = "4"
        headers["Version"] = AppUtils.VERSION
        headers["Client-id"] = DeviceUtils.getAndroidID()
        headers["Device-id"] = AppUtils.getDeviceId(context)
        headers["Client-Version"] = AppUtils.getVersionName()

        return RetrofitProvider.newInstance(System.getProperty("saas.analytics.url", "https://analytics-api.example"), headers)
            .create(AnalysisApi::class.java)
            .versionDownloadLog(version)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
