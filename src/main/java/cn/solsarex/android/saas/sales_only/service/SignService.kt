/*
 * Wraps each sales-sign and recharge endpoint of SignApi in a one-line call that returns an RxJava
 * Flowable of ResponseData. Every method follows one path:
 * HttpUtils.retrofit(SaasSalesApp.BASE_URL) supplies the client, create(SignApi::class.java) gives
 * the API instance, the matching SignApi method is called with the arguments as given, and
 * RxHelper.ioMainThread() is composed onto the result. The object keeps no fields, so nothing is
 * shared between calls and the methods can be called in any order. Any sequencing, such as
 * carrying an id from one response into the next request, is left to the caller.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.SignApi
import cn.solsarex.android.saas.sales_only.entity.CustomerCertBean
import cn.solsarex.android.saas.sales_only.entity.GetCertAddressParams
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.recharges.CenterDataEntity
import cn.solsarex.android.saas.sales_only.entity.recharges.CertAddressBean
import cn.solsarex.android.saas.sales_only.entity.recharges.PackageUseRecordBean
import cn.solsarex.android.saas.sales_only.entity.recharges.PayInfoBean
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargeRecordBean
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.core.Flowable

/**
 * Arguments are forwarded untouched. Nullable ids, codes and dates are never checked here, so a
 * null reaches SignApi as it is. Only getBuyServiceList has default parameters, so calling it with
 * no arguments sends four nulls. Each method calls HttpUtils.retrofit and create afresh, so
 * SaasSalesApp.BASE_URL is read on every call rather than held in this object. In getSignList and
 * getCertList, limit is a non-null Int while start may be null, and both return the same
 * ListData<PackageUseRecordBean> shape. Errors are not handled here and travel down the Flowable
 * to the subscriber.
 */
object SignService {

    /**
     * 获取支付中心数据
     */
    fun getPayCenterData(): Flowable<ResponseData<CenterDataEntity>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(SignApi::class.java)
        .getPayCenterData()
        .compose(RxHelper.ioMainThread())

    /**
     * 保存用户购买
     */
    fun saveOrder(
        service_id: String?,
        pay_type: String?,
        invite_code: String?
    ): Flowable<ResponseData<PayInfoBean>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .saveOrder(service_id, pay_type, invite_code)
        .compose(RxHelper.ioMainThread())

    /**
     * 购买成功查询
     */
    fun queryPay(
        pay_id: String?,
        order_id: String?
    ): Flowable<ResponseData<RechargeRecordBean>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .queryPay(pay_id, order_id)
        .compose(RxHelper.ioMainThread())

    /**
     * 购买记录
     */
    fun getBuyServiceList(
        pay_type: String? = null,
        pay_status: String? = null,
        start_date: String? = null,
        end_date: String? = null
    ): Flowable<ResponseData<ListData<RechargeRecordBean>>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .getBuyServiceList(pay_type, pay_status, start_date, end_date)
        .compose(RxHelper.ioMainThread())

    /**
     * 获取客户 (有效)证书地址
     */
    fun getCertAddress(
        params: GetCertAddressParams
    ): Flowable<ResponseData<CertAddressBean>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .getCertAddress(params)
        .compose(RxHelper.ioMainThread())

    /**
     * 判断客户证书是否存在
     */
    fun checkCustomCert(
        custom_id: String?
    ): Flowable<ResponseData<CustomerCertBean>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .checkCustomCert(custom_id)
        .compose(RxHelper.ioMainThread())

    /**
     * 销售单签收
     */
    fun sign(
        sell_id: String?,
        file_id: String?,
        key: String?
    ): Flowable<ResponseData<CustomerCertBean>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .sign(sell_id, file_id, key)
        .compose(RxHelper.ioMainThread())

    /**
     * 欠货单签收
     */
    fun signOwedOrder(
        id: String?,
        file_id: String?,
        key: String?
    ): Flowable<ResponseData<CustomerCertBean>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .signOwedOrder(id, file_id, key)
        .compose(RxHelper.ioMainThread())

    /**
     * 第三方发送验证码
     */
    fun send3rdCode(
        sign_id: String?,
        phone: String?
    ): Flowable<ResponseData<Any>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .send3rdCode(sign_id, phone)
        .compose(RxHelper.ioMainThread())

    /**
     * 客户签收
     */
    fun customSign(
        sign_id: String?,
        code: String?
    ): Flowable<ResponseData<Any>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .customSign(sign_id, code)
        .compose(RxHelper.ioMainThread())

    /**
     * 签收记录
     */
    fun getSignList(
        word: String?,
        start_date: String?,
        end_date: String?,
        start: Int?,
        limit: Int,
        custom_id: String?
    ): Flowable<ResponseData<ListData<PackageUseRecordBean>>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .getSignList(word, start_date, end_date, start, limit, custom_id)
        .compose(RxHelper.ioMainThread())

    /**
     * 证书记录
     */
    fun getCertList(
        word: String?,
        start_date: String?,
        end_date: String?,
        start: Int?,
        limit: Int,
        custom_id: String?
    ): Flowable<ResponseData<ListData<PackageUseRecordBean>>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .getCertList(word, start_date, end_date, start, limit, custom_id)
        .compose(RxHelper.ioMainThread())

    /**
     * 给指定销售单发送签收链接
     */
    fun sendSignUrl(
        sell_id: String?
    ): Flowable<ResponseData<Any>> = HttpUtils.retrofit(SaasSalesApp.BASE_URL)
        .create(SignApi::class.java)
        .sendSignUrl(sell_id)
        .compose(RxHelper.ioMainThread())

}
