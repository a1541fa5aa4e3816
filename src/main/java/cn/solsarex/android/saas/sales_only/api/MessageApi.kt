/*
 * Declares the Retrofit calls for the user's messages, each returning an RxJava Flowable of
 * ResponseData: an unread count, a paged list filtered by type, marking all messages of a type or
 * one message by id as read, fetching apply and invite messages, and answering an invite.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.MessageDealParams
import cn.solsarex.android.saas.sales_only.entity.MessageEntity
import cn.solsarex.android.saas.sales_only.entity.MessageNoReadCountEntity
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.UserInfo

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * start, limit and type are nullable, and Retrofit leaves a null query or form value out of the
 * request. dealMessage sends MessageDealParams as the body through the configured converter and
 * gets back a UserInfo.
 */
interface MessageApi {

    /**
     * 获取未读消息数量
     */
    @GET("/message/getMessageNoReadCount")
    fun getMessageNoReadCount(): Flowable<ResponseData<MessageNoReadCountEntity>>

    /**
     * 我的消息
     */
    @GET("/message/getMyMessageList")
    fun getMyMessageList(
        @Query("start") start: Int?,
        @Query("limit") limit: Int?,
        @Query("type") type: String?,
    ): Flowable<ResponseData<ListData<MessageEntity>>>

    /**
     * 设置全部已读
     */
    @POST("/message/messageAllRead")
    @FormUrlEncoded
    fun setMessageAllRead(@Field("type") type: String?): Flowable<ResponseData<Any>>

    /**
     * 设置已读
     */
    @POST("/message/messageRead")
    @FormUrlEncoded
    fun setMessageRead(@Field("type") type: String?, @Field("message_id") message_id: String?): Flowable<ResponseData<Any>>

    /**
     * 申请邀请消息
     */
    @GET("/message/getApplyInviteMessage")
    fun getApplyInviteMessage(@Query("type") type: String?): Flowable<ResponseData<ListData<MessageEntity>>>

    /**
     * 处理邀请
     */
    @POST("/message/dealMessage")
    fun dealMessage(@Body params: MessageDealParams): Flowable<ResponseData<UserInfo>>

}
