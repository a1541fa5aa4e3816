/*
 * Shows the held sales orders stored as JSON under the preference key "sp_designates_list" and
 * lets the user search, delete, open or check out one of them. Checking out parses the held order,
 * opens SalesBrevityCashierDialog, and copies the dialog's payment choices into this activity's
 * fields. checkData then validates the order, and buildSalesOrder turns the order and those fields
 * into SalesOrderParams for the presenter to save. Some checks open a dialog instead, and that
 * dialog saves or retries by itself. initPosition marks the row that updateDesignateData removes
 * from the adapter, from the in-memory list and from preferences. setClear must run before each
 * checkout so that the previous order's payment choices are not carried over.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesBrevityCashierDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesOrderNoDataDialog
import cn.solsarex.android.saas.sales_only.ui.widget.SalesBrevityDesignatesAdapter
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_sales_brevity_designates.*

import java.io.Serializable
import java.util.ArrayList

class SalesBrevityDesignatesActivity : ProgressActivity() {
    private val presenter by lazy { SalesBrevityDesignatesPresenter(this) }
    /**
     * Payment state for the order being checked out. The cashier dialog's dismiss callback fills
     * these fields and setClear resets them; checkData and buildSalesOrder read them instead of
     * querying the dialog.
     */
    var mFloorAmount: String? = null
    var isMultipleAccount: Boolean = false
    var accountId: String? = null
    var accountFee: String? = null
    var accountTypeId: String? = null
    var accountList: ArrayList<Account> = ArrayList()
    var saleFeeAmount: Double = 0.0
    var advancePaymentAmount: String? = null
    var customId: String? = null
    /**
     * In-memory copy of the stored held orders. It is the source for search filtering and the list
     * that updateDesignateData writes back to preferences. It stays null until onLoad assigns it.
     */
    private var list: MutableList<ParallelOrder>? = null
    private lateinit var designatesAdapter: SalesBrevityDesignatesAdapter
    /**
     * Read once when the activity is constructed, so a settings change made while the activity is
     * open is not seen. buildSalesOrder maps these flags to "1" or "0".
     */
    private val isGoodsFifo = SalesSettingsUtils.isGoodsFifo()
    private val isBatchFifo = SalesSettingsUtils.isBatchFifo()
    /**
     * Kept as a field so that onActivityResult can pass a newly chosen customer into the dialog
     * while it is open.
     */
    var salesBrevityCashierDialog: SalesBrevityCashierDialog? = null

    companion object {
        /**
         * Started for a result so that the caller receives the RESULT_OK values set after a
         * delete, a save or an exit to the goods list.
         */
        fun start(context: Activity) {
            val intent = Intent(context, SalesBrevityDesignatesActivity::class.java)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_SALES_BREVITY_DESIGNATES)
        }
    }

    /**
     * Adapter position of the row being checked out or deleted, and the row that
     * updateDesignateData removes. It is -1 until the first such action.
     */
    var initPosition = -1

    /**
     * Reads the stored list here only to show its size in the title; onLoad fills the adapter.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        val list = returnParallelOrderList()
        setToolbarTitle(list?.size ?: 0)
        et_search.hint = "搜索客户名称/商品名称"
        recycler_view.layoutManager = LinearLayoutManager(this)
        designatesAdapter = SalesBrevityDesignatesAdapter()
        designatesAdapter.setEmptyView(getEmptyView())
        recycler_view.adapter = designatesAdapter
        // Only these three child views send clicks to the listener below, and the when block tells
        // them apart by view id.
        designatesAdapter.addChildClickViewIds(R.id.tv_delete, R.id.tv_cashier, R.id.tv_entry_detail)
        designatesAdapter.setOnItemChildClickListener { adapter, view, position ->
            val parallelOrder = adapter.getItem(position) as ParallelOrder?
            when {
                view.id == R.id.tv_delete -> showDeleteDialog(parallelOrder, position)
                view.id == R.id.tv_cashier -> {
                    // Payment fields are reset before the dialog is built, because the dialog is
                    // given their current values.
                    setClear()
                    // Records the row so that a successful save can later remove exactly this held
                    // order.
                    initPosition = position
                    parallelOrder?.let {
                        val parallelOrderJson = it.salesOrderJson
                        parallelOrderJson?.let {
                            // A fresh SalesOrder is parsed on each checkout. checkData may remove
                            // products from it, and this changes only the parsed copy, not the
                            // JSON held in the list.
                            val salesOrder = JsonUtils.parse(parallelOrderJson, SalesOrder::class.java)
                            // buildSalesOrder reads this field, not salesOrder.custom_id, so a
                            // customer chosen later through onActivityResult replaces the held
                            // order's customer.
                            customId = salesOrder.custom_id
                            salesBrevityCashierDialog = SalesBrevityCashierDialog(
                                    this as BaseActivity,
                                    salesOrder.warehouse_id,
                                    salesOrder.rounding_type,
                                    salesOrder.rounding_method,
                                    salesOrder.precision,
                                    salesOrder.products,
                                    salesOrder.custom_id,
                                    salesOrder.custom_name,
                                    isOpenPlasticBox,
                                    isOpenExtraCharge,
                                    salesOrder.metarials,
                                    salesOrder.otherAmount,
                                    isOpenFloorAmount,
                                    salesOrder.floor_amount,
                                    null,
                                    isMultipleAccount,
                                    accountId,
                                    accountFee,
                                    accountTypeId,
                                    accountList,
                                    saleFeeAmount)
                            salesBrevityCashierDialog?.setDismissListener(
                                    object : SalesBrevityCashierDialog.DismissListener {
                                        // Copies every choice from the dialog back into the fields
                                        // before validation, because checkData and buildSalesOrder
                                        // use only the fields.
                                        override fun onDismiss(isOnlineOrder: Int, floor: String?, advance: String?, isMultipleAccount: Boolean, accountId: String?, accountFee: String?, accountTypeId: String?, accountList: ArrayList<Account>, saleFeeAmount: Double) {
                                            advancePaymentAmount = advance
                                            mFloorAmount = floor
                                            this@SalesBrevityDesignatesActivity.isMultipleAccount = isMultipleAccount
                                            this@SalesBrevityDesignatesActivity.accountId = accountId
                                            this@SalesBrevityDesignatesActivity.accountFee = accountFee
                                            this@SalesBrevityDesignatesActivity.accountTypeId = accountTypeId
                                            this@SalesBrevityDesignatesActivity.accountList = accountList
                                            this@SalesBrevityDesignatesActivity.saleFeeAmount = saleFeeAmount

                                            // A value of 0 takes the path called with true (online
                                            // order) and 1 takes the path called with false. Any
                                            // other value closes the dialog without saving.
                                            if (isOnlineOrder == 0) {
                                                if (checkData(true, salesOrder)) {
                                                    saveOrder(true, salesOrder)
                                                }
                                            } else if (isOnlineOrder == 1) {
                                                if (checkData(false, salesOrder)) {
                                                    saveOrder(false, salesOrder)
                                                }
                                            }
                                        }
                                    }
                            )
                            salesBrevityCashierDialog?.getDefaultAccount()
                        }
                    }
                }
                // Returns isClose=true to the caller, opens the goods list for this order's
                // createTime and closes this screen.
                view.id == R.id.tv_entry_detail -> {
                    val intent = Intent()
                    intent.putExtra("isClose", true)
                    setResult(Activity.RESULT_OK, intent)
                    SalesBrevityGoodListActivity.startActivity(this@SalesBrevityDesignatesActivity, parallelOrder?.createTime)
                    finish()
                }
            }
        }
        // Filters the adapter over the in-memory list. The stored list is not changed.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search runs for the keyboard's search action, or when the action comes with
                // a key event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null) {
                    // An empty query restores every held order, through a new list so that the
                    // adapter does not share this.list.
                    if (v.text.isNullOrEmpty()) {
                        val newList = ArrayList<ParallelOrder?>()
                        this.list?.forEach {
                            newList.add(it)
                        }
                        designatesAdapter.setNewData(newList)
                    } else {
                        // A held order matches when its customer name or any product name contains
                        // the query as a case-sensitive substring. For example, "Tea" matches
                        // "Green Tea" but not "green tea".
                        designatesAdapter.setNewData(this.list?.filter {
                            var isCustomMatch = false
                            var isGoodMatch = false
                            val salesOrder = JsonUtils.parse(it?.salesOrderJson, SalesOrder::class.java)
                            if (it?.customName?.contains(v.text.toString()) == true) {
                                isCustomMatch = true
                            }
                            salesOrder.products.forEach {
                                if (it.name?.contains(v.text.toString()) == true) {
                                    isGoodMatch = true
                                }
                            }
                            isCustomMatch || isGoodMatch
                        } as MutableList<ParallelOrder?>?)
                    }
                    // After filtering, the title shows the number of rows shown, not the number of
                    // stored orders.
                    setToolbarTitle(designatesAdapter.data.size)
                }
            }
            // Returning false reports the action as not consumed, so the default editor handling
            // still runs.
            false
        }
    }

    /**
     * Re-reads the stored orders, marks each one as incomplete or not, and shows them.
     */
    override fun onLoad() {
        val list = returnParallelOrderList()
        list?.forEach { parallelOrder ->
            var flag = true
            val salesOrder = JsonUtils.parse(parallelOrder.salesOrderJson, SalesOrder::class.java)
            // A product makes the order incomplete when it is fixed or fixed-multi-unit with
            // packageValue at most 0, or calibration or bulk with weight at most 0. For example,
            // one bulk product with weight 0 sets incomplete to true.
            salesOrder.products.forEach { said ->
                if ((TransformUtil.isFixed(said.ifFixed) && BigDecimalUtils.lessOrEqualsOther(said.packageValue, 0)) ||
                    (TransformUtil.isFixedMultiUnit(said.ifFixed) && BigDecimalUtils.lessOrEqualsOther(said.packageValue, 0)) ||
                    (TransformUtil.isCalibration(said.ifFixed) && BigDecimalUtils.lessOrEqualsOther(said.weight, 0)) ||
                    (TransformUtil.isBulk(said.ifFixed) && BigDecimalUtils.lessOrEqualsOther(said.weight, 0))) {
                    flag = false
                }
            }

            parallelOrder.incomplete = !flag
        }

        // When parsing gives null, the previous in-memory list is kept.
        if (list != null) {
            this.list = list.toMutableList()
        }

        // The adapter gets its own list, so removing a row from adapter data later does not change
        // this.list.
        val newList = ArrayList<ParallelOrder?>()
        this.list?.forEach {
            newList.add(it)
        }
        designatesAdapter.setNewData(newList)
    }


    /**
     *  显示删除dialog
     */
    private fun showDeleteDialog(parallelOrder: ParallelOrder?, position: Int) {
        // The confirmation message names the customer and the hold time formatted from createTime.
        val dialog = CommonConfirmDialog.newInstance("提示", String.format("是否确定删除挂单?\n客户：%s  %s", parallelOrder?.customName, parallelOrder?.createTime?.let { TimeUtil.longToDate(it) }), true)
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                // initPosition is set only on confirm, so cancelling leaves any earlier position
                // unchanged.
                initPosition = position
                updateDesignateData()
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "common")
    }

    /**
     * 保存订单
     */
    internal fun saveOrder(isOnlineOrder: Boolean, salesOrder: SalesOrder) {
        // An online order is saved only when "sp_open_online_pay" is "1". Otherwise the online-pay
        // application page opens and nothing is saved, so the held order stays in the list.
        if (isOnlineOrder) {
            if (SpUtils.getString("sp_open_online_pay") == "1")
                presenter.saveOrder(buildSalesOrder(true, salesOrder))
            else {
                val intent = Intent()
                intent.setClass(this, ScanPayApplyActivity::class.java)
                intent.putExtra("url", Constant.ONLINE_PAY_APPLY_INTRODUCE_URL)
                intent.putExtra("title", "扫码收银")
                intent.putExtra("headers", HttpUtils.getHeadParams() as Serializable)
                intent.putExtra("type", 0)
                startActivity(intent)
            }

        } else {
            presenter.saveOrder(buildSalesOrder(false, salesOrder))
        }
    }

    /**
     * Maps the parsed held order and this activity's payment fields into request params. It also
     * changes salesOrder.products and the order's extra charges in place.
     */
    private fun buildSalesOrder(isOnlineOrder: Boolean = false, salesOrder: SalesOrder): SalesOrderParams {
        val sale = SalesOrderParams()
        // state is "10" for an online order and "0" otherwise; is_online_order is set only for
        // online orders.
        sale.state = if (isOnlineOrder) "10" else "0"
        sale.is_online_order = if (isOnlineOrder) "1" else null
        sale.custom_id = customId
        sale.warehouse_id = salesOrder?.warehouse_id
        sale.note = salesOrder?.note
        // The order date is the current date, not the date the order was held.
        sale.tdate = TimeUtil.getDate()
        for (good in salesOrder?.products!!) {
            // When boards are switched off, board id and number are cleared on every product
            // before conversion.
            if (!SystemSettingsUtils.isOpenBoard()){
                good.board_id = null
                good.board_number = null
            }
        }

        for (good in salesOrder?.products!!) {
            // When commission is switched off, agent products get a commission unit of "0".
            if (!SalesSettingsUtils.isOpenCommission()) {
                if (good.isAgent) {
                    good.custom_commission_unit = "0"
                }
            }
        }

        // Conversion runs after the two loops above, so the cleared values reach GoodItemParams.
        salesOrder?.products?.forEach {
            val goodItemParams = GoodItemParams()
            goodItemParams.init(it)
            sale.products.add(goodItemParams)
        }
        // Held orders are always saved without a discount.
        sale.discount_type = "0"
        sale.discount_value = ""
        // Zero-count boxes are filtered on a clone, so salesOrder.metarials stays whole for the
        // original total below. For example, counts "2", "" and "0" leave only the "2" entry.
        val metarialsClone = CloneObjectUtils.cloneObject(salesOrder.metarials)
        val iterator = metarialsClone.iterator()
        while (iterator.hasNext()){
            val metarials = iterator.next() as PlasticBox
            if (TextUtils.isEmpty(metarials.count) || NumberUtils.toInt(metarials.count) == 0) {
                iterator.remove()
            }
        }
        // metarials stays unset when no box has a non-zero count.
        if (!metarialsClone.isEmpty()) {
            sale.metarials = metarialsClone
        }
        val list = ArrayList<ExtraCharge>()
        // Only extra charges with a non-zero amount are sent. Their tdate is overwritten on the
        // order's own objects.
        salesOrder?.otherAmount?.forEach {
            if (NumberUtils.toDouble(it.amount) != 0.0) {
                it.tdate = TimeUtil.getDate()
                list.add(it)
            }
        }
        sale.otherAmount = list
        // Rounding settings come from the current system settings here. getOrderTotalAmount uses
        // the rounding stored on the held order.
        sale.rounding_type = SystemSettingsUtils.getRoundingType()
        sale.rounding_method = SystemSettingsUtils.getRoundingMethod()
        sale.precision = SystemSettingsUtils.getPrecision()

        // Both original totals are computed from the unfiltered products, boxes and charges.
        sale.originalGoodsTotal = NumberUtils.toStringDecimal(GoodUtil.getGoodsTotalPrice(salesOrder?.products))
        sale.originalTotal = NumberUtils.toStringDecimal(GoodUtil.getTotalAmount(salesOrder?.products, salesOrder?.metarials, salesOrder?.otherAmount))
        sale.floor_amount = NumberUtils.toStringDecimal(mFloorAmount)
        sale.received_amount = "0"
        // Tax is summed here whether or not tax is switched on. getOrderTotalAmount counts tax
        // only when it is on.
        var taxAmount = 0.0
        salesOrder?.products?.forEach {
            taxAmount += NumberUtils.toDouble(it.tax_amount)
        }
        sale.tax_amount = NumberUtils.toStringDecimal(taxAmount)

        // The service amount is sent only when the shop settings show the sale fee; otherwise it
        // is "0".
        if (isOpenSaleFee) {
            sale.total_service_amount = NumberUtils.toStringDecimal(saleFeeAmount)
        }else {
            sale.total_service_amount = "0"
        }
        // Only accounts with a non-zero price become entries, and received_amount is their sum.
        // For example, prices "50", "0" and "30.5" give two entries and a received amount
        // formatted from 80.5.
        if (isMultipleAccount) {
            val chooseList = ArrayList<SalesOrder.Choose>()
            sale.moreAccountFlag = "1"
            accountList.forEach {
                if (NumberUtils.toDouble(it.price) != 0.0) {
                    val choose = SalesOrder.Choose()
                    choose.accountId = it.accountId
                    choose.price = it.price
                    choose.service_amount = NumberUtils.toStringDecimal(it.service_amount)
                    chooseList.add(choose)
                }
            }
            var amount = 0.0
            chooseList.forEach {
                amount += NumberUtils.toDouble(it.price)
            }
            sale.chooseList = chooseList
            sale.received_amount = NumberUtils.toStringDecimal(amount)
        } else {
            sale.moreAccountFlag = "0"
            // With no single account chosen, received_amount stays "0" and no account fields are
            // sent. A credit account sends account id "0" and an empty received amount. Any other
            // account receives the full order total.
            if (!accountId.isNullOrEmpty()) {
                sale.account_type_id = this.accountTypeId
                if (this.accountTypeId == "credit") {
                    sale.account_id = "0"
                    sale.received_amount = ""
                } else {
                    sale.account_id = this.accountId
                    sale.received_amount = NumberUtils.toStringDecimal(getOrderTotalAmount(salesOrder))
                }
            }
        }
        sale.voucher_img_url = salesOrder?.voucher_img_url
        sale.if_can_edit_amount = if (SalesSettingsUtils.isSubtotalsModified()) "1" else "0"
        if (isGoodsFifo) {
            sale.is_fifo = "1"
        } else {
            sale.is_fifo = "0"
        }
        if (isBatchFifo) {
            sale.is_batch_fifo = "1"
        } else {
            sale.is_batch_fifo = "0"
        }
        // pay_type is fixed at "9" for every order saved here.
        sale.pay_type = "9"
        sale.total_prepare_used_amount = NumberUtils.toStringDecimal(advancePaymentAmount)
        return sale
    }

    /**
     * Passes mFloorAmount and advancePaymentAmount to GoodUtil.getTotalAmount unless isFloor or
     * isAdvancePayment is true, in which case 0.0 is passed. buildSalesOrder relies on the
     * defaults, so both amounts are passed.
     */
    private fun getOrderTotalAmount(salesOrder: SalesOrder, isFloor: Boolean? = false, isAdvancePayment: Boolean? = false): Double {
        var taxAmount = 0.0
        if (SystemSettingsUtils.isOpenTax()) {
            salesOrder?.products?.forEach {
                taxAmount += NumberUtils.toDouble(it.tax_amount)
            }
        }
        return GoodUtil.getTotalAmount(
            salesOrder.rounding_type,
            salesOrder.rounding_method,
            salesOrder.precision,
            salesOrder.products,
            salesOrder.metarials,
            salesOrder.otherAmount,
            if (isFloor == true) 0.0 else NumberUtils.toDouble(mFloorAmount),
            0.0, taxAmount,
            if (isAdvancePayment == true) 0.0 else NumberUtils.toDouble(advancePaymentAmount))
    }

    /**
     * Returns true only when the order can be saved right away. It returns false after a toast or
     * when a dialog takes over. Checks run in this order: products, customer, account, missing
     * quantities, cost prices, price warnings.
     */
    internal fun checkData(isOnlineOrder: Boolean, salesOrder: SalesOrder): Boolean {
        if (salesOrder.products.isNullOrEmpty()) {
            ToastUtils.show("请先选择商品")
            return false
        }
        if (salesOrder.custom_id.isNullOrEmpty()) {
            ToastUtils.show("请选择客户")
            return false
        }

        // A settlement account is required only for offline orders with no advance payment. With
        // multiple accounts, at least one account must have a non-zero price. return@forEach ends
        // only the current iteration, and the result is the same.
        if (!isOnlineOrder && NumberUtils.toDouble(advancePaymentAmount) == 0.0) {
            if (isMultipleAccount) {
                var isAccount = false
                accountList.forEach {
                    if (NumberUtils.toDouble(it.price) != 0.0) {
                        isAccount = true
                        return@forEach
                    }
                }
                if (!isAccount) {
                    ToastUtils.show("请填写结算账户")
                    return false
                }
            } else {
                if (accountId.isNullOrEmpty()) {
                    ToastUtils.show("请填写结算账户")
                    return false
                }
            }
        }
        val productName = ArrayList<String?>()
        val productPosition = ArrayList<Int>()
        productName.clear()
        productPosition.clear()
        // Collects the products that lack a quantity. Fixed and fixed-multi-unit products need
        // packageValue above 0, and bulk products need weight above 0. A calibration product is
        // flagged only when weight, packageValue and tare are all zero, which differs from the
        // rule in onLoad.
        for (i in 0 until salesOrder?.products!!.size) {
            val good = salesOrder.products[i]
            if (good.isFixed || TransformUtil.isFixedMultiUnit(good.ifFixed)) {
                if (NumberUtils.toDouble(good.packageValue) <= 0) {
                    productName.add(good.name)
                    productPosition.add(i)
                }
            } else if (TransformUtil.isBulk(good.ifFixed)) {
                if (NumberUtils.toDouble(good.weight) <= 0) {
                    productName.add(good.name)
                    productPosition.add(i)
                }
            } else if (TransformUtil.isCalibration(good.ifFixed)) {
                if (NumberUtils.toDouble(good.weight) == 0.0 && NumberUtils.toDouble(good.packageValue) == 0.0 && NumberUtils.toDouble(good.tare) == 0.0) {
                    productName.add(good.name)
                    productPosition.add(i)
                }
            }
        }
        if (productName.isNotEmpty()) {
            // Confirming removes the listed products and, if any products remain, runs the whole
            // check again and saves.
            SalesOrderNoDataDialog.newInstance(productName).apply {
                setRightListener(object : SalesOrderNoDataDialog.PositiveListener {
                    override fun OnClick() {
                        //删除salesOrder 中 productPosition下标位置的商品
                        for (i in productPosition.size - 1 downTo 0) {
                            if (productPosition[i] in 0 until salesOrder.products.size) {
                                salesOrder.products.removeAt(productPosition[i])
                            }
                        }
                        // 保存挂单之前，判断选择的商品是否已经删除完，如果删除完订单则不让下单
                        if (!salesOrder.products.isNullOrEmpty()) {
                            // The recursive call re-runs every check, including cost prices and
                            // warnings, on the trimmed order.
                            if (checkData(isOnlineOrder, salesOrder)) {
                                saveOrder(isOnlineOrder, salesOrder)
                            }
                        } else {
                            ToastUtils.show("请先选择商品")
                        }
                    }
                })
                show(supportFragmentManager, "dialog")
            }
            return false
        }
        else if (checkProductCostPrice(salesOrder).isNotEmpty()) {
            showCostPriceAdjustDialog(salesOrder, checkProductCostPrice(salesOrder))
            return false
        } else {
            // Limit warnings are checked first. Such a product blocks the save until its price is
            // changed. A warning without a limit only asks for confirmation.
            val goodWarningInfo = GoodUtil.getWarningList(salesOrder.products)
            if (!TextUtils.isEmpty(goodWarningInfo.lowerWarningLimitOutName)) {
                showGoodWarnDialog(salesOrder, true, goodWarningInfo.lowerWarningLimitOutName, isOnlineOrder)
                return false
            } else if (!TextUtils.isEmpty(goodWarningInfo.lowerWarningNoLimitOutName)) {
                showGoodWarnDialog(salesOrder, false, goodWarningInfo.lowerWarningNoLimitOutName, isOnlineOrder)
                return false
            }
        }
        return true
    }

    /**
     * With isLimit the dialog has only an OK button and saves nothing. Otherwise confirming calls
     * saveOrder directly, without running checkData again.
     */
    private fun showGoodWarnDialog(salesOrder: SalesOrder, isLimit: Boolean, nameList: String?, isOnlineOrder: Boolean) {
        val builder = MaterialDialog.Builder(this)
                .title("提示")
        if (isLimit) {
            builder
                    .content(String.format("%s的销售单价低于成本预警价，请修改销售单价", nameList))
                    .positiveText("确定")
        } else {
            builder
                    .content(String.format("%s的销售单价低于预警价，是否继续开单？", nameList))
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _: MaterialDialog?, _: DialogAction? ->
                        saveOrder(isOnlineOrder, salesOrder)
                    }
        }
        builder.show()
    }

    /**
     * 检测商品 成本价是否调整
     */
    private fun checkProductCostPrice(salesOrderMerge: SalesOrder): ArrayList<GoodsItem> {
        val adjustCostPriceProductList = ArrayList<GoodsItem>()
        salesOrderMerge.products.forEach {
            if (GoodUtil.isAdjustCostPrice(it.cost_price)) {
                adjustCostPriceProductList.add(it)
            }
        }
        return ArrayList(adjustCostPriceProductList.toSet())
    }

    /**
     * 弹出需要修改成本价商品
     */
    private fun showCostPriceAdjustDialog(salesOrder: SalesOrder, adjustProductList: ArrayList<GoodsItem>) {
        // On confirm, builds one stock change line per product with quantity "0" and the adjusted
        // cost price. The price is converted back through UnitUtils, with the fixed-unit flag
        // taken from each product.
        CostPriceAdjustDialog.newInstance(adjustProductList).apply {
            setRightListener(object : CostPriceAdjustDialog.RightListener {
                override fun onClick(data: List<GoodsItem>) {
                    val stockChangeParams = StockChangeSaveParams()
                    val products = ArrayList<StockChangeProductParams>()
                    data.forEach {
                        val stockChangeProductParams = StockChangeProductParams()
                        stockChangeProductParams.product_id = it.product_id
                        stockChangeProductParams.warehouse_id = salesOrder.warehouse_id
                        stockChangeProductParams.quantity = "0"
                        stockChangeProductParams.cost_price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnitInverse(TransformUtil.isFixedMultiUnit(it.ifFixed) || TransformUtil.isFixed(it.ifFixed), it.cost_price_adjust))
                        products.add(stockChangeProductParams)
                    }
                    // The stock change is dated today, with state "0", before it goes to the
                    // presenter.
                    stockChangeParams.tdate = TimeUtil.getDate()
                    stockChangeParams.state = "0"
                    stockChangeParams.products = products
                    presenter.saveStockChange(salesOrder, stockChangeParams)
                }
            })
            show(supportFragmentManager, "dialog")
        }
    }

    /**
     * 收集返回的商品成本价
     */
    fun returnStockChangeResult(salesOrder: SalesOrder, adjustProducts: List<StockChangeProductParams>?) {
        adjustProducts?.forEach { stockChangeProductParams ->
            salesOrder?.products?.forEach {
                if (stockChangeProductParams?.product_id == it.product_id) {
                    it.cost_price = stockChangeProductParams?.cost_price
                }
            }
        }
    }

    /**
     * Removes the row at initPosition, opens the sale detail and, for an online order, also opens
     * scan-pay for the total amount.
     */
    fun showSaleOrderDialog(sellId: String, accountTypeId: String?, totalAmount: String?, isOnlineOrder: Boolean) {
        updateDesignateData()
        SalesDetailActivity.startActionForSuccess(this, sellId)
        if (isOnlineOrder) {
            ScanPayActivity.start(this, sellId, totalAmount, 1, true)
        }
    }

    /**
     * These switches are read once, when the activity is constructed. isOpenSaleFee is true only
     * when shop settings are stored and is_show_sell_fee() returns "1".
     */
    val isOpenPlasticBox = SalesSettingsUtils.isOpenPlasticBox()
    val isOpenExtraCharge = SalesSettingsUtils.isOpenExtraCharge()
    val isOpenFloorAmount = SalesSettingsUtils.isOpenFloorAmount()
    val isOpenSaleFee = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.is_show_sell_fee() == "1"


    /**
     * Removes the held order at initPosition from both lists and stores the rest. Matching uses
     * createTime, so a row in a filtered view still removes the right stored order, and so does
     * every stored order with the same createTime.
     */
    private fun updateDesignateData() {
        if (designatesAdapter.data.size > initPosition) {
            val iterator = list?.iterator()
            while (iterator != null && iterator.hasNext()) {
                val next = iterator.next()
                if (next?.createTime == designatesAdapter.data[initPosition]?.createTime) {
                    iterator.remove()
                }
            }
        }
        // The adapter row is removed by position from a copy of the current adapter data, filtered
        // or not.
        val newList = ArrayList(designatesAdapter.data)
        newList.removeAt(initPosition)
        // The remaining rows are shown again in their current order, the stored order.
        designatesAdapter.setNewData(newList)
        val listTemp = ArrayList<ParallelOrder>()
        list?.forEach {
            if (it != null) {
                listTemp.add(it)
            }
        }
        // Null entries are skipped before the remaining list is written back as JSON.
        SpUtils.put("sp_designates_list", JsonUtils.toJson(listTemp))
        setToolbarTitle(designatesAdapter.data.size)
        // RESULT_OK tells the caller that the stored held orders changed.
        setResult(Activity.RESULT_OK)
    }

    private fun setToolbarTitle(size: Int) {
        setToolbarTitle("取单列表($size)")
    }

    /**
     * Resets every per-checkout payment field. accountList is cleared in place rather than
     * replaced.
     */
    internal fun setClear() {
        customId = null
        mFloorAmount = null
        //多账户
        isMultipleAccount = false
        accountId = null
        accountFee = null
        accountTypeId = null
        accountList.clear()
        //服务费
        saleFeeAmount = 0.0
        //预收款
        advancePaymentAmount = null
    }

    override fun onCreateContentResId() = R.layout.activity_sales_brevity_designates

    /**
     * Empty-state view shown by the adapter when there are no rows.
     */
    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.layout_common_empty_view, null)
        val tvEmpty = emptyView.findViewById<View>(R.id.tv_empty) as TextView
        tvEmpty.text = "暂无数据"
        return emptyView
    }

    /**
     * An empty or missing preference gives an empty list; otherwise the stored JSON is parsed.
     */
    private fun returnParallelOrderList(): List<ParallelOrder>? {
        if (TextUtils.isEmpty(SpUtils.getString("sp_designates_list"))) {
            return ArrayList()
        } else {
            var jsonOrderList = SpUtils.getString("sp_designates_list")
            return JsonUtils.parseList(jsonOrderList, ParallelOrder::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A customer is applied only when their id differs from customId. Changing customers
            // clears the advance payment and sends the new id and name to the open cashier dialog.
            Constant.REQUEST_CODE_CUSTOMER -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val customer = data.getSerializableExtra("intent_customer") as Customer?
                    if (customer?.custom_id != customId) {
                        customId = customer?.custom_id
                        advancePaymentAmount = null
                        salesBrevityCashierDialog?.updateCustomInfo(customId, customer?.name)
                    }
                }
            }
        }
    }
}
