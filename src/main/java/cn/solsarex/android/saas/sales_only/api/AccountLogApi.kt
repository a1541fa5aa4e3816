package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.AccountLogSaveBody
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Share

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Income and expense records, and the sharing of an other-receivable document.
 */
interface AccountLogApi {

    /**
     * 保存收支记录
     */
    @POST("/accountLog/save")
    fun save(@Body body: AccountLogSaveBody): Flowable<ResponseData<Any>>

    /**
     * 其他应收款分享
     */
    @GET("/otherReceivable/shareOrder")
    fun shareOrder(@Query("other_receivable_id") other_receivable_id: String?): Flowable<ResponseData<Share>>
}
