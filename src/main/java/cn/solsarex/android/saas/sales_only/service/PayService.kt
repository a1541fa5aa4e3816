/*
 * Wraps the payment endpoints of PayApi as Flowable streams. Each method calls HttpUtils.retrofit
 * with SaasSalesApp.BASE_URL and creates the PayApi proxy on every invocation. It then forwards
 * its arguments to the matching PayApi method; only charge alters the argument list. The call runs
 * on the IO scheduler, and results are observed on the Android main thread, so subscribers may
 * update views directly. The object keeps no state, so the methods can be called in any order, and
 * any sequence between starting a payment and checking its result is up to callers.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.PayApi
import cn.solsarex.android.saas.sales_only.entity.OnlinePayTypeEntity
import cn.solsarex.android.saas.sales_only.entity.PayInfo
import cn.solsarex.android.saas.sales_only.entity.PayResult
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckParams
import cn.solsarex.android.saas.sales_only.entity.ScanPayEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayOpenEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayParams
import cn.solsarex.android.saas.sales_only.entity.UpdatePayBody
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * As a Kotlin object with no fields, this is one shared instance that needs no setup before use.
 */
object PayService {

     /**
      * Returns ResponseData<Any>, so callers get only the response envelope with an untyped
      * payload. The four ids and the auth code are passed to PayApi.micropay in the same order.
      */
     fun micropay(order_id: String, order_type: String, term_id: String, auth_code: String): Flowable<ResponseData<Any>> {
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
            .micropay(order_id, order_type, term_id, auth_code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * Unlike micropay, this yields a typed PayInfo payload. fuiou_order_type sits between term_id
      * and auth_code, so positional callers must keep that order.
      */
     fun pay(sell_id: String, pay_type: String, term_id: String, fuiou_order_type: String, auth_code: String): Flowable<ResponseData<PayInfo>> {
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
            .pay(sell_id, pay_type, term_id, fuiou_order_type, auth_code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * Every parameter is nullable and is forwarded as given. scanCode defaults to an empty string
      * but is followed by amount and accountId, which have no defaults. A caller that omits
      * scanCode must therefore name the last two, for example charge(id, type, term, amount =
      * "10", accountId = acc).
      */
     fun charge(sell_id: String?, pay_type: String?, term_id: String?, scanCode: String? = "", amount: String?, accountId: String?): Flowable<ResponseData<PayInfo>> {
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
            .charge(sell_id, pay_type, term_id,"", scanCode,amount,accountId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * All four arguments are required non-null strings, including times, which is forwarded as
      * text rather than as a number.
      */
     fun queryPayResult(sell_id: String, pay_id: String,charge_type:String,times:String): Flowable<ResponseData<PayResult>> {
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
            .queryPayResult(sell_id, pay_id,charge_type,times)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
     }

     fun updatePay(sell_id: String, pay_id: String): Flowable<ResponseData<PayResult>> {
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
            .updatePay(sell_id, pay_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * Unlike updatePay, this sends one UpdatePayBody object instead of separate ids and returns
      * an untyped ResponseData<Any>.
      */
     fun updatePayForIcbc(updatePayBody: UpdatePayBody) :Flowable<ResponseData<Any>>{
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .updatePayForIcbc(updatePayBody)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * 获取检查公司是否在线支付
      */
     fun getCompanyOnlineState() :Flowable<ResponseData<ScanPayOpenEntity>>{
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .getCompanyOnlineState()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * 获取在线支付方式列表
      */
     fun getOnlinePayTypeList() :Flowable<ResponseData<List<OnlinePayTypeEntity>>>{
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .getOnlinePayTypeList()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * 销售扫码二维码付款
      */
     fun sellOnlinePay(params: ScanPayParams) :Flowable<ResponseData<ScanPayEntity>>{
          // sellOnlinePay, sellOnlineReceipt, sellMergeOnlinePay and receiptOnlinePay all take a
          // ScanPayParams and return ScanPayEntity; they differ only in which PayApi method they
          // call.
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .sellOnlinePay(params)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * 检查是否扫码支付成功
      */
     fun checkOnlinePayResult(params: ScanPayCheckParams) :Flowable<ResponseData<ScanPayCheckEntity>>{
          // Takes its input as one ScanPayCheckParams object and yields a ScanPayCheckEntity
          // payload, delivered on the main thread like every other method here.
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .checkOnlinePayResult(params)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * 销售收款码付款
      */
     fun sellOnlineReceipt(params: ScanPayParams) :Flowable<ResponseData<ScanPayEntity>>{
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .sellOnlineReceipt(params)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * 商家合单后扫码二维码
      */
     fun sellMergeOnlinePay(params: ScanPayParams) :Flowable<ResponseData<ScanPayEntity>>{
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .sellMergeOnlinePay(params)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * 商家合单后收款
      */
     fun receiptOnlinePay(params: ScanPayParams) :Flowable<ResponseData<ScanPayEntity>>{
          return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PayApi::class.java)
                  .receiptOnlinePay(params)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
     }
}
