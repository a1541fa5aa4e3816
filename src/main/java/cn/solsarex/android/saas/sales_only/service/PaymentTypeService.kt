/*
 * Wraps the payment-type endpoints of PaymentTypeApi for listing, saving, reading, deleting and
 * blocking entries. Each method builds the API proxy from HttpUtils.retrofit with
 * SaasSalesApp.BASE_URL on every call and forwards its arguments unchanged. The request is
 * scheduled on the IO scheduler, with results observed on the Android main thread.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.PaymentTypeApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PaymentType
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Declared as a class rather than an object, so callers must create an instance; it has no fields,
 * so any instance behaves the same.
 */
class PaymentTypeService {
     /**
      * start and limit are passed through for paging, together with state and type. shop_id may be
      * null and is forwarded as is.
      */
     fun list(start: Int, limit: Int, state: Int, shop_id: String?, type: Int): Flowable<ResponseData<ListData<PaymentType>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PaymentTypeApi::class.java)
            .list(start, limit, state, shop_id, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

     /**
      * Sends the whole PaymentType object and reads a PaymentType back from the payload.
      */
     fun save(paymentType: PaymentType): Flowable<ResponseData<PaymentType>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PaymentTypeApi::class.java)
            .save(paymentType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

     fun detail(payment_type_id: String): Flowable<ResponseData<PaymentType>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PaymentTypeApi::class.java)
            .detail(payment_type_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

     /**
      * delete and block both take only the id and return an untyped ResponseData<Any>, so callers
      * can check only the envelope.
      */
     fun delete(payment_type_id: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PaymentTypeApi::class.java)
            .delete(payment_type_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

     fun block(payment_type_id: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(PaymentTypeApi::class.java)
            .block(payment_type_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
