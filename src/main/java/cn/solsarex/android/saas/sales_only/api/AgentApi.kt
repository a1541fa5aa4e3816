package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Owner
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.OwnerSellRelateEntity
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SellProductHistoryReq
import cn.solsarex.android.saas.sales_only.entity.SellProductHistoryResult

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import java.util.ArrayList

/**
 * Owners (consignors) of agent-sold goods.
 */
interface AgentApi {

    /**
     * 常用货主列表: the owners marked usual, in a warehouse; show_all "0" leaves out the others.
     */
    @GET("/owner/usualList")
    fun getOwnerListCommon(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("show_all") show_all: String?
    ): Flowable<ResponseData<ListData<OwnerInfo>>>

    /**
     * 货主列表, paged and searched by keyword, state and category.
     */
    @GET("/owner/index")
    fun getList(
        @Query("start") start: Int,
        @Query("limit") limit: Int,
        @Query("keyword") keyword: String?,
        @Query("state") state: String?,
        @Query("cat_id") cat_id: String?
    ): Flowable<ResponseData<ListData<Owner>>>

    /**
     * 代卖商品信息: the record an owner-seller account is related to.
     */
    @GET("/owner/getOwnerSellRelate")
    fun getOwnerSellRelate(@Query("owner_id") owner_id: String?): Flowable<ResponseData<OwnerSellRelateEntity>>

    /**
     * 历史销售价: the prices the customer was last sold the given products at.
     */
    @POST("/sell/getSellProductHistory")
    fun getSellProductHistory(@Body params: SellProductHistoryReq): Flowable<ResponseData<ArrayList<SellProductHistoryResult>>>
}
