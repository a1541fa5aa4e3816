/*
 * Fetches one page of suppliers. keyword and state are optional filters that Retrofit omits when
 * null, while start and limit are always sent.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Supplier
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface SupplierApi {

    @GET("/supplier/index")
    fun getList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String?,
        @Query("state") state: String?
    ): Flowable<ResponseData<ListData<Supplier>>>
}
