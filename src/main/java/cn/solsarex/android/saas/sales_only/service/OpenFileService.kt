/*
 * Wraps the OpenFileApi checkWork endpoint as a Flowable of WorkSetting, using a Retrofit client
 * built for SaasSalesApp.BASE_URL.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.OpenFileApi
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.core.Flowable

object OpenFileService {

    /**
     * 工作预设值
     */
    fun checkWork(): Flowable<ResponseData<WorkSetting>> {
        // Threading comes from RxHelper.ioMainThread() applied with compose, not from explicit
        // subscribeOn and observeOn calls.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
                .create(OpenFileApi::class.java)
                .checkWork()
                .compose(RxHelper.ioMainThread())
    }
}
