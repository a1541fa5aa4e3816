/*
 * Loads every goods category in one request through a BuyApi proxy from
 * HttpUtils.retrofit(SaasSalesApp.BASE_URL), composing RxHelper.ioMainThread onto the Flowable; no
 * paging arguments are sent.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.BuyApi
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.core.Flowable

object BuyService {

    /**
     * 获取全部商品分类
     */
    fun getCategoryAllList() : Flowable<ResponseData<List<GoodsCategory>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(BuyApi::class.java).getCategoryAllList()
                .compose(RxHelper.ioMainThread())
    }
}
