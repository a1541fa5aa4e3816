/*
 * Requests online payment data through PayService and hands each result back to the activity that
 * owns the presenter. Every call runs the same chain: the service observable goes through
 * ResponseTransformer.transform(), then the activity's bindUntilDestroy(), and is subscribed with
 * an HttpObserver. That observer's onSucceed checks the activity's runtime type before calling its
 * result method. The only shared state is the activity passed to the constructor. If it is neither
 * a ScanPayActivity nor, for payment checks, a PayCodeActivity, results are dropped silently, and
 * the presenter keeps no record of requests in flight.
 */
package cn.solsarex.android.saas.sales_only.ui.module.online_pay

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.saas.sales_only.entity.OnlinePayTypeEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckParams
import cn.solsarex.android.saas.sales_only.entity.ScanPayEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayParams
import cn.solsarex.android.saas.sales_only.service.PayService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

/**
 * The activity serves as binding source, progress dialog context and result receiver, and its
 * concrete subclass decides which callbacks fire.
 */
class ScanPayPresenter(private val baseActivity: BaseActivity) {

    fun getOnlinePayTypeList() {
        PayService.getOnlinePayTypeList()
                .compose(ResponseTransformer.transform())
                .compose(baseActivity.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<OnlinePayTypeEntity>>() {
                    override fun onSucceed(entity: List<OnlinePayTypeEntity>?) {
                        // A null list skips the callback entirely; otherwise a mutable copy is
                        // passed so the activity can change it.
                        if (baseActivity is ScanPayActivity) {
                            entity?.let { baseActivity.returnOnlinePayTypeListResult(it.toMutableList()) }
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return baseActivity
                    }
                })
    }

    fun sellOnlinePay(params: ScanPayParams) {
        PayService.sellOnlinePay(params)
                .compose(ResponseTransformer.transform())
                .compose(baseActivity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ScanPayEntity>() {
                    override fun onSucceed(entity: ScanPayEntity?) {
                        if (baseActivity is ScanPayActivity) {
                            // pay_method comes from the request params, not the response, so it is
                            // still passed when entity is null, in which case pay_id and code_url
                            // arrive as null.
                            baseActivity.returnSellOnlinePayResult(params.pay_method, entity?.pay_id, entity?.code_url)
                        }
                    }

                    // Only this request reloads the activity UI on failure, after the base
                    // handling in super.onFailed; the other sell and receipt calls leave the
                    // screen unchanged.
                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        super.onFailed(e, errMsg)
                        if (baseActivity is ScanPayActivity) {
                            baseActivity.reloadUi()
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return baseActivity
                    }
                })
    }

    /**
     * Serves both ScanPayActivity and PayCodeActivity, and unlike the other requests does not
     * override showProgressDialog, so it uses HttpObserver's default.
     */
    fun checkOnlinePayResult(params: ScanPayCheckParams) {
        PayService.checkOnlinePayResult(params)
                .compose(ResponseTransformer.transform())
                .compose(baseActivity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ScanPayCheckEntity>() {
                    override fun onSucceed(entity: ScanPayCheckEntity?) {
                        // A null entity means neither activity is notified.
                        entity?.let {
                            when (baseActivity) {
                                is ScanPayActivity -> {
                                    baseActivity.returnCheckOnlinePayResult(it)
                                }
                                is PayCodeActivity -> {
                                    baseActivity.returnCheckOnlinePayResult(it)
                                }
                            }
                        }
                    }
                })
    }


    fun sellOnlineReceipt(params: ScanPayParams) {
        PayService.sellOnlineReceipt(params)
                .compose(ResponseTransformer.transform())
                .compose(baseActivity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ScanPayEntity>() {
                    override fun onSucceed(entity: ScanPayEntity?) {
                        if (baseActivity is ScanPayActivity) {
                            // Same success path as sellOnlinePay: the result goes to
                            // returnSellOnlinePayResult, so the activity cannot tell which
                            // endpoint produced it.
                            baseActivity.returnSellOnlinePayResult(params.pay_method, entity?.pay_id, entity?.code_url)
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return baseActivity
                    }
                })
    }

    fun sellMergeOnlinePay(params: ScanPayParams) {
        PayService.sellMergeOnlinePay(params)
                .compose(ResponseTransformer.transform())
                .compose(baseActivity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ScanPayEntity>() {
                    override fun onSucceed(entity: ScanPayEntity?) {
                        if (baseActivity is ScanPayActivity) {
                            baseActivity.returnSellOnlinePayResult(params.pay_method, entity?.pay_id, entity?.code_url)
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return baseActivity
                    }
                })
    }

    /**
     * Shares the success handler of the other sell calls; a failure gets only HttpObserver's base
     * handling, with no reloadUi.
     */
    fun receiptOnlinePay(params: ScanPayParams) {
        PayService.receiptOnlinePay(params)
                .compose(ResponseTransformer.transform())
                .compose(baseActivity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ScanPayEntity>() {
                    override fun onSucceed(entity: ScanPayEntity?) {
                        if (baseActivity is ScanPayActivity) {
                            baseActivity.returnSellOnlinePayResult(params.pay_method, entity?.pay_id, entity?.code_url)
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return baseActivity
                    }
                })
    }

}
