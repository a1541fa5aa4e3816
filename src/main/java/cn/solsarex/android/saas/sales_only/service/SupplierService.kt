/*
 * Fetches a page of suppliers through SupplierApi, running the request on the IO scheduler and
 * delivering the ListData result on the Android main thread.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.SupplierApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Supplier
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object SupplierService {

    /**
     * start and limit are forwarded as given; keyword and state are nullable and passed through
     * unchanged, so the caller decides which filters apply.
     */
    fun list(start: Int, limit: Int, keyword: String?, state: String?): Flowable<ResponseData<ListData<Supplier>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SupplierApi::class.java)
            .getList(start, limit, keyword, state)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
