/*
 * Declares a single Retrofit GET that fetches the shop's validity state wrapped in ResponseData.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ShopValidStateEntity

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.GET

interface ShopApi {
    /**
     * 账号是否有效
     */
    @GET("/shop/getValidShopState")
    fun getValidShopState():Flowable<ResponseData<ShopValidStateEntity>>
}
