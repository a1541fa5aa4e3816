/*
 * Declares one Retrofit GET that returns every goods category at once, unpaged, as a
 * ResponseData-wrapped list in a Flowable.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ResponseData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.GET

interface BuyApi {

    /**
     * 全部商品分类, unpaged.
     */
    @GET("/sellerCats/getAllList")
    fun getCategoryAllList(): Flowable<ResponseData<List<GoodsCategory>>>
}
