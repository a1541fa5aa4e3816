/*
 * Declares three Retrofit GETs, each a Flowable of a ResponseData-wrapped AreaItem list. Provinces
 * take no argument, while cities and towns take the parent's id as pid, so a picker walks down the
 * levels by passing each chosen id on.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.AreaItem
import cn.solsarex.android.saas.sales_only.entity.ResponseData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Provinces, and the cities and towns below a parent area (pid).
 */
interface AreaApi {

    @GET("/area/getProvinceList")
    fun getProvinceList(): Flowable<ResponseData<List<AreaItem>>>

    @GET("/area/getCityList")
    fun getCityList(@Query("pid") pid: String): Flowable<ResponseData<List<AreaItem>>>

    @GET("/area/getTownList")
    fun getTownList(@Query("pid") pid: String): Flowable<ResponseData<List<AreaItem>>>
}
