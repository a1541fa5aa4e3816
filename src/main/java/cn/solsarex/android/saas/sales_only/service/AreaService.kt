/*
 * Fetches area lists at three levels: provinces with no argument, then cities and towns each
 * selected by a pid. Each method builds an AreaApi proxy and subscribes on the io scheduler, with
 * results observed on the Android main thread.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.AreaApi
import cn.solsarex.android.saas.sales_only.entity.AreaItem
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object AreaService {

    fun getProvinceList(): Flowable<ResponseData<List<AreaItem>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AreaApi::class.java).getProvinceList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * pid is non-null here and goes unchanged to getCityList; getTownList takes its pid the same
     * way.
     */
    fun getCityList(pid: String): Flowable<ResponseData<List<AreaItem>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AreaApi::class.java).getCityList(pid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getTownList(pid: String): Flowable<ResponseData<List<AreaItem>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(AreaApi::class.java).getTownList(pid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
