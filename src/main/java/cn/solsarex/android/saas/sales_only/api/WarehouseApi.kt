/*
 * Pages through warehouses. start, limit and state are non-null Ints and are always sent, while
 * shop_id and filter_warehouse are dropped when null. The same filter_warehouse key also appears
 * on the stock API's warehouse list.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface WarehouseApi {
    @GET("/warehouse/index")
    fun list(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("state") state: Int,
        @Query("shop_id") shop_id: String?,
        @Query("filter_warehouse") filter_warehouse: String?
    ): Flowable<ResponseData<ListData<Warehouse>>>
}
