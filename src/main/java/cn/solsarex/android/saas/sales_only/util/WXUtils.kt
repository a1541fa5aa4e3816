/*
 * Wraps the WeChat open SDK for app registration, mini program launch, payment and customer
 * service chat. registerApp stores the IWXAPI in wxApi, and launchWeChatPay sends through that
 * stored instance. registerApp must therefore run first, or the pay request is dropped silently.
 * The mini program and customer service calls instead create a new IWXAPI each time and show a
 * toast when WeChat is not installed.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context

import cn.solsarex.android.common.util.ToastUtils

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.jvm.JvmStatic

/**
 * 微信相关工具类
 */
object WXUtils {
    @JvmStatic
    var APP_ID = "YOUR_WECHAT_APP_ID"
        private set

    @JvmStatic
    var wxApi: IWXAPI? = null
        private set

    fun registerApp(context: Context) {
        // This replaces any earlier instance, and because the setter is private it is the only
        // place wxApi is assigned.
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true)
        wxApi?.registerApp(APP_ID)
    }

    /**
     * 微信小程序拉起
     *
     * @param context     上下文
     * @param programId   小程序原始ID
     * @param path        小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
     * @param miniprogramType 正式版为 0，测试版为 1，体验版为 2。
     */
    fun wxLaunchMiniProgram(context: Context?, programId: String, path: String? = null, miniprogramType: Int = 0) {
        if (context == null) {
            return
        }
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, APP_ID)
        if (api.isWXAppInstalled) {
            val launchMiniProgram = WXLaunchMiniProgram.Req()
            // A null or empty path leaves the request's path unset.
            if (!path.isNullOrEmpty()){
                launchMiniProgram.path = path
            }
            launchMiniProgram.userName = programId // 填小程序原始id
            launchMiniProgram.miniprogramType = miniprogramType // 可选拉起小程序类型：0-正式版 1-测试版 2-体验版
            api.sendReq(launchMiniProgram)
        } else {
            ToastUtils.showShort("请先安装微信客户端")
        }
    }

    /**
     * 拉起支付
     */
    @JvmStatic
    fun launchWeChatPay(appId: String?, partnerId: String?, prepayId: String?, nonceStr: String?,
                        timeStamp: String?, packageValue: String?, sign: String?, extData: String?) {
        val request = PayReq()
        request.appId = appId
        request.partnerId = partnerId
        request.prepayId= prepayId
        request.nonceStr= nonceStr
        request.timeStamp= timeStamp
        request.packageValue = packageValue //商家根据财付通文档填写的数据和签名
        request.sign= sign
        request.extData= extData // optional
        // No installed check is made here, and every field is passed through as received, so the
        // caller must supply complete, signed values.
        wxApi?.sendReq(request)
    }

    /**
     * 跳转微信客服
     */
    fun goToWxCustomerServiceChat(context: Context) {
        val wxApi = WXAPIFactory.createWXAPI(context, APP_ID)
        if (wxApi.isWXAppInstalled) {
            // 微信版本需支持客服会话
            if (wxApi.wxAppSupportAPI >= 671090490) {
                val req = WXOpenCustomerServiceChat.Req()
                req.corpId = "YOUR_CORP_ID"
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"
                wxApi.sendReq(req)
            }
        } else {
            ToastUtils.showShort("请先安装微信客户端")
        }
    }
}
