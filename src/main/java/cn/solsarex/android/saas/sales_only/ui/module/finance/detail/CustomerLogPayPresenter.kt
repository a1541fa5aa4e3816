/*
 * Sends the network requests for a customer receipt and payment screen and passes each result back
 * to CustomerLogPayActivity through its return or show methods. Every request goes through
 * ResponseTransformer.transform and then the activity's bindUntilDestroy before it is subscribed
 * with an HttpObserver. The calls that override showProgressDialog give the activity to the
 * observer as the Context. The only state the presenter keeps is mSubmitFlag, which only
 * customerReceipts reads.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.CustomerOwed
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsResultEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayParams
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class CustomerLogPayPresenter(private val activity: CustomerLogPayActivity) {

    // Guards against submitting the same receipt twice while a request is pending
    private var mSubmitFlag = false

    /**
     * A null account list is dropped, so returnAccountListResult is called only with a non-null
     * list.
     */
    fun getAccountList(shopId: String?) {
        SalesOrderService.getAccountList(shopId)
                .compose(ResponseTransformer.transform<ArrayList<Account>>())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Account>>() {
                    override fun onSucceed(t: ArrayList<Account>?) {
                        t?.let { activity.returnAccountListResult(t) }
                    }
                })
    }

    fun getCustomerOwedAmount(customId: String?, shopId: String?) {
        FinanceService.getCustomerOwedAmount(customId, shopId)
                .compose(ResponseTransformer.transform<CustomerOwed>())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerOwed>() {
                    override fun onSucceed(t: CustomerOwed?) {
                        // Unlike the other callbacks, this one passes the result through even when
                        // it is null, so returnCustomerOwedAmount must accept null.
                        activity.returnCustomerOwedAmount(t)
                    }
                })
    }

    fun getOpenFileState(isOnlineOrder: Boolean) {
        OpenFileService.checkWork()
                .compose(ResponseTransformer.transform<WorkSetting>())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    override fun onSucceed(t: WorkSetting?) {
                        // When the response or its open_date is null, nothing is stored and the
                        // activity is not called back.
                        t?.open_date?.let {
                            // The date is saved under "sp_tdate" before the activity gets it, so
                            // it is already stored when returnOpenFileState runs.
                            SpUtils.put("sp_tdate", it)
                            activity.returnOpenFileState(it,isOnlineOrder)
                        }

                    }

                    override fun showProgressDialog(): Context? {
                        return activity
                    }
                })
    }

    fun customerReceipts(body: CustomerReceiptsBody) {
        // A second call while a request is pending returns here and is dropped, not queued.
        if (mSubmitFlag) return
        mSubmitFlag = true
        FinanceService.newCustomerReceipts(body)
                .compose(ResponseTransformer.transform<CustomerReceiptsResultEntity>())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerReceiptsResultEntity>() {
                    override fun onSucceed(t: CustomerReceiptsResultEntity?) {
                        // The third argument is true only when is_online_order equals "1" exactly;
                        // "0", null or any other value gives false. The flag is cleared only after
                        // the activity callback returns.
                        activity.returnCustomerReceipts(t?.receipt_id, t?.amount_received,body.is_online_order=="1")
                        mSubmitFlag = false
                    }

                    override fun showProgressDialog(): Context? {
                        return activity
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        // The super call keeps the observer's normal failure handling, and
                        // clearing the flag afterwards lets the user submit again.
                        super.onFailed(e, errMsg)
                        mSubmitFlag = false
                    }
                })
    }

    fun receiptPay(params: SellPayParams, amountReceived: String?) {
        FinanceService.receiptPay(params).compose(ResponseTransformer.transform<SellPayEntity>())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayEntity>() {
                    override fun onSucceed(t: SellPayEntity?) {
                        // The pay dialog opens only when both pay_data and its code_url are
                        // non-null. The receipt id comes from the request params, and
                        // amountReceived is passed through unchanged.
                        t?.pay_data?.code_url?.let {
                            activity.showPayDialog(it, t.pay_id, params.receipt_id, amountReceived)
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return activity
                    }

                })
    }

    fun sellPayQuery(queryParams: SellPayQueryParams?, realTime: Int) {
        // times is written onto the caller's params object itself. If queryParams is null, the
        // request is still sent with null.
        queryParams?.times = realTime
        FinanceService.receiptPayQuery(queryParams)
                .compose(ResponseTransformer.transform<SellPayQueryEntity>())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayQueryEntity>() {
                    override fun onSucceed(entity: SellPayQueryEntity?) {
                        // Only pay_status is passed on; the rest of the entity is not used here.
                        entity?.let { activity.returnSellPayQueryResult(it.pay_status) }
                    }

                })
    }

    fun requestInvalid(receiptId: String?) {
        CustomerService.revokeReceipts(receiptId)
                .compose(ResponseTransformer.transform<Any>())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context? {
                        return activity
                    }

                    override fun onSucceed(t: Any?) {
                        // The activity is finished first and is then still used as the Context to
                        // open the detail screen for the same receiptId.
                        activity.finish()
                        CustomerReceiptsDetailActivity.start(activity, receiptId)
                    }
                })
    }
}
