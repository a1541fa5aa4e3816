/*
 * Presenter for the sales-order screen. It sends customer, car-plate, account, box, fee, stock,
 * upload, payment and revoke requests through the services, and hands each result back to
 * whichever view created it. That view is either a SalesOrderActivityNew or a BaseActivity paired
 * with one of four keyboard helpers. Saving an order runs as a fixed chain: saveOrder, then
 * getOpenFileState (stamps the business date), then submitOrder (checks weights, may ask for
 * confirmation), then save (posts the order). save shares the mSubmitFlag field with its callbacks
 * to block double submits. Results go to the first non-null helper in the order single, FIFO,
 * multi-unit, customized, and otherwise to the activity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerSaveParams
import cn.solsarex.android.saas.sales_only.entity.GoodCommission
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ListData_2
import cn.solsarex.android.saas.sales_only.entity.PaymentType
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayParams
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.service.PaymentTypeService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.service.UploadService
import cn.solsarex.android.saas.sales_only.ui.widget.CarCodeSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_single.KeyboardHelper_Sale_Single_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_single_fifo.KeyboardHelper_Sale_Single_New_FIFO

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils

import java.io.File

/**
 * Each constructor sets at most one keyboard helper, so the if/else chains below reach exactly one
 * receiver: that helper, or the activity when no helper was given.
 */
class SalesOrderActivityNewPresenter {
    /**
     * Set when save starts a request, and cleared when a non-null order comes back or the request
     * fails. While it is set, further save calls only show a toast.
     */
    private var mSubmitFlag = false
    private var keyboardHelperSaleSingleNewFifo: KeyboardHelper_Sale_Single_New_FIFO? = null
    private var keyboardHelperSaleSingleNew: KeyboardHelper_Sale_Single_New? = null
    private var keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit? = null
    private var keyboardHelperSaleCustomized: KeyboardHelperSaleCustomized? = null
    /**
     * Only the helper constructors set this. It is used for lifecycle binding and progress dialogs
     * when activity is null.
     */
    private var baseActivity: BaseActivity? = null
    /**
     * Only the single-argument constructor sets this. It is null whenever a keyboard helper is in
     * use.
     */
    private var activity: SalesOrderActivityNew? = null

    /**
     * Activity mode: every helper stays null, so every result callback below falls through to the
     * activity branch.
     */
    constructor(activity: SalesOrderActivityNew) {
        this.activity = activity
        this.baseActivity = null
        this.keyboardHelperSaleSingleNewFifo = null
        this.keyboardHelperSaleSingleNew = null
        this.keyBoardHelperMultiUnit = null
    }

    /**
     * Helper mode: binding and progress dialogs use the given BaseActivity, and results of the
     * shared order calls go to this single-unit helper.
     */
    constructor(activity: BaseActivity, keyboardHelperSaleSingleNew: KeyboardHelper_Sale_Single_New) {
        this.keyboardHelperSaleSingleNew = keyboardHelperSaleSingleNew
        this.keyboardHelperSaleSingleNewFifo = null
        this.keyBoardHelperMultiUnit = null
        this.baseActivity = activity
        this.activity = null
    }

    /**
     * Same as the single-unit constructor, but results are routed to the FIFO helper.
     */
    constructor(activity: BaseActivity, keyboardHelperSaleSingleNewFifo: KeyboardHelper_Sale_Single_New_FIFO) {
        this.keyboardHelperSaleSingleNew = null
        this.keyboardHelperSaleSingleNewFifo = keyboardHelperSaleSingleNewFifo
        this.keyBoardHelperMultiUnit = null
        this.baseActivity = activity
        this.activity = null
    }

    /**
     * Multi-unit mode. This is also the only helper that receives account lists, default accounts
     * and stock lookups.
     */
    constructor(activity: BaseActivity, keyBoardHelperMultiUnit: KeyBoardHelperMultiUnit) {
        this.keyboardHelperSaleSingleNew = null
        this.keyboardHelperSaleSingleNewFifo = null
        this.keyBoardHelperMultiUnit = keyBoardHelperMultiUnit
        this.baseActivity = activity
        this.activity = null
    }

    /**
     * Customized mode. The other helper fields keep their null defaults, so the dispatch chains
     * end at this helper.
     */
    constructor(activity: BaseActivity, keyboardHelperSaleCustomized: KeyboardHelperSaleCustomized) {
        this.keyboardHelperSaleSingleNew = null
        this.keyboardHelperSaleSingleNewFifo = null
        this.keyBoardHelperMultiUnit = null
        this.keyboardHelperSaleCustomized = keyboardHelperSaleCustomized
        this.baseActivity = activity
        this.activity = null
    }


    /******************************************************************** 查询列表相关  */

    fun getCustomList(key_word: String?) {
        // Page 0 with Integer.MAX_VALUE as the size fetches every matching customer in one page,
        // filtered by key_word. Only the activity is notified.
        CustomerService.getList(0, Integer.MAX_VALUE, key_word).compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Customer>>() {
                    override fun onSucceed(t: ListData<Customer>?) {
                        if (t != null) {
                            this@SalesOrderActivityNewPresenter.activity?.showCustomerList(t.list_)
                        }
                    }
                })
    }

    /**
     * 选择车牌
     *
     */
    fun getCarCodeList(custom_id: String?) {
        // Loads the plate numbers stored for the customer and passes the whole ListData_2 to the
        // activity.
        CustomerService.getCarCode(custom_id).compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData_2<String>>() {
                    override fun onSucceed(listData: ListData_2<String>?) {
                        if (listData != null) {
                            this@SalesOrderActivityNewPresenter.activity?.showCarCodeList(listData)
                        }
                    }
                })
    }

    /**
     * 新增车牌
     */
    fun saveCarNumber(customer_id: String?, carNumber: String?) {
        // The activity gets back the plate it sent, not a value from the server, and only when the
        // response body is non-null.
        CustomerService.addCarCode(customer_id, carNumber).compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        if (data != null) {
                            this@SalesOrderActivityNewPresenter.activity?.returnSaveCarNumberResult(carNumber)
                        }
                    }
                })
    }

    /**
     *  删除车牌
     */
    fun deleteCarNumber(customer_id: String?, position: Int, listTemp: java.util.ArrayList<String>, adapter: CarCodeSelectAdapter, tvAdd: TextView, tvDelete: TextView) {
        // listTemp[position] is read before the request is sent, so an out-of-range position
        // throws here and nothing is sent.
        CustomerService.deleteCarCode(customer_id, listTemp[position]).compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    // The same position is used to remove the entry once the server confirms, so
                    // listTemp must not be reordered while the delete is in flight.
                    override fun onSucceed(data: Any?) {
                        if (data != null) {
                            listTemp.removeAt(position)
                            // After a delete the dialog leaves edit mode: editing is switched off,
                            // the add button comes back, and the toggle label resets to "编辑"
                            // (edit).
                            adapter.set_is_edit_enable(false)
                            adapter.notifyDataSetChanged()
                            tvAdd.visibility = View.VISIBLE
                            tvDelete.text = "编辑"
                            // With no plates left there is nothing to edit, so the delete/edit
                            // toggle is hidden.
                            if (listTemp.size <= 0) {
                                tvDelete.visibility = View.GONE
                            }
                        }
                    }
                })
    }

    /**
     * 销售报价获取账户列表
     */
    fun getAccountList() {
        // Binds to the activity when it exists and otherwise to the BaseActivity, so the request
        // lives as long as whichever view owns this presenter.
        SalesOrderService.getUsuallyAccountList().compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Account>>() {
                    override fun onSucceed(list: ArrayList<Account>?) {
                        if (list != null) {

                            // Adds two local choices around the server list. A "赊账" (credit) entry
                            // with an empty id and type "credit" goes first, and a "多账户"
                            // (multi-account) entry with id and type "more" goes last. For
                            // example, server accounts [Cash, Bank] become [credit, Cash, Bank,
                            // more].
                            val account = Account("", "赊账")
                            account.setAccountTypeId("credit")
                            val accountMore = Account("more", "多账户")
                            accountMore.setAccountTypeId("more")
                            list.add(0, account)
                            list.add(accountMore)

                            // Only the multi-unit helper or the activity receive the list. The
                            // other helpers are not part of this branch.
                            if (this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                                this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.showAccountList(list)
                            } else {
                                this@SalesOrderActivityNewPresenter.activity?.showAccountList(list)
                            }
                        }
                    }
                })
    }

    /**
     * 获取筐列表数据
     */
    fun getBoxList() {
        // Fetches the whole box list in one page (page 0, size Integer.MAX_VALUE) and passes
        // t.list to the activity.
        OrderNewService().getMetarialList_(0, Integer.MAX_VALUE, null, 0).compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<PlasticBox>>() {
                    override fun onSucceed(t: ListData<PlasticBox>?) {
                        if (t != null) {
                            this@SalesOrderActivityNewPresenter.activity?.returnBoxData(t.list)
                        }
                    }
                })
    }

    /**
     * 获取其他费用
     */
    fun getPaymentTypeList() {
        // The shop id comes from shared preferences under "sp_shop_id". The whole list of payment
        // types is loaded to fill the other-fee dialog.
        PaymentTypeService().list(0, Integer.MAX_VALUE, 0, SpUtils.getString("sp_shop_id"), 2).compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<PaymentType>>() {
                    override fun onSucceed(listData: ListData<PaymentType>?) {
                        if (listData != null) {
                            this@SalesOrderActivityNewPresenter.activity?.showOtherFeeDialog(listData.list_)
                        }
                    }
                })
    }

    /**
     * 获取默认支付账户
     */
    fun getDefaultAccount() {
        // The default account goes to the multi-unit helper when there is one, and otherwise to
        // the activity. It is dropped if the server returns no body.
        OrderNewService().getDefaultAccount().compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<Account>() {
                    override fun onSucceed(result: Account?) {
                        if (result != null) {
                            if (this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                                this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnDefaultAccountResult(result)
                            } else {
                                this@SalesOrderActivityNewPresenter.activity?.returnDefaultAccountResult(result)
                            }
                        }
                    }
                })
    }

    /******************************************************************* 新增客户  */

    /**
     * 新增往来单位
     */
    fun saveAddCustomer(customerName: String, state: Int) {
        // Only the name and the init-amount flag are set on the new customer. The caller's state
        // value is passed back unchanged so the activity can tell which flow asked for the new
        // customer.
        val customerSaveParams = CustomerSaveParams()
        customerSaveParams.name = customerName
        customerSaveParams.set_shop_init_amount("1")
        CustomerService.save(customerSaveParams).compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<Customer>() {
                    override fun onSucceed(customer: Customer?) {
                        if (customer != null) {
                            this@SalesOrderActivityNewPresenter.activity?.returnSaveAddCustomer(state, customer)
                        }
                    }

                    // Returning the activity as the context lets HttpObserver show its progress
                    // dialog on the order screen while the save runs.
                    override fun showProgressDialog(): Context? {
                        return this@SalesOrderActivityNewPresenter.activity
                    }
                })
    }


    /******************************************************************* 保存销售单  */

    /**
     * 销售开单
     */
    fun saveOrder(order: SalesOrderParams) {
        // Entry point of the save chain. The business date has to be fetched before the order can
        // be checked and posted.
        getOpenFileState(order)
    }

    /**
     * The order is submitted only when the server returns a WorkSetting with a non-null open_date.
     * Otherwise the chain stops quietly and nothing is saved.
     */
    private fun getOpenFileState(order: SalesOrderParams) {
        OpenFileService.checkWork().compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    override fun onSucceed(t: WorkSetting?) {
                        if (t != null) {
                            var openDate: String? = null
                            if (t.open_date != null) {
                                openDate = t.open_date
                            }
                            if (t != null && openDate != null) {
                                val otherAmount = order.otherAmount
                                if (otherAmount != null) {
                                    // Each extra-fee entry gets the same open date as the order,
                                    // so the fees and the order share one business date.
                                    for (params in otherAmount) {
                                        params.tdate = openDate
                                    }
                                }
                                order.tdate = openDate
                                submitOrder(order)
                            }
                        }
                    }

                    // Shows the progress dialog on the activity when no keyboard helper exists,
                    // and otherwise on the BaseActivity.
                    override fun showProgressDialog(): Context? {
                        return if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew == null && this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo == null && this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit == null && this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized == null) this@SalesOrderActivityNewPresenter.activity else this@SalesOrderActivityNewPresenter.baseActivity
                    }
                })
    }


    /**
     * 确认数据
     */
    private fun submitOrder(order: SalesOrderParams) {
        // Collects the names of calibration items whose net weight is exactly 0. They do not block
        // the save, but they trigger the confirmation dialog further down.
        val calibration = ArrayList<String?>()
        var isPass = true
        // Weight checks run unless the order state is "3" and the weight-zero setting is on. Both
        // must hold for the checks to be skipped.
        if (!("3" == order.state) || !SalesSettingsUtils.isSetWeightZero()) {
            for (rawItem in order.products) {
                // Every product is cast to GoodItemParams. An element of any other type throws
                // ClassCastException here.
                val item = rawItem as GoodItemParams
                val isWeight = TransformUtil.isBulk(item.ifFixed)
                val isCorrect = TransformUtil.isCalibration(item.ifFixed)
                // For bulk (weighed) items, the first failing item shows a toast and stops the
                // loop. Example: weight 10 with tare 10 gives net 0, which shows "净重不能为0" (net
                // weight cannot be 0). Weight 8 with tare 10 gives net -2, which shows "净重不能为负数"
                // (net weight cannot be negative).
                if (isWeight) {
                    if (NumberUtils.toDouble(item.weight) <= 0) {
                        ToastUtils.showShort(item.name + "重量不能为0")
                        isPass = false
                        break
                    } else if (NumberUtils.toDouble(item.weight) - NumberUtils.toDouble(item.tare) == 0.0) {
                        ToastUtils.showShort(item.name + "净重不能为0")
                        isPass = false
                        break
                    } else if (NumberUtils.toDouble(item.weight) - NumberUtils.toDouble(item.tare) < 0) {
                        ToastUtils.showShort(item.name + "净重不能为负数")
                        isPass = false
                        break
                    }
                } else if (isCorrect) {
                    if (NumberUtils.toDouble(item.weight) - NumberUtils.toDouble(item.tare) == 0.0) {
                        calibration.add(item.name)
                    } else if (NumberUtils.toDouble(item.weight) - NumberUtils.toDouble(item.tare) < 0) {
                        ToastUtils.showShort(item.name + "净重不能为负数")
                        isPass = false
                        break
                    }
                }
            }
        }
        if (!isPass) {
            return
        } else {
            // Confirmation is skipped for state "3" orders even when zero-net calibration items
            // were collected.
            if (!calibration.isEmpty() && !("3" == order.state)) {
                val dia = StringBuilder()
                // Joins the names with commas and puts a space after the last one. For example,
                // ["Apple", "Pear"] becomes "Apple,Pear " followed by the question "净重为0，是否继续操作？"
                // (net weight is 0, continue?).
                for (k in 0 until calibration.size) {
                    dia.append(calibration[k])
                    if (k != calibration.size - 1) {
                        dia.append(",")
                    } else {
                        dia.append(" ")
                    }
                }
                val con = "净重为0，是否继续操作？"
                // The dialog is attached to the current top activity because this presenter may
                // belong to a helper. Only the "是" (yes) button continues to save, and "否" (no)
                // does nothing.
                MaterialDialog.Builder(ActivityUtils.getTopActivity()!!).content(dia.toString() + con).positiveText("是").negativeText("否").onPositive { dialog, which -> save(order) }.show()
            } else {
                save(order)
            }
        }
    }

    /**
     * Guards against double submission. A second call while a request is pending shows "点击一次就好啦~~"
     * (one click is enough) and returns.
     */
    private fun save(salesOrder: SalesOrderParams?) {
        if (mSubmitFlag) {
            ToastUtils.show("点击一次就好啦~~")
            return
        }
        mSubmitFlag = true
        if (salesOrder != null) {
            // The payable total is recomputed as originalTotal minus floor_amount minus
            // discount_value. For example, 100 - 0.5 - 10 gives 89.5, formatted by
            // NumberUtils.toStringDecimal.
            val originalTotal = NumberUtils.toDouble(salesOrder.originalTotal)
            val floor_amount = NumberUtils.toDouble(salesOrder.floor_amount)
            val discount_value = NumberUtils.toDouble(salesOrder.discount_value)
            salesOrder.total_amount = NumberUtils.toStringDecimal(NumberUtils.sub(originalTotal, floor_amount, discount_value))
        }
        SalesOrderService.save(salesOrder).compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(order: SalesOrder?) {
                        if (order != null) {
                            this@SalesOrderActivityNewPresenter.mSubmitFlag = false
                            val sell_id = order.sell_id
                            if (sell_id != null) {
                                // The shop settings are read from shared preferences. If they are
                                // missing, the null-safe equals gives false and no service fee is
                                // added.
                                val shopSet = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
                                val isShowSellFee = shopSet?.is_show_sell_fee().equals("1")
                                // The displayed total is the returned total_amount plus
                                // total_service_amount when is_show_sell_fee is "1". For example,
                                // 89.5 + 2 = 91.5, and with the flag off it is 89.5 + 0.
                                val totalAmount = NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toString(order.total_amount), NumberUtils.toString(if (isShowSellFee) order.total_service_amount else "0")))
                                // The new sell_id, the requested account type and the total go to
                                // the matching helper's payment dialog, in the same dispatch order
                                // used throughout.
                                if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew != null) {
                                    this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew?.showSaleOrderDialog(sell_id, if (salesOrder?.account_type_id != null) salesOrder.account_type_id else null, totalAmount)
                                } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo != null) {
                                    this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo?.showSaleOrderDialog(sell_id, if (salesOrder?.account_type_id != null) salesOrder.account_type_id else null, totalAmount)
                                } else if (this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                                    this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.showSaleOrderDialog(sell_id, if (salesOrder?.account_type_id != null) salesOrder.account_type_id else null, totalAmount)
                                } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized != null) {
                                    this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized?.showSaleOrderDialog(sell_id, if (salesOrder?.account_type_id != null) salesOrder.account_type_id else null, totalAmount)
                                } else {
                                    // In the activity branch an online order ("1") shows the
                                    // server total_amount without the service fee, and the online
                                    // flag is passed along as well.
                                    this@SalesOrderActivityNewPresenter.activity?.showSaleOrderDialog(sell_id, if (salesOrder?.account_type_id != null) salesOrder.account_type_id else null, if (salesOrder?.is_online_order() != null && salesOrder.is_online_order().equals("1")) order.total_amount else totalAmount, salesOrder?.is_online_order() != null && salesOrder.is_online_order().equals("1"))
                                }
                            }
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew == null && this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo == null && this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit == null && this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized == null) this@SalesOrderActivityNewPresenter.activity else this@SalesOrderActivityNewPresenter.baseActivity
                    }

                    // Clearing the flag here lets the user retry after a failure. The error text
                    // is shown as a custom toast with red (#ff0000) text.
                    override fun onFailed(e: Throwable?, errorMsg: String?) {
                        super.onFailed(e, errorMsg)
                        this@SalesOrderActivityNewPresenter.mSubmitFlag = false
                        ToastUtils.setCustomToast(errorMsg, "#ff0000")
                    }

                    // Answers false to the observer's showToast hook. The error message is
                    // surfaced by the custom toast in onFailed.
                    override fun showToast(): Boolean {
                        return false
                    }


                })
    }

    /**
     * 更新库存
     */
    fun getStock(entity: GoodsItem, warehouseId: String?, boardId: String?, isBoardChange: Boolean) {
        // Bound to the BaseActivity only. An empty or null stock list is ignored, and only the
        // multi-unit helper receives results, together with the isBoardChange flag it passed in.
        StockService().updateStock(entity, warehouseId, boardId).compose(ResponseTransformer.transform())
                .compose(baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(result: List<Stock>?) {
                        if (result != null && !result.isEmpty() && this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                            this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnStockResult(result, isBoardChange)
                        }
                    }
                })
    }

    /**
     * 自身批次商品信息获取
     */
    fun getSelfFifoStock(productId: String?, warehouseId: String?) {
        // Fetches batch commission data for a product in a warehouse. Only the multi-unit helper
        // consumes it.
        StockService().getBatchSellProduct(productId, warehouseId).compose(ResponseTransformer.transform())
                .compose(baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<GoodCommission>() {
                    override fun onSucceed(result: GoodCommission?) {
                        if (result != null && this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                            this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnSelfFifoStockResult(result)
                        }
                    }
                })
    }

    /**
     * 代仓商品信息获取
     */
    fun getStockAgentCommission(ownId: String?, productId: String?
                                , warehouseId: String?, customCommissionUnit: String?) {
        // Like getSelfFifoStock, but for agent stock owned by ownId with the given commission
        // unit. The result goes to the helper's agent callback.
        StockService().getStockAgentCommission(ownId, productId, warehouseId, customCommissionUnit).compose(ResponseTransformer.transform())
                .compose(baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<GoodCommission>() {
                    override fun onSucceed(result: GoodCommission?) {
                        if (result != null && this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                            this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnAgentFifoStockResult(result)
                        }
                    }
                })
    }


    /**
     * 上传文件
     */
    fun uploadImageData(position: Int, file: File) {
        // Uploads the image under the "sales" category. The position is echoed back so the
        // activity can update the matching slot.
        UploadService.image(file, "sales").compose(ResponseTransformer.transform())
                .compose(this.activity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    override fun onSucceed(stringStringMap: Map<String, String>?) {
                        if (stringStringMap != null) {
                            this@SalesOrderActivityNewPresenter.activity?.returnUploadImageData(true, position, stringStringMap)
                        }
                    }

                    override fun onBefore() {
                        super.onBefore()
                    }

                    // super.onFailed is not called, so the base failure handling does not run. The
                    // activity gets success=false and a null map for this position.
                    override fun onFailed(e: Throwable?, errorMsg: String?) {
                        this@SalesOrderActivityNewPresenter.activity?.returnUploadImageData(false, position, null)
                    }
                })
    }


    // 开单销售数据
    fun sellPay(params: SellPayParams?, totalAmount: String?, accountTypeId: String?) {
        // The payment result is forwarded even when its body is null. The sell_id from the
        // request, the total and the account type are echoed back so the receiver can tie the
        // result to its order.
        SalesOrderService.sellPay(params).compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayEntity>() {
                    override fun onSucceed(t: SellPayEntity?) {
                        if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew?.returnSellPayResult(t, params?.sell_id
                                    ?: null, totalAmount, accountTypeId)
                        } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo?.returnSellPayResult(t, params?.sell_id
                                    ?: null, totalAmount, accountTypeId)
                        } else if (this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                            this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnSellPayResult(t, params?.sell_id
                                    ?: null, totalAmount, accountTypeId)
                        } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized?.returnSellPayResult(t, params?.sell_id
                                    ?: null, totalAmount, accountTypeId)
                        } else {
                            this@SalesOrderActivityNewPresenter.activity?.returnSellPayResult(t, params?.sell_id
                                    ?: null, totalAmount, accountTypeId)
                        }
                    }
                })
    }

    // 查询已支付的账单
    fun sellPayQuery(params: SellPayQueryParams?) {
        // Forwards the paid-bill query result, which may be null, together with the sell_id from
        // the request to the single receiver chosen by the dispatch chain.
        SalesOrderService.sellPayQuery(params).compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayQueryEntity>() {
                    override fun onSucceed(t: SellPayQueryEntity?) {
                        if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew?.returnPayOrderResult(t, params?.sell_id
                                    ?: null)
                        } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo?.returnPayOrderResult(t, params?.sell_id
                                    ?: null)
                        } else if (this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                            this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnPayOrderResult(t, params?.sell_id
                                    ?: null)
                        } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized?.returnPayOrderResult(t, params?.sell_id
                                    ?: null)
                        } else {
                            this@SalesOrderActivityNewPresenter.activity?.returnPayOrderResult(t, params?.sell_id
                                    ?: null)
                        }
                    }
                })
    }

    // 撤销订单
    fun requestRevoke(id: String?) {
        // The revoked id is echoed to the receiver. The progress dialog here always uses the
        // activity, which is null in helper mode.
        SalesOrderService.revoke(id).compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew?.returnRevokeOrderResult(id)
                        } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo?.returnRevokeOrderResult(id)
                        } else if (this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                            this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnRevokeOrderResult(id)
                        } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized != null) {
                            this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized?.returnRevokeOrderResult(id)
                        } else {
                            this@SalesOrderActivityNewPresenter.activity?.returnRevokeOrderResult(id)
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return this@SalesOrderActivityNewPresenter.activity
                    }
                })
    }

    // 转换商品
    fun saveStockChange(params: StockChangeSaveParams) {
        // The receiver is given the products from the request, not data from the response, and
        // only when that list is non-empty.
        StockService().saveStockChange(params).compose(ResponseTransformer.transform())
                .compose(if (this.activity != null) this.activity?.bindUntilDestroy() else this.baseActivity?.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        if (params.products != null && !params.products.isEmpty()) {
                            if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew != null) {
                                this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew?.returnStockChangeResult(params.products)
                            } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo != null) {
                                this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo?.returnStockChangeResult(params.products)
                            } else if (this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit != null) {
                                this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit?.returnStockChangeResult(params.products)
                            } else if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized != null) {
                                this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized?.returnStockChangeResult(params.products)
                            } else {
                                this@SalesOrderActivityNewPresenter.activity?.returnStockChangeResult(params.products)
                            }
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return if (this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNew == null && this@SalesOrderActivityNewPresenter.keyboardHelperSaleSingleNewFifo == null && this@SalesOrderActivityNewPresenter.keyBoardHelperMultiUnit == null && this@SalesOrderActivityNewPresenter.keyboardHelperSaleCustomized == null) this@SalesOrderActivityNewPresenter.activity else this@SalesOrderActivityNewPresenter.baseActivity
                    }
                })
    }
}
