/*
 * Wraps each server call of the sales order detail screen in the same chain: unwrap the response,
 * bind it to the activity's lifetime, then pass the result to a callback on SalesDetailActivity or
 * show a toast. Most calls show the activity's progress dialog while they run. Saving and
 * modifying share a submitting flag, so a repeated tap is dropped until the first request ends.
 * Saving first fetches the open working day and only then posts the order. Null results are mostly
 * dropped without calling the screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ListData_2
import cn.solsarex.android.saas.sales_only.entity.PaymentType
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.service.PaymentTypeService
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.service.SignService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import io.reactivex.subscribers.ResourceSubscriber

import java.io.File

/**
 * The server calls of the sales order detail screen; each result goes back to the matching method
 * of SalesDetailActivity.
 */
class SalesDetailPresenter(private val activity: SalesDetailActivity) {

    /** Guards saveOrder and requestModify against a second tap while one is pending. */
    private var submitting = false

    /**
     * A null order is dropped; the activity serves as the observer's page view for this load.
     */
    fun getSalesDetail(sellId: String?) {
        SalesOrderService.detail(sellId).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        t?.let { activity.returnSalesDetailData(it) }
                    }

                    override fun showPageView(): IPageView = activity
                })
    }

    /**
     * printType 1 asks for the order as HTML (the YinMei template); 0 (Sunmi) and 2 (ESC printers)
     * ask for the order shaped by the print options.
     */
    fun getSalesPrintDetail(sellId: String?, printType: Int, isMergeGoods: String?, isShowBatchNo: String?,
                            isShowVendor: String?, isShowGrade: String?, isShowTraceCode: String?) {
        // The HTML path reads the raw string without ResponseTransformer, and a failure only shows
        // a toast.
        if (printType == 1) {
            PrintService.printSell(sellId, isMergeGoods, isShowBatchNo, isShowGrade, isShowTraceCode)
                    .compose(activity.bindUntilDestroy())
                    .subscribe(object : ResourceSubscriber<String>() {
                        override fun onNext(t: String) = activity.returnSalesPrintHTML(t)
                        override fun onError(t: Throwable?) = ToastUtils.showShort("获取打印数据失败")
                        override fun onComplete() {}
                    })
            return
        }
        // isShowVendor is sent in neither request; it only travels back to the activity with the
        // other options.
        SalesOrderService.detail(sellId, isMergeGoods, isShowBatchNo, isShowGrade, isShowTraceCode).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        // The print options go back to the activity unchanged, together with the
                        // order, so it can lay out the print.
                        t?.let { activity.returnSalesPrintDetail(it, printType, isMergeGoods, isShowBatchNo, isShowVendor, isShowGrade, isShowTraceCode) }
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    fun getSellPrintSet(sellId: String?) {
        // The "1" is sent as is; unlike most calls here, a null setting is still passed on to the
        // activity.
        PrintService.getSellPrintSet("1", sellId).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SaleOrderPrintSettingAllEntity>() {
                    override fun onSucceed(t: SaleOrderPrintSettingAllEntity?) {
                        activity.returnPrintSetting(t)
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    /**
     * Only a success toast follows, and the content is passed to the service as given.
     */
    fun uploadCloudPrint(content: String?) {
        PrintService.uploadCloudPrint(content).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("已发送到云打印机")
                    }
                })
    }

    fun getBoxList() {
        // Fetches all boxes in one page by asking from 0 for Integer.MAX_VALUE rows.
        OrderNewService().getMetarialList_(0, Integer.MAX_VALUE, null, 0).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<PlasticBox>>() {
                    override fun onSucceed(t: ListData<PlasticBox>?) {
                        t?.let { activity.returnBoxData(it.list) }
                    }
                })
    }

    /** The usual accounts with credit (赊账) first and the multi-account entry (多账户) last. */
    fun getAccountList() {
        SalesOrderService.getUsuallyAccountList().compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Account>>() {
                    override fun onSucceed(list: ArrayList<Account>?) {
                        // A null list shows nothing. For an answer of two accounts the screen gets
                        // four rows: credit, the two accounts, then the multi-account entry.
                        if (list == null) return
                        // Credit has an empty id and is told apart by its type "credit"; the
                        // multi-account row uses "more" for both its id and its type.
                        val credit = Account("", "赊账")
                        credit.accountTypeId = "credit"
                        val more = Account("more", "多账户")
                        more.accountTypeId = "more"
                        list.add(0, credit)
                        list.add(more)
                        activity.showAccountList(list)
                    }
                })
    }

    fun getPaymentTypeList() {
        // The shop id comes from preferences, and the whole list opens the other-fee dialog.
        PaymentTypeService().list(0, Integer.MAX_VALUE, 0, SpUtils.getString("sp_shop_id"), 2).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<PaymentType>>() {
                    override fun onSucceed(t: ListData<PaymentType>?) {
                        t?.let { activity.showOtherFeeDialog(it.list) }
                    }
                })
    }

    fun getCarCodeList(customId: String?) {
        // The car codes of the given customer go to the screen; a null answer shows nothing.
        CustomerService.getCarCode(customId).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData_2<String>>() {
                    override fun onSucceed(t: ListData_2<String>?) {
                        t?.let { activity.showCarCodeList(it) }
                    }
                })
    }

    /** A sold order changed: its old lines go back and the new ones are booked (the server does both). */
    fun requestModify(params: SalesOrderParams) {
        // A second call while one is pending is ignored without any notice.
        if (submitting) return
        submitting = true
        SalesOrderService.modify(params).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        ToastUtils.showShort("修改成功")
                        activity.returnModifyOrderResult()
                    }

                    // The flag is cleared in onFinish, the observer's end hook, not in onSucceed.
                    override fun onFinish() {
                        submitting = false
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    /** A presale is revoked with revokePrepare, a sold order with revoke; the screen then loads again. */
    fun requestRevoke(isPrepare: Boolean, sellId: String?) {
        (if (isPrepare) SalesOrderService.revokePrepare(sellId) else SalesOrderService.revoke(sellId))
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    // Revoke has no submitting guard; after success the whole screen reloads
                    // through activity.onLoad.
                    override fun onSucceed(t: SalesOrder?) {
                        ToastUtils.showShort("撤销成功")
                        activity.onLoad()
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    fun requestDelete(sellId: String?) {
        SalesOrderService.delete(sellId).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("删除成功")
                        // RESULT_OK tells the opener that the order is gone before this screen
                        // closes.
                        activity.setResult(android.app.Activity.RESULT_OK)
                        activity.finish()
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    /**
     * Saves a draft or presale as the state the screen chose, dated with the open working day; an
     * order saved for online pay ("1") goes on to the scan-to-pay screen.
     */
    fun saveOrder(params: SalesOrderParams) {
        if (submitting) return
        // The flag is set before the working-day check. It is cleared here on a missing open date
        // or a failed check, or by save once its own request ends.
        submitting = true
        OpenFileService.checkWork().compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    override fun onSucceed(t: WorkSetting?) {
                        val openDate = t?.open_date
                        // Without an open date nothing is saved and no message is shown.
                        if (openDate == null) {
                            submitting = false
                            return
                        }
                        // The order date is filled only when empty, while every extra fee line
                        // always gets the open date. For example, an empty tdate becomes the open
                        // date, and one already set stays as it is.
                        if (params.tdate.isNullOrEmpty()) params.tdate = openDate
                        params.otherAmount?.forEach { it.tdate = openDate }
                        // The save request starts only after the working day is known, so it runs
                        // inside this callback.
                        save(params)
                    }

                    override fun onFailed(e: Throwable?, errorMsg: String?) {
                        super.onFailed(e, errorMsg)
                        submitting = false
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    private fun save(params: SalesOrderParams) {
        SalesOrderService.save(params).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        // An is_online_order of "1" makes the dialog lead on to online pay. A null
                        // order shows no dialog, and the flag is still cleared in onFinish.
                        t?.let { activity.showSaleOrderDialog("1" == params.is_online_order(), it) }
                    }

                    override fun onFinish() {
                        submitting = false
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    fun saveStockChange(params: StockChangeSaveParams) {
        StockService().saveStockChange(params).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // The products that were sent are handed back, not a server copy, since
                        // the answer body is unused.
                        activity.returnStockChangeResult(params.products)
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    /** share_type null: the order card; "2": the order as an image; "wechat_work": for WeChat Work. */
    fun shareOrder(sellId: String?, shareType: String?) {
        SalesOrderService.shareOrder(sellId, shareType).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Share>() {
                    override fun onSucceed(t: Share?) {
                        // shareType goes back with the share so the dialog can tell which kind it
                        // is.
                        t?.let { activity.showShareDialog(it, shareType) }
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    /** Sends the customer the e-signature link of the order; entryType goes back to the screen. */
    fun sendSignMessage(salesOrder: SalesOrder?, entryType: Int) {
        // A null order sends a null id.
        SignService.sendSignUrl(salesOrder?.sell_id).compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("短信已发送")
                        // The order object is marked as sent in place, so the screen can update
                        // without a reload.
                        salesOrder?.send_msg = "1"
                        activity.refreshSendMsgResult(entryType)
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    fun uploadImageData(index: Int, file: File) {
        UploadService.image(file, "sales").compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onSucceed(t: Map<String, String>?) {
                        // A null map counts as a failed upload; the index lets the screen match
                        // the answer to its image slot.
                        activity.returnUploadImageData(t != null, index, t)
                    }

                    // Unlike saveOrder, this onFailed does not call super and only reports the
                    // failure for that index.
                    override fun onFailed(e: Throwable?, errorMsg: String?) {
                        activity.returnUploadImageData(false, index, null)
                    }
                })
    }
}
