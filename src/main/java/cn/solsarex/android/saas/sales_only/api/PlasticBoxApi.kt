/*
 * Declares the Retrofit calls behind the plastic box screens. One call gets a paged list filtered
 * by state from the /metarial path. The others create, revoke, share and fetch details of return
 * records under /metarialReturn. Each call returns a cold Flowable, so no request goes out until
 * it is subscribed, and each response comes wrapped in ResponseData. The revoke, share and detail
 * calls all identify a return record by return_id.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.BoxReturnShareResult
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.PlasticBoxReturn
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ReturnBoxDetail

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * revoke sends its argument as the form field return_id, even though the Kotlin parameter is named
 * buy_id. Retrofit leaves a null field out of the form body, and leaves a null return_id out of
 * the query in shareOrder and getReturnBoxDetail.
 */
interface PlasticBoxApi {

    /**
     * 塑料筐列表
     */
    @GET(value = "/metarial/index")
    fun list(@Query("start") start: Int, @Query("limit") limit: Int, @Query("state") state: Int): Flowable<ResponseData<ListData<PlasticBox>>>


    /**
     * 退筐
     */
    @POST(value = "/metarialReturn/save")
    fun returnPlasticBox(@Body plasticBoxReturn: PlasticBoxReturn): Flowable<ResponseData<PlasticBoxReturn>>


    /**
     * 退筐单撤销
     */
    @FormUrlEncoded
    @POST(value = "/metarialReturn/revoke")
    fun revoke(@Field("return_id") buy_id: String?): Flowable<ResponseData<Any>>

    /**
     * 退筐分享数据
     */
    @GET(value = "/metarialReturn/shareMetarialReturn")
    fun shareOrder(@Query("return_id") return_id: String?): Flowable<ResponseData<BoxReturnShareResult>>

    /**
     * 退筐单详情
     */
    @GET(value = "/metarialReturn/detail")
    fun getReturnBoxDetail(@Query("return_id")return_id: String?): Flowable<ResponseData<ReturnBoxDetail>>
}
