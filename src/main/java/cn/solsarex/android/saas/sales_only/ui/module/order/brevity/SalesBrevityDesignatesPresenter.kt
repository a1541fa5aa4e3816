/*
 * Runs two server saves for SalesBrevityDesignatesActivity, each bound to the activity's lifecycle
 * with its progress dialog on that activity. A saved stock change is handed back to the activity
 * when it had products. A sales order goes through a chain: saveOrder fetches the work setting and
 * stamps its open_date on the order and its other charges, submitOrder checks product weights and
 * may ask to confirm zero net weights, and save recomputes total_amount, posts the order and asks
 * the activity to show the payment dialog. mSubmitFlag, set in save and cleared in onFinish,
 * refuses a second save while one is pending.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils

class SalesBrevityDesignatesPresenter (private val activity: SalesBrevityDesignatesActivity) {

    private var mSubmitFlag = false

    fun saveStockChange(salesOrder: SalesOrder, params: StockChangeSaveParams) {
        StockService().saveStockChange(params).compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun showProgressDialog(): Context {
                    return this@SalesBrevityDesignatesPresenter.activity
                }

                override fun onSucceed(entity: Any?) {
                    // A null or empty product list still saves, but the activity is not called
                    // back.
                    if (!params.products.isNullOrEmpty())
                        this@SalesBrevityDesignatesPresenter.activity
                            .returnStockChangeResult(salesOrder, params.products)
                }
            })
    }

    fun saveOrder(order: SalesOrderParams) {
        getOpenFileState(order)
    }

    //查询开张状态
    private fun getOpenFileState(order: SalesOrderParams) {
        OpenFileService.checkWork().compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<WorkSetting?>() {
                override    fun onSucceed(t: WorkSetting?) {
                    val openDate = t?.open_date
                    // If the response or its open_date is null, the order is not submitted and no
                    // message is shown.
                    if (openDate != null) {
                        val otherAmount = order.otherAmount
                        if (otherAmount != null) {
                            for (charge in otherAmount) {
                                charge.tdate = openDate
                            }
                        }
                        order.tdate = openDate
                        submitOrder(order)
                    }
                }

                override fun showProgressDialog(): Context {
                    return this@SalesBrevityDesignatesPresenter.activity
                }
            })
    }

    private fun submitOrder(order: SalesOrderParams) {
        val bulkList: MutableList<String?> = ArrayList()
        //是否是草稿以及 草稿是否设置重量为0可以审核
        val isDraftCanVerify = "3" != order.state || !SalesSettingsUtils.isSetWeightZero()
        if (isDraftCanVerify) {
            // Throws if products is null, and every product must be a GoodItemParams or the cast
            // fails.
            for (o in order.products!!) {
                val `val` = o as GoodItemParams

                val isBulk = TransformUtil.isBulk(`val`.ifFixed)
                val isCalibration = TransformUtil.isCalibration(`val`.ifFixed)

                if (isBulk) {
                    // Net weight is weight minus tare, e.g. weight 5 and tare 5 give 0 and stop
                    // with "净重不能为0", while weight 4 and tare 5 give -1 and stop with "净重不能为负数";
                    // the first failing item ends the submit.
                    if (NumberUtils.toDouble(`val`.weight) <= 0) {
                        ToastUtils.showShort(`val`.name + "重量不能为0")
                        return
                    } else if (NumberUtils.toDouble(`val`.weight) - NumberUtils.toDouble(`val`.tare) == 0.0) {
                        ToastUtils.showShort(`val`.name + "净重不能为0")
                        return
                    } else if (NumberUtils.toDouble(`val`.weight) - NumberUtils.toDouble(`val`.tare) < 0.0) {
                        ToastUtils.showShort(`val`.name + "净重不能为负数")
                        return
                    }
                } else if (isCalibration) {
                    // A calibrated item with zero net weight is collected for confirmation instead
                    // of rejected; a negative net weight still stops the submit.
                    if (NumberUtils.toDouble(`val`.weight) - NumberUtils.toDouble(`val`.tare) == 0.0) {
                        bulkList.add(`val`.name)
                    } else if (NumberUtils.toDouble(`val`.weight) - NumberUtils.toDouble(`val`.tare) < 0.0) {
                        ToastUtils.showShort(`val`.name + "净重不能为负数")
                        return
                    }
                }
            }
        }

        // Drafts (state "3") skip the confirmation and save even when calibrated items have zero
        // net weight.
        if (!bulkList.isEmpty() && "3" != order.state) {
            val builder = StringBuilder()
            // Names are joined with commas and the last gets a trailing space, e.g. ["A","B"]
            // becomes "A,B " before the question text.
            for (i in bulkList.indices) {
                builder.append(bulkList[i])
                if (i != bulkList.size - 1) {
                    builder.append(",")
                } else {
                    builder.append(" ")
                }
            }
            // Only the positive button saves; choosing "否" leaves the order unsaved.
            MaterialDialog.Builder(ActivityUtils.getTopActivity())
                .content(builder.toString() + "净重为0，是否继续操作？")
                .positiveText("是").negativeText("否")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        save(order)
                    }
                }).show()
            return
        }
        //保存
        save(order)
    }

    private fun save(salesOrder: SalesOrderParams?) {
        if (mSubmitFlag) {
            ToastUtils.showShort("点击一次就好啦~~")
            return
        }
        mSubmitFlag = true

        if (salesOrder != null) {
            // total_amount is rebuilt from originalTotal, floor_amount and discount_value before
            // posting, replacing any value the caller set.
            salesOrder.total_amount = NumberUtils.toStringDecimal(
                NumberUtils.sub(
                    NumberUtils.toDouble(salesOrder.originalTotal),
                    NumberUtils.toDouble(salesOrder.floor_amount),
                    NumberUtils.toDouble(salesOrder.discount_value))
            )
        }
        SalesOrderService.save(salesOrder).compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<SalesOrder?>() {
                override    fun onSucceed(order: SalesOrder?) {
                    // Nothing is shown when the response has no sell_id.
                    order?.sell_id?.let {
                        val entity: ShopSetEntity? =
                            SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
                        // The service fee counts only when the cached shop settings return "1"
                        // from is_show_sell_fee(); missing settings count as not shown.
                        val isShowServiceFee = "1" == entity?.is_show_sell_fee()

                        //若不展示就不带上服务费用
                        val totalAmount = NumberUtils.toStringDecimal(
                            NumberUtils.add(
                                NumberUtils.toString(order.total_amount),
                                NumberUtils.toString(if (isShowServiceFee) order.total_service_amount else "0")
                            )
                        )
                        // Online orders show the server's total_amount alone; others show total
                        // plus the shown service fee, e.g. total 100 and fee 5 give 105.
                        activity.showSaleOrderDialog(
                            it,
                            salesOrder?.account_type_id,
                            if ("1" == salesOrder?.is_online_order()) order.total_amount else totalAmount,
                            "1" == salesOrder?.is_online_order()
                        )
                    }
                }

                override fun showProgressDialog(): Context {
                    return this@SalesBrevityDesignatesPresenter.activity
                }

                // Returns false here, and onFailed shows errMsg itself as a custom #ff0000 toast.
                override fun showToast(): Boolean {
                    return false
                }

                override fun onFailed(e: Throwable, errMsg: String) {
                    super.onFailed(e, errMsg)
                    ToastUtils.setCustomToast(errMsg, "#ff0000")
                }

                override fun onFinish() {
                    super.onFinish()
                    // Cleared on success and on failure alike, so the order can be submitted
                    // again.
                    mSubmitFlag = false
                }
            })
    }

}
