/*
 * Declares Retrofit GET endpoints for sales statistics: a customer performance summary, category
 * and product pickers, a per-product sales summary, the per-sale detail list behind it, and a
 * batch-number lookup. Each method builds its request from its @Query parameters and returns a
 * cold Flowable of ResponseData, so nothing is sent until a caller subscribes. The paged methods
 * take start and limit as non-null Ints, so those two keys are always in the query. Any nullable
 * String passed as null is left out of the URL by Retrofit. getBatchInfoList alone takes a
 * non-null word, so it always sends that key, even when empty. Filter values are plain strings, so
 * callers format ids, dates and amounts themselves before calling.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PerformanceDetailSummaryListEntity
import cn.solsarex.android.saas.sales_only.entity.ProductCategory
import cn.solsarex.android.saas.sales_only.entity.ProductSummary
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductDetailList
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductList
import cn.solsarex.android.saas.sales_only.ui.module.summary.CommonBatchInfo

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 商品数据统计
 */
interface SellSummaryApi {

    /**
     * 销额业绩统计 - 子系统
     */

    @GET("/sellSummary/sellCustomAchieveDetail")
    fun getPerformanceDetailSummaryList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("custom_ids") custom_id: String?,
        @Query("start_date") begin_date: String?,
        @Query("end_date") end_date: String?
    ): Flowable<ResponseData<PerformanceDetailSummaryListEntity>>

    /**
     * 商品分类
     */
    @GET("/sellerCats/getList")
    fun getCategoryListNew(@Query("word") word: String?): Flowable<ResponseData<ListData<ProductCategory>>>


    /**
     * Hits the same path as getCategoryListNew but pages by start and limit instead of filtering
     * by word. Both Ints are non-null, so they are always sent, and no word key is sent at all. A
     * caller still has to choose a page, for example start 0 and limit 20 produces
     * start=0&limit=20 in the query.
     */
    @GET("/sellerCats/getList")
    fun getCategoryList(@Query("start") start: Int, @Query("limit") limit: Int): Flowable<ResponseData<ListData<ProductCategory>>>

    /**
     * 搜索商品 - 销售统计 - 商品搜索
     */
    @GET("/product/getSearchChooseData")
    fun getProductSelelctList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("cat_id") cat_id: String?,
        @Query("word") word: String?
    ): Flowable<ResponseData<ListData<ProductSummary>>>

    /**
     * 业绩总览 - 销售统计 - 商品清单
     */
    @GET("/sellSummary/sellerProductSummary")
    fun getSaleSummaryProductList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("custom_id") custom_id: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("product_id") product_id: String?,
        @Query("cat_id") cat_id: String?,
        @Query("batch_type") batch_type: String?,       //寄售、买断
        @Query("start_date") begin_date: String?,
        @Query("end_date") end_date: String?,
        @Query("self") self: String?                    //是否包含自己 1：是， 2：否
    ): Flowable<ResponseData<SaleSummaryProductList>>

    /**
     * 销售统计 - 商品销售明细列表
     */
    @GET("/sellSummary/sellerProductDetail")
    fun getSaleSummaryProductDetailList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("agent_sell_id") agent_sell_id: String?,
        @Query("batch_number") batch_number: String?,
        @Query("owner_id") owner_id: String?,
        @Query("order_no") order_no: String?,
        @Query("trace_no") trace_no: String?,
        @Query("custom_id") custom_id: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("product_id") product_id: String?,
        @Query("cat_id") cat_id: String?,
        @Query("batch_type") batch_type: String?,
        @Query("board_id") board_id: String?,//专柜id
        @Query("min_amount") min_amount: String?,
        @Query("max_amount") max_amount: String?,
        @Query("start_date") begin_date: String?,
        @Query("end_date") end_date: String?
    ): Flowable<ResponseData<SaleSummaryProductDetailList>>

    /**
     * 销售统计 - 商品清单筛选批次号 - 选择批次号
     */
    @GET("/product/getOnlyBatch")
    fun getBatchInfoList(
        @Query("word") word: String
    ): Flowable<ResponseData<ListData<CommonBatchInfo>>>
}
