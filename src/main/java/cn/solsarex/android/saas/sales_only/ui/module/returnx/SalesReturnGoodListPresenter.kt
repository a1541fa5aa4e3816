/*
 * Sends the return-goods screen's network requests for the plastic box list, image upload, saving
 * the return order, sharing and cloud receipt printing, and hands results back to
 * SalesReturnGoodListActivity. Each request goes through ResponseTransformer.transform() and the
 * activity's bindUntilDestroy(), then an HttpObserver whose onSucceed calls back into the activity
 * or ShareUtil. Two boolean fields, kept for the presenter's life, make saveReturnOrder and
 * sellReturnXpPrint ignore new calls until the previous request's onFinish has run.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturnParams
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.service.PlasticBoxService
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.service.SalesReturnOrderService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.ShareUtil

import java.io.File

/**
 * 类描述：退货
 */
class SalesReturnGoodListPresenter(private val activity: SalesReturnGoodListActivity) {
    /**
     * Set while a cloud print request is in flight; sellReturnXpPrint returns at once while it is
     * true.
     */
    private var cloudPrintFlag: Boolean = false
    //提交，防重复点击
    private var mSubmitFlag = false

    //塑料盒
    fun getBoxList(){
        PlasticBoxService.list(0, Int.MAX_VALUE,0)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<PlasticBox>>() {
                    override fun onSucceed(listData: ListData<PlasticBox>?) {
                        // A null result is dropped, so the activity receives no box list at all in
                        // that case.
                        if (listData != null)
                            activity.returnBoxData(listData.list)
                    }
                })
    }
    //文件上传
    fun uploadImageData(position: Int,file: File){
        UploadService.image(file,"sales")
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object :HttpObserver<Map<String,String>>(){
                    override fun onSucceed(data: Map<String, String>?) {
                      // The position passed in is echoed back on success and failure alike, so the
                      // activity can match the result to the image slot that started the upload.
                      if(data!=null)  activity.returnUploadImageData(true,position,data)
                    }
                    override fun onBefore() {
                        super.onBefore()
                    }
                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        // On failure the activity gets false and a null map for the same position.
                        activity.returnUploadImageData(false,position,null)
                    }
                })
    }

    //保存退货单
    fun saveReturnOrder(params: SalesOrderReturnParams) {
        // A second tap while a save is pending returns here, so the same order is not submitted
        // twice.
        if (mSubmitFlag) return
        mSubmitFlag = true
        SalesReturnOrderService.saveSalesRetrun(params)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrderReturn>() {
                    override fun onSucceed(salesOrderReturn: SalesOrderReturn?) {
                        activity.returnSaveOrderResult(salesOrderReturn)
                    }

                    // The activity is handed over as the Context for this request's progress
                    // dialog.
                    override fun showProgressDialog(): Context = activity

                    override fun onFinish() {
                        super.onFinish()
                        // Clearing the flag here re-enables saving once the request has finished.
                        mSubmitFlag = false
                    }

                })
    }

    /**
     * 分享
     */
    fun shareReturnOrder(id: String?) {
        SalesReturnOrderService.shareReturnOrder(id)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object :HttpObserver<Share>(){
                    override fun onSucceed(share: Share?) {
                        // The share uses the server's title and base64 image together with the
                        // order id passed in.
                        ShareUtil.shareReturnOrderProgram(share?.title,share?.image_base64,id)
                    }

                    override fun showProgressDialog(): Context = activity
                })
    }

    //销售退货款-小票打印(云打印)
    fun sellReturnXpPrint(salesReturnOrderId: String?) {
        if (cloudPrintFlag) return
        cloudPrintFlag = true
        PrintService.sellReturnXpPrint(salesReturnOrderId)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    // The print response body is not used; only completion matters, to release the
                    // flag.
                    override fun onSucceed(t: Any?) {
                    }
                    override fun onFinish() {
                        cloudPrintFlag = false
                    }
        })
    }

}
