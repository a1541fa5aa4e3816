/*
 * Fetches the shop valid-state entity from ShopApi as a Flowable that is requested on the io
 * scheduler and delivered on the Android main thread; no state is kept between calls.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.ShopApi
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ShopValidStateEntity
import cn.solsarex.android.saas.sales_only.util.HttpUtils.retrofit

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object ShopService {

    fun getValidShopState(): Flowable<ResponseData<ShopValidStateEntity>> {
        // Nothing is requested until a caller subscribes.
        return retrofit(SaasSalesApp.BASE_URL)
            .create(ShopApi::class.java)
            .getValidShopState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
