/*
 * Declares the Retrofit calls for per-user settings: the default and usual receiving accounts, the
 * usual plastic-basket list with its ordering, and the usual owner list, each returning an RxJava
 * Flowable of ResponseData. List calls take start, limit, keyword and a show_all flag as nullable
 * query values, which Retrofit drops when null. Set calls post a params object as the body through
 * the configured converter.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.CommonAccountSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CommonAccountSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketListEntity
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketSetParams
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketSortParams
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingListEntity
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.ResponseData

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getMetarialList and getMetarialList_ hit the same path with the same query parameters and differ
 * only in the type the response is parsed into: CommonPlasticBasketListEntity or ListData of
 * PlasticBox. Which method is called therefore decides the parsed shape. saveDefaultAccount
 * defaults account_id to null, and Retrofit then leaves that field out, so a call with no argument
 * posts a form without account_id. getOwnerList also filters by warehouse_id.
 * getUserUsuallyAccountList returns a bare List rather than ListData.
 */
interface OrderNewApi {

    // 获取默认收款账户
    @GET("/account/getDefaultAccount")
    fun getDefaultAccount(): Flowable<ResponseData<Account>>

    // 设置默认收款账户
    @POST("/account/saveDefaultAccount")
    @FormUrlEncoded
    fun saveDefaultAccount(@Field("account_id") account_id: String? = null): Flowable<ResponseData<Any>>

    // 获取塑料筐列表
    @GET("/metarial/usualList")
    fun getMetarialList(
        @Query("start") start: Int?,
        @Query("limit") limit: Int?,
        @Query("keyword") keyword: String?,
        @Query("show_all") show_all: Int?,
    ): Flowable<ResponseData<CommonPlasticBasketListEntity>>

    // 获取塑料筐列表（使用 ListData 数据结构）
    @GET("/metarial/usualList")
    fun getMetarialList_(
        @Query("start") start: Int?,
        @Query("limit") limit: Int?,
        @Query("keyword") keyword: String?,
        @Query("show_all") show_all: Int?,
    ): Flowable<ResponseData<ListData<PlasticBox>>>

    // 设置塑料筐
    @POST("/metarial/setUsual")
    fun setMetarial(@Body commonPlasticBasketSetParams: CommonPlasticBasketSetParams): Flowable<ResponseData<Any>>

    // 更新塑料筐排序
    @POST("/metarial/updateMetarialOrder")
    fun updateMetarialSort(@Body params: CommonPlasticBasketSortParams): Flowable<ResponseData<Any>>

    // 设置常用储户
    @POST("/owner/setUsual")
    fun setOwner(@Body ownerSettingEntityReq: OwnerSettingSetParams?): Flowable<ResponseData<Any>>

    // 获取储户列表
    @GET("/owner/usualList")
    fun getOwnerList(
        @Query("start") start: Int?,
        @Query("limit") limit: Int?,
        @Query("keyword") keyword: String?,
        @Query("warehouse_id") warehouse_id: String?,
        @Query("show_all") show_all: Int?,
    ): Flowable<ResponseData<OwnerSettingListEntity>>

    // 设置常用账户
    @POST("/account/saveUsuallyAccount")
    fun setAccount(@Body accountSettingSetParams: CommonAccountSettingSetParams): Flowable<ResponseData<Any>>

    // 获取常用账户
    @GET("/account/getUserUsuallyAccountList")
    fun getUserUsuallyAccountList(): Flowable<ResponseData<List<CommonAccountSettingEntity>>>
}
