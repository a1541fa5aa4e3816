/*
 * Fetches a page of warehouses through WarehouseApi. The call is built the same way as in the
 * other services: Retrofit from HttpUtils for SaasSalesApp.BASE_URL, the request run on the IO
 * scheduler, and results delivered on the Android main thread.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.WarehouseApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 仓库
 */
object WarehouseService {

    /**
     * 仓库列表
     * @param filter_warehouse 按照仓库名称查询
     * @param shopId 商户id
     */
    fun list(start: Int, limit: Int, state: Int = 0,
             shopId: String? = SpUtils.getString("sp_shop_id"), filter_warehouse: String? = null)
            : Flowable<ResponseData<ListData<Warehouse>>> {
        // Kotlin evaluates the defaults on each call, so shopId is read from SpUtils key
        // "sp_shop_id" every time it is omitted; list(0, 20) sends state 0, that stored shop id
        // and a null name filter.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(WarehouseApi::class.java)
                .list(start, limit, state, shopId, filter_warehouse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
