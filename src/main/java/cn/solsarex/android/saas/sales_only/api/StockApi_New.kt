/*
 * Declares Retrofit endpoints for stock data: a paged stock list, the lookup lists (containers,
 * warehouses, categories, batches, owners) whose ids it takes as filters, and a paged batch list
 * for buy complaints. Every call returns a Flowable of ResponseData, so nothing is sent until it
 * is subscribed. Each path starts with a slash, so it resolves from the host root of the base URL.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.StockList_New
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface StockApi_New {
    /**
     * Retrofit leaves out any query parameter whose value is null, so passing null for a filter
     * drops it from the request rather than sending an empty value. The container_no argument is
     * sent under the key agent_sell_id.
     */
    @GET("/stock/getStock")
    fun get_stock_list(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String?,
        @Query("cat_id") cat_id: String?,
        @Query("batch_type") batch_type: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("batch_number") batch_number: String?,
        @Query("agent_sell_id") container_no: String?,
        @Query("shop_id") shop_id: String?,
        @Query("is_all") is_all: String?,
        @Query("is_show_down") is_show_down: String?,
        @Query("is_finish") is_finish: String?,
        @Query("owner_id") owner_id:String?
    ): Flowable<ResponseData<StockList_New>>

    @GET("/stock/getAgentBatchList")
    fun get_container_list(
        @Query("shop_id") shop_id: String?,
        @Query("owner_id") owner_id:String?
    ): Flowable<ResponseData<ListData<Container>>>

    /**
     * 仓库列表
     */
    @GET("/warehouse/getList")
    fun get_warehouse_list(
        @Query("shop_id") shop_id: String?,
        @Query("filter_warehouse") filter_warehouse: String?): Flowable<ResponseData<ListData<Warehouse>>>

    /**
     * 商品分类列表
     */
    @GET("/sellerCats/getList")
    fun get_cat_list(
        @Query("warehouse_id") warehouse_id: String?
    ): Flowable<ResponseData<ListData<GoodsCategory>>>

    /**
     * 获取批次列表
     *
     * @param shop_id 店铺id
     */
    @GET("/stock/getSelfBatchList")
    fun get_batch_list(@Query("shop_id") shop_id: String?): Flowable<ResponseData<ListData<BatchInfo>>>

    @GET("/stock/getOwnerList")
    fun get_owner_list(@Query("shop_id") shop_id: String?):Flowable<ResponseData<ListData<OwnerInfo>>>


    /**
     * The buy_id argument goes out as buy_user_id. start and limit are non-null Ints, so they are
     * always sent.
     */
    @GET("/buyComplain/buyBatchList")
    fun getBuyComplainBatchList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("supplier_id") supplier_id: String?,
        @Query("buy_user_id") buy_id: String?
    ): Flowable<ResponseData<ListData<BatchInfo>>>

}
