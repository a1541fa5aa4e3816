/*
 * Declares the Retrofit endpoints for stock and product lookups: sell-agent and container lists,
 * product and batch lists, first-in-first-out picks, stock detail, owner and category stats,
 * commission data, complaint product picks, and the stock-change save. Every call returns a cold
 * Flowable of ResponseData. Paged lists take non-null start and limit and, except
 * getProductStockListNew, wrap their rows in ListData, while unpaged calls return plain Lists.
 * Three stock-list calls take their pick_stock default from shop settings saved through SpUtils,
 * so their query depends on local state at the moment of the call. Null filters are left out of
 * the URL.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.GoodCommission
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ProductBoardWholeEntity
import cn.solsarex.android.saas.sales_only.entity.ProductManager
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams
import cn.solsarex.android.saas.sales_only.entity.StockDetail
import cn.solsarex.android.saas.sales_only.entity.StockProductBatchEntity
import cn.solsarex.android.saas.sales_only.entity.StockSimpleListData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths here mix a leading slash with none, as in sell/chooseSellAgentList, and use both /stock
 * and /Stock prefixes. Retrofit sends each path exactly as written, so the slash decides whether
 * the base URL's own path is kept, and the letter case reaches the server unchanged.
 */
interface StockApi {

    /**
     * 获取专柜列表 - 商品列表
     */
    @GET("sell/chooseSellAgentList")
    fun getSellAgentList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("owner_ids") owner_ids: String?,
        @Query("agent_sell_ids") agent_sell_ids: String?,
        @Query("is_fifo") is_fifo: String? = null,
        @Query("word") word: String?
    ): Flowable<ResponseData<ListData<Container>>>

    /**
     * 获取商品列表 - 商品列表
     */
    @GET("/stock/getProductList")
    fun getProductList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("type") type: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("word") word: String?,
        @Query("cat_id") cat_id: String?,
        @Query("owner_id") owner_id: String?,
        @Query("batch_number") batch_number: String?,
        @Query("agent_sell_id") agent_sell_id: String?,
        @Query("barcode") barcode: String?
    ): Flowable<ResponseData<ListData<Stock>>>

    /**
     * 获取一品多专商品列表 - 商品列表
     */
    @GET("/stock/getProductBoardList")
    fun getProductBoardList(
        @Query("agent_sell_id") agent_sell_id: String?,
        @Query("batch_number") batch_number: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("product_id") product_id: String?,
        @Query("word") word: String?,
        @Query("type") type: Int,
        @Query("pick_stock") pick_stock: String?
    ): Flowable<ResponseData<List<ProductBoardEntity>>>


    /**
     * Unlike the other paged calls, this returns a plain List instead of ListData. The pick_stock
     * default expression runs on every call in which the caller omits the argument and reads
     * ShopSetEntity from SpUtils. If no_batch_cancel_stock equals "1", the query gets
     * pick_stock=1. With any other value, or no saved settings, it is null and left out. Passing
     * pick_stock explicitly, null included, bypasses the lookup entirely.
     */
    @GET("/stock/getProductStockList")
    fun getProductStockListNew(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("word") word: String?,
        @Query("cat_id") cat_id: String?,
        @Query("self_agent") self_agent: String?,
        @Query("owner_id") owner_id: String?,
        @Query("batch_number") batch_number: String?,
        @Query("container_no") container_no: String?,
        @Query("board_id") board_id: String?,
        @Query("custom_id") custom_id: String?,
        // 店铺设置了 no_batch_cancel_stock = "1" 时默认传 "1"
        @Query("pick_stock") pick_stock: String? = if (SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock == "1") "1" else null
    ): Flowable<ResponseData<List<Stock>>>

    /**
     * This unpaged call gets the same pick_stock default as getProductStockListNew. Only
     * warehouse_id and custom_id filter it, and either one is dropped from the query when null.
     */
    @GET("/stock/highSellProduct")
    fun getHighSellGoodList(
            @Query("warehouse_id") warehouse_id: String?,
            @Query("custom_id") custom_id: String?,
            @Query("pick_stock") pick_stock: String? = if (SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock == "1") "1" else null
    ): Flowable<ResponseData<List<Stock>>>

    /**
     * is_show_block is a nullable Boolean, so Retrofit writes it as true or false and leaves it
     * out when null. order_by and order_type pass through as plain strings, with no check here on
     * which values are allowed.
     */
    @GET("/product/index")
    fun list(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("cat_id") cat_id: String?,
        @Query("order_by") order_by: String?,
        @Query("order_type") order_type: String?,
        @Query("word") word: String?,
        @Query("is_show_block") is_show_block: Boolean?
    ): Flowable<ResponseData<ListData<ProductManager>>>


    /**
     * is_fifo and is_batch_fifo are non-null Ints and are always sent, for example
     * is_fifo=1&is_batch_fifo=0. is_batch is a nullable String that disappears when null.
     * pick_stock follows the same shop-settings default as getProductStockListNew, but unlike that
     * method the rows come back paged in ListData.
     */
    @GET("/stock/getProductStockListInfoType")
    fun getGoodListFifo(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("owner_id") owner_id: String?,
        @Query("word") word: String?,
        @Query("self_agent") self_agent: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("cat_id") cat_id: String?,
        @Query("is_fifo") is_fifo: Int,
        @Query("is_batch_fifo") is_batch_fifo: Int,
        @Query("is_batch") is_batch: String?,
        @Query("custom_id") custom_id: String?,
        @Query("pick_stock") pick_stock: String? = if (SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock == "1") "1" else null
    ): Flowable<ResponseData<ListData<Stock>>>

    /**
     * 根据产品Id获取库存批次、规格列表
     */
    @GET("/stock/getProductBatchList")
    fun getProductBatchList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("type") type: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("cat_id") cat_id: String?,
        @Query("owner_id") owner_id: String?,
        @Query("word") keyword: String?,
        @Query("is_all") is_all: String?,
        @Query("is_finish") is_finish: String?,
        @Query("filter") filter: String?
    ): Flowable<ResponseData<ListData<StockProductBatchEntity>>>


    /**
     * 获取产品批次列表
     */
    @GET("/stock/getBatchList")
    fun getBatchList(
        @Query("warehouse_id") warehouse_id: String?,
        @Query("cat_id") cat_id: String?,
        @Query("keyword") keyword: String?,
        @Query("is_all") is_all: String?,
        @Query("is_finish") is_finish: String?,
        @Query("is_show_all") is_show_all: String?
    ): Flowable<ResponseData<List<BatchInfo>>>

    /**
     * 获取库存
     */
    @POST("/stock/getInStockProduct")
    fun updateStockList(@Body products: StockSimpleListData?): Flowable<ResponseData<List<Stock>>>

    /**
     * 获取专柜货架
     */
    @GET("/stock/containerStat")
    fun containerStat(
        @Query("warehouse_id") warehouse_id: String?,
        @Query("owner_id") owner_id: String?,
        @Query("is_all") is_all: String?,
        @Query("keyword") keyword: String?,
        @Query("is_show_all") is_show_all: String?
    ): Flowable<ResponseData<List<Container>>>

    /**
     * 获取商品分类统计
     */
    @GET("/stock/catStat")
    fun catStat(@Query("warehouse_id") warehouse_id: String?): Flowable<ResponseData<List<GoodsCategory>>>

    /**
     * filter_empty defaults to null, so it is sent only when a caller passes a value. batch_number
     * and the other String filters are likewise dropped when null.
     */
    @GET("/Stock/getSellList")
    fun getSellList(
            @Query("start") start:Int,
            @Query("limit") limit:Int,
            @Query("warehouse_id") warehouse_id: String?,
            @Query("cat_id") cat_id:String?,
            @Query("batch_number") batch_number:String?,
            @Query("word") word: String?,
            @Query("filter_empty") filter_empty:String? = null
    ): Flowable<ResponseData<ListData<Stock>>>

    /**
     * Unlike getSellList, filter_empty and filter_check have no defaults, so every caller must
     * pass them, using null to leave them out of the query. container_no and owner_id narrow the
     * list the same way.
     */
    @GET("/Stock/getAgentSellList")
    fun getAgentSellList(
            @Query("start") start:Int,
            @Query("limit") limit:Int,
            @Query("warehouse_id") warehouse_id: String?,
            @Query("cat_id") cat_id:String?,
            @Query("container_no") container_no: String?,
            @Query("owner_id") owner_id:String?,
            @Query("word") word: String?,
            @Query("filter_empty") filter_empty:String?,
            @Query("filter_check") filter_check:String?
    ): Flowable<ResponseData<ListData<Stock>>>


    /**
     * Returns a single StockDetail rather than a list. All six parameters are nullable, so a call
     * that supplies only product_id sends just that one key.
     */
    @GET("/Stock/detail")
    fun detail(
            @Query("product_id") product_id : String?,
            @Query("filter") filter: String?,
            @Query("is_sell") is_sell:String?,
            @Query("batch_number") batch_number:String?,
            @Query("container_no") container_no :String?,
            @Query("shop_id") shop_id:String?
    ): Flowable<ResponseData<StockDetail>>

    /**
     * Posts StockChangeSaveParams as the request body. The response payload is typed Any, so
     * callers can rely only on the ResponseData envelope, not on a returned record.
     */
    @POST("/stockChange/save")
    fun saveStockChange(@Body params: StockChangeSaveParams): Flowable<ResponseData<Any>>

    /**
     * [货主]列表
     */
    @GET("/stock/ownerStat")
    fun ownerStat(
        @Query("warehouse_id") warehouse_id: String?,
        @Query("keyword") keyword: String?,
        @Query("product_id") product_id: String?
    ): Flowable<ResponseData<ArrayList<OwnerInfo>>>


    // 仓库信息 -》 选择品牌/码数 时的获取数据
    @GET("/stock/getBatchSellProduct")
    fun getBatchSellProduct(
            @Query("product_id") product_id: String?,
            @Query("warehouse_id") warehouse_id: String?
    ): Flowable<ResponseData<GoodCommission>>

    /**
     * 客户流转选商品列表和一品多专选by type
     */
    @GET("/stock/getAgentSellProduct")
    fun getStockAgentCommission(
            @Query("owner_id") owner_id: String?,
            @Query("product_id") product_id: String?,
            @Query("warehouse_id") warehouse_id: String?,
            @Query("custom_commission_unit") custom_commission_unit: String?
    ): Flowable<ResponseData<GoodCommission>>


    /**
     * 一品多专列表
     */
    @GET("/stock/getBoardAllProductList")
    fun getBoardAllProductList(
            @Query("is_agent_sell") is_agent_sell:Int,
            @Query("batch_number") batch_number:String?,
            @Query("warehouse_id") warehouse_id:String?,
            @Query("board_id") board_id:String?
    ):Flowable<ResponseData<ProductBoardWholeEntity>>

    /**
     * 采购投诉 选择批次号信息
     */
    @GET("/buyComplain/buyProductList")
    fun getComplainProductList(
            @Query("start") start: Int,
            @Query("limit") limit: Int,
            @Query("word") word: String?,
            @Query("cat_id") cat_id: String?,
            @Query("buy_batch_number") buy_batch_number: String?,
            @Query("supplier_id") supplier_id: String?,
            @Query("buy_user_id") buy_id:String?
    ):Flowable<ResponseData<ListData<Stock>>>
}
