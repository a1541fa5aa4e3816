/*
 * Runs the network calls behind the brevity sales goods list screen. Each call is an Rx chain that
 * unwraps the response with ResponseTransformer, is bound to the activity's lifetime through
 * bindUntilDestroy, and reports back through one of the activity's return or show callbacks.
 * Saving an order follows a fixed chain: saveOrder fetches the business state and stamps its open
 * date on the order, submitOrder checks weights, and save posts the order. mSubmitFlag is the only
 * mutable state, and it blocks a second save until the first request finishes. Picking images
 * first asks for permissions, then opens the gallery, and each upload reports its result by list
 * position.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PaymentType
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams
import cn.solsarex.android.saas.sales_only.entity.SystemConfig
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.service.PaymentTypeService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import com.luck.picture.lib.basic.PictureSelector

import java.io.File
import java.util.ArrayList

class SalesBrevityGoodListPresenter(private val activity: SalesBrevityGoodListActivity) {

    /**
     * 同步系统配置数据
     */
    fun getSystemSettings() {
        // The config is cached under system_settings only when it is non-null. The activity is
        // notified from onFinish rather than onSucceed, so notifying it does not depend on a
        // config having been stored.
        SystemConfigService.getSystemSettings()
                .compose(ResponseTransformer.transform())
                .compose(activity!!.bindUntilDestroy())
                .subscribe(object : HttpObserver<SystemConfig>() {

                    override fun onSucceed(systemConfig: SystemConfig?) {
                        // 暂存系统设置
                        if (null != systemConfig)
                            SpUtils.put("system_settings", systemConfig)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        activity!!.returnSystemSettingResult()
                    }
                })
    }

    /**
     * This changes is_show_cart_tip to "1" on the cached settings and sends the whole config. The
     * local cart-tip flag is set only after the server call succeeds.
     */
    fun updateSalesSettings() {
        val systemConfig = SalesSettingsUtils.getSystemSettings()
        systemConfig.is_show_cart_tip = "1"
        SystemConfigService.updateSalesSettings(systemConfig)
                .compose(activity!!.bindUntilDestroy())
                .compose(ResponseTransformer.transform())
                .subscribe(object : HttpObserver<Any?>() {

                    override fun onSucceed(obj: Any?) {
                        SalesSettingsUtils.setSellShowCartTip(true)
                    }

                })
    }

    /**
     * 获取品类
     */
    fun getCatStat() {
        // Categories are fetched for the warehouse id stored under sp_global_warehouse_id. A null
        // result is replaced with an empty list, so the activity never gets null.
        StockService().catStat(SpUtils.getString("sp_global_warehouse_id"))
                .compose(ResponseTransformer.transform())
                .compose(activity!!.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<GoodsCategory>?>() {

                    override fun onSucceed(t: List<GoodsCategory>?) {
                        // 获取品类列表成功
                        activity!!.returnCategoryListResult(t ?: ArrayList())
                    }

                })
    }

    /**
     * 获取物料列表
     */
    fun getBoxList() {
        // The activity receives the list_ field only when the response body is non-null.
        OrderNewService().getMetarialList_(0, Integer.MAX_VALUE, null, 0).compose(ResponseTransformer.transform())
                .compose(if (null != activity) activity.bindUntilDestroy() else null)
                .subscribe(object : HttpObserver<ListData<PlasticBox>?>() {

                    override fun onSucceed(listData: ListData<PlasticBox>?) {
                        if (listData != null && null != activity) {
                            activity!!.returnBoxData(listData.list_)
                        }
                    }
                })
    }

    fun getPaymentTypeList(isShowDialog: Boolean) {
        // The shop id comes from sp_shop_id. isShowDialog is passed through unchanged, so the
        // activity decides what to do with the list.
        PaymentTypeService().list(0, Integer.MAX_VALUE, 0, SpUtils.getString("sp_shop_id"), 2)
                .compose(ResponseTransformer.transform())
                .compose(if (null != activity) activity.bindUntilDestroy() else null)
                .subscribe(object : HttpObserver<ListData<PaymentType>?>() {

                    override fun onSucceed(listData: ListData<PaymentType>?) {
                        if (listData != null) {
                            activity!!.returnOtherFeeList(listData.list_, isShowDialog)
                        }
                    }
                })
    }

    fun judgePermission(uploadImageList: ArrayList<UploadImageEntity?>) {
        if (null != activity) {
            var maxSelectNum: Int
            // At most 3 images in total can be selected. For example, with 1 image already in the
            // list, 3 − 1 = 2 more can be picked, and an empty list allows 3.
            maxSelectNum = if (uploadImageList.isEmpty() || uploadImageList.size <= 0) {
                3
            } else {
                3 - uploadImageList.size
            }
            // The gallery opens only when both storage and camera permissions are granted, and the
            // consent flag is saved before it opens.
            val rxPermission = RxPermissions(activity)
            rxPermission.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                    .subscribe { aBoolean ->
                        if (aBoolean) {
                            // 记录已同意相册权限
                            SpUtils.put("sp_is_album_permission_agree", true)
                            // 仅图片、多选，结果请求码为 188
                            PictureSelector.create(activity)
                                    .openGallery(1)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .setCompressEngine(ImageFileCompressEngine())
                                    .setSandboxFileEngine(MeSandboxFileEngine())
                                    .isPageSyncAlbumCount(true)
                                    .setQueryFilterListener(MediaNoFilter)
                                    .setSelectionMode(2)
                                    .isDisplayCamera(true)
                                    .isPreviewImage(true)
                                    .setMaxSelectNum(maxSelectNum)
                                    .forResult(188)
                        } else {
                            // When permission is refused, only a toast is shown: no flag is
                            // written and the gallery is not opened.
                            ToastUtils.showShort("读取内存卡权限被拒绝")
                        }
                    }
        }
    }

    /**
     * 上传图片
     */
    fun uploadImageData(position: Int, file: File) {
        // Images are uploaded under the "sales" category. position is echoed back unchanged, so
        // the activity can match the result to its slot in the image list.
        UploadService.image(file, "sales")
                .compose(ResponseTransformer.transform())
                .compose(if (null != activity) activity.bindUntilDestroy() else null)
                .subscribe(object : HttpObserver<Map<String, String>?>() {

                    override fun onBefore() {
                        super.onBefore()
                    }

                    override fun onSucceed(stringStringMap: Map<String, String>?) {
                        //图片上传成功
                        if (stringStringMap != null && null != activity) {
                            // A success is reported only with a non-null map. A null map on
                            // success leads to no callback at all.
                            activity!!.returnUploadImageData(true, position, stringStringMap)
                        }
                    }

                    override fun onFailed(e: Throwable, errMsg: String?) {
                        //图片上传失败
                        if (null != activity) {
                            // A failure always reports false and a null map for the same position.
                            activity!!.returnUploadImageData(false, position, null)
                        }
                    }
                })
    }


    /**
     * 库存盘点
     */
    fun saveStockChange(params: StockChangeSaveParams) {
        // The stocktake parameters are captured by the observer, so the products sent are the ones
        // reported back.
        StockService().saveStockChange(params).compose(ResponseTransformer.transform())
                .compose(activity!!.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(orders: Any?) {
                        // 盘点成功后回传有商品的盘点结果
                        val param = params.products
                        // When products is null or empty, the save still happens but the activity
                        // is not called back.
                        val savePasses = param == null || param.isEmpty()
                        if (!savePasses) {
                            activity!!.returnStockChangeResult(params.products)
                        }
                    }

                    // The activity is given as the context for the observer's progress dialog
                    // while the request runs.
                    override fun showProgressDialog(): Context? {
                        return activity
                    }
                })
    }


    /**
     * This flag is set true when a save request starts and cleared in its onFinish, so only one
     * order save is in flight at a time.
     */
    private var mSubmitFlag = false

    /**
     * Every save first goes through the business-state check and never posts directly.
     */
    fun saveOrder(order: SalesOrderParams) {
        getOpenFileState(order)
    }

    /**
     * 获取营业状态
     */
    private fun getOpenFileState(order: SalesOrderParams) {
        // If workSetting or its open_date is null, the chain stops here silently and the order is
        // not submitted.
        OpenFileService.checkWork().compose(ResponseTransformer.transform()).compose(activity!!.bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting?>() {
                    override fun onSucceed(workSetting: WorkSetting?) {
                        //判断营业状态
                        if (workSetting != null) {
                            val openDate = workSetting.open_date
                            if (openDate != null) {
                                val otherAmount = order.otherAmount
                                if (otherAmount != null) {
                                    // Each other-fee entry gets the same open date as the order,
                                    // so the order and its fees share one business date.
                                    for (other in otherAmount) {
                                        other.tdate = openDate
                                    }
                                }
                                order.tdate = openDate
                                submitOrder(order)
                            }
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return activity
                    }
                })
    }

    private fun submitOrder(order: SalesOrderParams) {
        var isExistGood = false
        val weightIsZeroNameList = ArrayList<String?>()

        // 称重项目判断
        val isNotOnline = "3" != order.state
        // Weight checks are skipped only when the state is "3" and the weight-zero setting is on;
        // otherwise every product is checked.
        val isCheckZeroTare = !isNotOnline && SalesSettingsUtils.isSetWeightZero()
        if (!isCheckZeroTare) {
            for (i in order.products.indices) {
                // Each product is cast to GoodItemParams, and an element of another type throws
                // ClassCastException.
                val goodItemParams = order.products[i] as GoodItemParams

                // ifFixed decides the kind of item: bulk, standard (calibration), or neither.
                // Items of neither kind pass without any weight check.
                val isBulk = TransformUtil.isBulk(goodItemParams.ifFixed)
                val isCalibration = TransformUtil.isCalibration(goodItemParams.ifFixed)

                // 散货，不允许零重量和负数净重
                if (isBulk) {
                    // For bulk items, gross weight must be above 0 and net weight (weight − tare)
                    // must be positive. For example, weight 5 with tare 5 gives net 0, and weight
                    // 4 with tare 5 gives net −1; both block the save. The loop breaks at the
                    // first failure, so only one toast appears.
                    if (NumberUtils.toDouble(goodItemParams.weight) <= 0) {
                        ToastUtils.showShort(goodItemParams.name + "重量不能为0")
                        isExistGood = true
                        break
                    } else if (NumberUtils.toDouble(goodItemParams.weight) - NumberUtils.toDouble(goodItemParams.tare) == 0.0) {
                        ToastUtils.showShort(goodItemParams.name + "净重不能为0")
                        isExistGood = true
                        break
                    } else if (NumberUtils.toDouble(goodItemParams.weight) - NumberUtils.toDouble(goodItemParams.tare) < 0) {
                        ToastUtils.showShort(goodItemParams.name + "净重不能为负数")
                        isExistGood = true
                        break
                    }
                } else if (isCalibration) {
                    // 标品，不允许负数净重
                    if (NumberUtils.toDouble(goodItemParams.weight) - NumberUtils.toDouble(goodItemParams.tare) == 0.0) {
                        weightIsZeroNameList.add(goodItemParams.name)
                    } else if (NumberUtils.toDouble(goodItemParams.weight) - NumberUtils.toDouble(goodItemParams.tare) < 0) {
                        ToastUtils.showShort(goodItemParams.name + "净重不能为负数")
                        isExistGood = true
                        break
                    }
                }

            }
        }

        if (!isExistGood) {
            // The zero-net confirmation appears only when isNotOnline. In state "3", standard
            // items with zero net weight go straight to save.
            if (weightIsZeroNameList.isNotEmpty() && isNotOnline) {
                val sb = StringBuilder()
                // The names are joined with commas, and a space follows the last one. For example,
                // A and B give "A,B " before the question text.
                for (i in weightIsZeroNameList.indices) {
                    sb.append(weightIsZeroNameList[i])
                    if (i != weightIsZeroNameList.size - 1) {
                        sb.append(",")
                    } else {
                        sb.append(" ")
                    }
                }
                // The dialog is shown on the current top activity. Only the positive button
                // continues to save; choosing no leaves the order unsent.
                MaterialDialog.Builder(ActivityUtils.getTopActivity())
                        .content(sb.toString() + "净重为0，是否继续操作？")
                        .positiveText("是")
                        .negativeText("否")
                        .onPositive { dialog, which -> save(order) }
                        .show()
            } else {
                save(order)
            }
        }
    }

    private fun save(salesOrder: SalesOrderParams?) {
        // A second call while a save is in flight only shows a toast. The flag is set even when
        // salesOrder is null, and it is cleared only by the request's onFinish.
        if (mSubmitFlag) {
            ToastUtils.showShort("点击一次就好啦~~")
            return
        }
        mSubmitFlag = true
        if (salesOrder != null) {
            // total_amount is recomputed before sending. originalTotal, floor_amount and
            // discount_value are parsed to doubles, combined by NumberUtils.sub, and the result is
            // formatted with toStringDecimal.
            salesOrder.total_amount = NumberUtils.toStringDecimal(
                    NumberUtils.sub(
                            NumberUtils.toDouble(salesOrder.originalTotal),
                            NumberUtils.toDouble(salesOrder.floor_amount),
                            NumberUtils.toDouble(salesOrder.discount_value)
                    )
            )
        }
        SalesOrderService.save(salesOrder).compose(ResponseTransformer.transform())
                .compose(activity!!.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder?>() {
                    // The observer's default toast is turned off. Failures are shown instead by
                    // the red custom toast in onFailed.
                    override fun showToast(): Boolean {
                        return false
                    }

                    override fun onSucceed(order: SalesOrder?) {
                        // The result dialog opens only when the response carries a sell_id.
                        val sellId = order?.sell_id
                        if (order != null && sellId != null) {
                            val shopEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
                            // The service amount is added only when the cached shop settings have
                            // is_show_sell_fee set to "1"; otherwise "0" is added.
                            val isShowPaymentBtn = "1" == shopEntity?.is_show_sell_fee
                            // For online orders, the server's total_amount is shown as it is.
                            // Otherwise total_amount and total_service_amount are added: for
                            // example, 50 plus 2 gives 52 when the service fee setting is on, and
                            // 50 when it is off.
                            activity!!.showSaleOrderDialog(
                                    sellId,
                                    salesOrder?.account_type_id, if ("1" == salesOrder?.is_online_order) order.total_amount else NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toString(order.total_amount), NumberUtils.toString(if (isShowPaymentBtn) order.total_service_amount else "0"))),
                                    "1" == salesOrder?.is_online_order
                            )
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return activity
                    }

                    override fun onFailed(e: Throwable, errMsg: String?) {
                        super.onFailed(e, errMsg)
                        // The server's error message is shown in a red custom toast.
                        ToastUtils.setCustomToast(errMsg, "#ff0000")
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // The flag is cleared in onFinish rather than in onSucceed, so the user
                        // can submit again after a failed request too.
                        mSubmitFlag = false
                    }
                })

    }

}
