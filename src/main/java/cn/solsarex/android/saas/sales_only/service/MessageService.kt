/*
 * Wraps each MessageApi endpoint as a Flowable. Every method passes SaasSalesApp.BASE_URL to
 * HttpUtils.retrofit, creates the MessageApi proxy and calls one endpoint with its arguments
 * unchanged. It then subscribes on the RxJava io scheduler and delivers results on the Android
 * main thread. The object keeps no state and needs no call order, and as Retrofit Flowables no
 * request is sent until a caller subscribes.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.MessageApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.MessageDealParams
import cn.solsarex.android.saas.sales_only.entity.MessageEntity
import cn.solsarex.android.saas.sales_only.entity.MessageNoReadCountEntity
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.UserInfo
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

//消息模块的接口
object MessageService {

    //获取消息列表
    fun getMyMessageList(start: Int?, limit: Int?, type: String?): Flowable<ResponseData<ListData<MessageEntity>>> {
        // start, limit and type are forwarded unchanged, nulls included, and the reply wraps the
        // MessageEntity items in ListData.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(MessageApi::class.java)
            .getMyMessageList(start, limit, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    //设置消息全部已读
    fun setMessageAllRead(type: String?): Flowable<ResponseData<Any>> {
        // The reply has an untyped ResponseData<Any> payload, so subscribers get no typed result
        // data back, and type is passed on as given.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(MessageApi::class.java)
            .setMessageAllRead(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    //设置单条消息已读
    fun setMessageRead(type: String?, message_id: String?): Flowable<ResponseData<Any>> {
        // This is the only method here taking two arguments, and type and message_id reach
        // MessageApi.setMessageRead in that order.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(MessageApi::class.java)
            .setMessageRead(type, message_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * 获取未读消息数量
     */
    fun getMessageNoReadCount(): Flowable<ResponseData<MessageNoReadCountEntity>> {
        // Takes no arguments, and the unread count arrives wrapped in MessageNoReadCountEntity on
        // the main thread.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(MessageApi::class.java)
            .getMessageNoReadCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 申请加入的
     */
    fun getApplyInviteMessage(type: String? = null): Flowable<ResponseData<ListData<MessageEntity>>> {
        // type defaults to null, so callers may omit it, and that null is then passed on to
        // MessageApi.getApplyInviteMessage.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(MessageApi::class.java)
            .getApplyInviteMessage(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 加入申请的处理
     */
    fun dealMessage(params: MessageDealParams): Flowable<ResponseData<UserInfo>> {
        // The params object goes whole to MessageApi.dealMessage, and unlike the other write calls
        // here the reply carries a UserInfo instead of an untyped payload.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(MessageApi::class.java)
            .dealMessage(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


}
