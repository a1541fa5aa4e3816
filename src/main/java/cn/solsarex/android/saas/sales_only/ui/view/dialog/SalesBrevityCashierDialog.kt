/*
 * Callers set a DismissListener and then open the dialog through getDefaultAccount, which fetches
 * a default account first when none is set; show then inflates and binds the layout afresh each
 * time. The amounts depend on shared fields: mFloorAmount, advancePaymentAmount, accountId,
 * accountTypeId, accountFee and accountList. Every change to the customer, account, mode or fee
 * runs countSalesFee and then countAllAmount, which recompute the sale fee and the owed or change
 * figure from those fields. Two requests, the usual accounts and the customer's prepaid balance,
 * run the same recount when they return.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.CustomerOwed
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.item.MultipleAccountItem3
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectGridTwoAdapter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperAdvancePayment

import com.blankj.utilcode.util.SizeUtils

import kotlin.jvm.internal.Ref

/**
 * 收银 of the brevity sale (and of a held order checked out from SalesBrevityDesignatesActivity): the
 * amount due after round-off and advance payment, and how it is paid, by one account (or 赊账) or
 * split over several. It saves nothing itself: when it closes, DismissListener gets what was
 * entered and how it closed (0 扫码收款, 1 确认收款, 2 closed only).
 */
class SalesBrevityCashierDialog(
    val activity: BaseActivity,
    private val warehouseId: String?,
    private val isOpenCalibration: String?,
    private val sellMantissaRule: String?,
    private val sellMantissaAccuracy: String?,
    productList: List<GoodsItem>?,
    private var customId: String?,
    private var customName: String?,
    isOpenPlasticBox: Boolean,
    isOpenExtraCharge: Boolean,
    boxList: List<PlasticBox>?,
    otherChargeList: List<ExtraCharge>?,
    private val isOpenFloorAmount: Boolean,
    var mFloorAmount: String?,
    var advancePaymentAmount: String?,
    private var isMultipleAccount: Boolean,
    private var accountId: String?,
    private var accountFee: String?,
    private var accountTypeId: String?,
    accountList: ArrayList<Account>?,
    private var saleFeeAmount: Double
) : AlertDialog(activity, R.style.BottomDialog) {

    /**
     * Called on every close with the close type and the current field values, which match the
     * constructor's parameters so they can be passed back in.
     */
    interface DismissListener {
        fun onDismiss(
            type: Int,
            moFloorAmount: String?,
            advancedPaymentAmount: String?,
            isMultipleAccount: Boolean,
            accountId: String?,
            accountFee: String?,
            accountTypeId: String?,
            accountList: ArrayList<Account>,
            saleFeeAmount: Double
        )
    }

    /**
     * Null lists become empty ones, so the totals can sum them without null checks.
     */
    private val productList: List<GoodsItem> = productList ?: ArrayList()
    private val boxList: List<PlasticBox> = boxList ?: ArrayList()
    val otherList: List<ExtraCharge> = otherChargeList ?: ArrayList()
    private val openPlasticBox = isOpenPlasticBox
    private val openExtraCharge = isOpenExtraCharge
    /**
     * Read once from the saved shop settings; only the string "1" turns the sale fee on, so a
     * missing setting means off.
     */
    private val openSaleFee = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.is_show_sell_fee()

    /** The rows of the split payment, each with its price. */
    val accountList: ArrayList<Account> = accountList ?: ArrayList()
    /**
     * The current customer's unused prepaid balance: null until getCustomerPrepare has run, and
     * "0" when there is no customer or no prepayment.
     */
    var advancePaymentBalance: String? = null

    /** True while the amount breakdown rows are folded away. */
    var isFold = true

    private var dismissListener: DismissListener? = null
    /**
     * Starts at 2 and is reset to 2 on every show and after each dismiss, so a close by the X or
     * the back key reports 2.
     */
    private var clickType = 2

    /**
     * The single-account grid; getAccountList fills it with 赊账 first.
     */
    private val accountSelectAdapter = AccountSelectGridTwoAdapter(ArrayList(), 1)
    /**
     * These are fields because network callbacks and the count methods update them after initView;
     * they are null before the first show, hence the safe calls.
     */
    private var tvCustomName: TextView? = null
    private var tvFloorAmount: TextView? = null
    private var rlAdvancePayment: RelativeLayout? = null
    private var tvAdvancePaymentBalance: TextView? = null
    private var tvAdvancePaymentAmount: TextView? = null
    private var tvMultiAccount: TextView? = null
    private var rcyAccount: RecyclerView? = null
    private var llAccountMulti: LinearLayout? = null
    private var tvSaleFeeAmount: TextView? = null
    private var tvOweAmountLabel: TextView? = null
    private var tvOweAmount: TextView? = null

    /**
     * requestWindowFeature must run before any content is set, so it is called here.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun isOpenPlasticBox() = openPlasticBox

    fun isOpenExtraCharge() = openExtraCharge

    fun isOpenSaleFee() = openSaleFee

    /** Paid through the split accounts; with one account it takes all that is due, so nothing counts here. */
    val receivedAmount: Double
        get() = if (isMultipleAccount) accountList.sumOf { NumberUtils.toDouble(it.price) } else 0.0

    /**
     * Tax counts only when the tax setting is on; it is then the sum of each product's tax_amount.
     */
    private fun getTaxAmount(): Double =
        if (SystemSettingsUtils.isOpenTax()) productList.sumOf { NumberUtils.toDouble(it.tax_amount) } else 0.0

    /**
     * Goods, crates and other fees rounded as the order says, less the round-off (unless isFloor) and
     * the advance payment used.
     */
    fun getOrderTotalAmount(isFloor: Boolean = false): Double {
        // With isFloor = true, 0.0 replaces the round-off, giving the figure for the 应收 text; by
        // default a round-off of "0.5" goes in as 0.5.
        return GoodUtil.getTotalAmount(
            isOpenCalibration, sellMantissaRule, sellMantissaAccuracy, productList, boxList, otherList,
            if (isFloor) 0.0 else NumberUtils.toDouble(mFloorAmount), 0.0, getTaxAmount(),
            NumberUtils.toDouble(advancePaymentAmount)
        )
    }

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    /**
     * Opens the dialog; with no account chosen yet the shop's default account is preselected.
     */
    fun getDefaultAccount() {
        // In split mode, or with an account already chosen, the dialog opens at once without a
        // request.
        if (isMultipleAccount || !accountId.isNullOrEmpty()) {
            show()
            return
        }
        OrderNewService().getDefaultAccount()
            .compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<Account?>() {
                override fun onSucceed(account: Account?) {
                    // An empty or missing default leaves the account unset, so nothing is
                    // preselected.
                    if (account != null && !account.accountId.isNullOrEmpty()) {
                        accountId = account.accountId
                        accountTypeId = account.accountTypeId
                        accountFee = account.fee
                    }
                }

                // Failures stay silent; the dialog opens anyway.
                override fun showToast(): Boolean = false

                // onFinish runs after success or failure, so the dialog opens either way, but not
                // while the activity is finishing.
                override fun onFinish() {
                    super.onFinish()
                    if (!activity.isFinishing) {
                        show()
                    }
                }
            })
    }

    /**
     * Applies a newly chosen customer; the row text updates at once, while the prepaid balance
     * arrives later and triggers another recount.
     */
    fun updateCustomInfo(customId: String?, customName: String?) {
        this.customId = customId
        this.customName = customName
        tvCustomName?.text = customName
        // The advance amount entered for the previous customer is cleared before the recount, so
        // it is not subtracted from the new customer's total.
        advancePaymentAmount = null
        setAdvancePaymentAttr()
        getCustomerPrepare()
        countSalesFee()
        countAllAmount()
    }

    /**
     * Because initView runs after super.show(), each show rebuilds the content; the window is then
     * made a full-width sheet at the bottom.
     */
    override fun show() {
        super.show()
        initView()
        window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // A fully transparent window background, so only the inflated layout is drawn.
            setBackgroundDrawable(ColorDrawable(0))
            // Clearing FLAG_ALT_FOCUSABLE_IM lets this window use the soft keyboard.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
    }

    private fun initView() {
        setCancelable(true)
        clickType = 2
        val root = layoutInflater.inflate(R.layout.layout_sales_brevity_cashier_dialog, null)
        tvCustomName = root.findViewById(R.id.tv_customer_name)
        val tvReceivableAmount = root.findViewById<TextView>(R.id.tv_receivable_amount)
        val tvDetail = root.findViewById<TextView>(R.id.tv_detail)
        val rlProductTotalAmount = root.findViewById<RelativeLayout>(R.id.rl_product_total_amount)
        val rlBox = root.findViewById<RelativeLayout>(R.id.rl_box)
        val rlOtherFee = root.findViewById<RelativeLayout>(R.id.rl_other_fee)
        val rlFloorAmount = root.findViewById<RelativeLayout>(R.id.rl_floor_amount)
        tvFloorAmount = root.findViewById(R.id.tv_floor_amount)
        rlAdvancePayment = root.findViewById(R.id.rl_advance_payment)
        tvAdvancePaymentBalance = root.findViewById(R.id.tv_advance_payment_balance)
        tvAdvancePaymentAmount = root.findViewById(R.id.tv_advance_payment_amount)
        tvMultiAccount = root.findViewById(R.id.tv_multi_account)
        rcyAccount = root.findViewById(R.id.rcy_account)
        llAccountMulti = root.findViewById(R.id.ll_account_multi)
        tvSaleFeeAmount = root.findViewById(R.id.tv_sale_fee_amount)
        tvOweAmountLabel = root.findViewById(R.id.tv_owe_amount_label)
        tvOweAmount = root.findViewById(R.id.tv_owe_amount)

        root.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        tvCustomName?.text = customName
        root.findViewById<View>(R.id.rl_customer).setOnClickListener {
            // Opens the customer list for this warehouse.
            CustomerListActivity.start(activity, true, warehouseId)
        }

        // 应收 shows the total before round-off; the owed figure below uses the total after it.
        tvReceivableAmount.text = NumberUtils.toStringDecimal(getOrderTotalAmount(isFloor = true)).formatMoneyText()
        root.findViewById<TextView>(R.id.tv_product_total_amount).text =
            "${NumberUtils.toStringDecimal(GoodUtil.getGoodsTotalPrice(productList))}元"
        // Tells the fold toggle whether the crate row has anything to show; a zero crate total
        // counts as empty.
        val isBoxHasValue = Ref.BooleanRef()
        isBoxHasValue.element = GoodUtil.getBoxTotalAmount(boxList) != 0.0
        root.findViewById<TextView>(R.id.tv_box_amount).text =
            "${NumberUtils.toStringDecimal(GoodUtil.getBoxTotalAmount(boxList))}元(${GoodUtil.getBoxTotalCount(boxList)}个)"
        root.findViewById<TextView>(R.id.tv_other_fee_amount).text =
            "${NumberUtils.toStringDecimal(GoodUtil.getTotalAdvancesAmount(otherList))}元"
        // The down arrow matches isFold starting true.
        tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down6, 0)
        tvDetail.setOnClickListener(FoldToggleListener(tvDetail, rlProductTotalAmount, rlBox, isBoxHasValue, rlOtherFee, this))

        rlFloorAmount.visibility = if (isOpenFloorAmount) View.VISIBLE else View.GONE
        rlFloorAmount.setOnClickListener(FloorAmountClickListener(tvReceivableAmount, this))
        // Fill the round-off and advance texts from the values passed in, before the first
        // recount.
        setFloorAttr()
        rlAdvancePayment?.setOnClickListener(AdvancePaymentClickListener(this))
        setAdvancePaymentAttr()

        rcyAccount?.layoutManager = GridLayoutManager(activity, 2)
        rcyAccount?.addItemDecoration(SpacesItemDecoration(2, SizeUtils.dp2px(8f), false))
        rcyAccount?.adapter = accountSelectAdapter
        // Picking a grid account, 赊账 included, replaces the single-account choice and moves the
        // highlight, then recounts.
        accountSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val account = adapter.getItem(position) as Account
            accountId = account.accountId
            accountTypeId = account.accountTypeId
            accountFee = account.fee
            accountSelectAdapter.setSelectId(accountId)
            accountSelectAdapter.notifyDataSetChanged()
            countSalesFee()
            countAllAmount()
        }
        // Flipping the mode swaps the grid for the split rows; the fee is recomputed because each
        // mode sums it differently.
        tvMultiAccount?.setOnClickListener {
            isMultipleAccount = !isMultipleAccount
            setAccountModeAttr()
            countSalesFee()
            countAllAmount()
        }
        setAccountModeAttr()
        root.findViewById<View>(R.id.ll_sale_fee).visibility = if (openSaleFee) View.VISIBLE else View.GONE

        // These two buttons only set the close type; the dismiss listener reports it.
        root.findViewById<View>(R.id.tv_online_pay).setOnClickListener {
            clickType = 0
            dismiss()
        }
        root.findViewById<View>(R.id.tv_submit).setOnClickListener {
            clickType = 1
            dismiss()
        }
        // Set again on each initView, replacing the previous listener; it reads clickType and
        // resets it, so each close reports once with the current values.
        setOnDismissListener {
            val type = clickType
            clickType = 2
            dismissListener?.onDismiss(
                type, mFloorAmount, advancePaymentAmount, isMultipleAccount, accountId, accountFee,
                accountTypeId, accountList, saleFeeAmount
            )
        }

        // Recount with the passed-in values right away; both requests recount again when they
        // return.
        countSalesFee()
        countAllAmount()
        getAccountList()
        getCustomerPrepare()
        // The content has a fixed height of 600dp.
        setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(600f)))
    }

    private fun setAccountModeAttr() {
        // The label names the mode a tap switches to, not the current one.
        tvMultiAccount?.text = if (isMultipleAccount) "单账户收款" else "多账户收款"
        rcyAccount?.visibility = if (isMultipleAccount) View.GONE else View.VISIBLE
        llAccountMulti?.visibility = if (isMultipleAccount) View.VISIBLE else View.GONE
    }

    /**
     * The seller's usual accounts: a grid to pick one (赊账 first) and, for the split, one row each
     * that keeps the price already entered for that account.
     */
    private fun getAccountList() {
        SalesOrderService.getUsuallyAccountList()
            .compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<ArrayList<Account>?>() {
                // Returning the activity here shows a progress dialog while the list loads.
                override fun showProgressDialog(): Context = activity

                override fun onSucceed(data: ArrayList<Account>?) {
                    val accounts = data ?: ArrayList()
                    // 赊账 is a local account with id and type "credit"; countSalesFee and
                    // countAllAmount treat that type as taking nothing and charging no fee.
                    val credit = Account("credit", "赊账")
                    credit.accountTypeId = "credit"
                    accountSelectAdapter.data.clear()
                    accountSelectAdapter.data.add(credit)
                    accountSelectAdapter.data.addAll(accounts)
                    accountSelectAdapter.setSelectId(accountId)
                    accountSelectAdapter.notifyDataSetChanged()

                    // The entries are copied before clearing so that prices and fees typed earlier
                    // survive a reload. For example, if A held 50 and the server returns A and B,
                    // A keeps 50 and B is blank; accounts the server no longer returns drop out,
                    // and rows follow the server's order.
                    val entered = ArrayList(accountList)
                    accountList.clear()
                    accounts.forEach { account ->
                        entered.firstOrNull { it.accountId == account.accountId }?.let {
                            account.price = it.price
                            account.service_amount = it.service_amount
                        }
                        accountList.add(account)
                    }
                    llAccountMulti?.removeAllViews()
                    // Rows are rebuilt from scratch; each listener gets the row's index into
                    // accountList, where edits are written.
                    accountList.forEachIndexed { index, account ->
                        val item = MultipleAccountItem3(activity, null, 1)
                        item.setData(openSaleFee, account)
                        item.setOnItemClickListener(AccountPriceClickListener(this@SalesBrevityCashierDialog, index, item))
                        item.setModifyFeeOnClickListener { showModifyFeeDialog(index, item) }
                        llAccountMulti?.addView(item)
                    }
                    countSalesFee()
                    countAllAmount()
                }
            })
    }

    private fun showModifyFeeDialog(index: Int, item: MultipleAccountItem3) {
        // The keyboard opens with the row's current fee as its starting text.
        val keyboard = KeyboardHelperAdvancePayment(activity, 2, 0.0, NumberUtils.toStringDecimal(accountList[index].service_amount))
        keyboard.setOnClickListener(object : KeyboardHelperAdvancePayment.OnClickListener {
            override fun onConfirm(amount: String?) {
                // The fee is stored as decimal text; the row and the totals are refreshed from
                // accountList.
                accountList[index].service_amount = NumberUtils.toStringDecimal(amount)
                item.setSaleFeeAmount(openSaleFee, accountList[index])
                countSalesFee()
                countAllAmount()
            }
        })
        keyboard.show()
    }

    /**
     * A customer with unused advance payments may pay from them; the row shows only then.
     */
    private fun getCustomerPrepare() {
        // With no customer, or the id "0", the row is hidden and the balance is "0" without a
        // request.
        if (customId.isNullOrEmpty() || customId == "0") {
            rlAdvancePayment?.visibility = View.GONE
            advancePaymentBalance = "0"
            return
        }
        FinanceService.getCustomerOwedAmountSales(customId, SpUtils.getString("sp_shop_id"), warehouseId)
            .compose(ResponseTransformer.transform())
            .compose(activity.bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomerOwed?>() {
                override fun showToast(): Boolean = false

                override fun onSucceed(data: CustomerOwed?) {
                    // Only "1" means the customer has prepayments; otherwise the advance already
                    // entered is cleared, so the total stops subtracting it.
                    if ("1" == data?.is_have_prepare()) {
                        advancePaymentBalance = data.un_used_prepare_amount
                        rlAdvancePayment?.visibility = View.VISIBLE
                        tvAdvancePaymentBalance?.text = "预收款(余额${NumberUtils.toStringDecimal(advancePaymentBalance)}元)"
                    } else {
                        advancePaymentBalance = "0"
                        advancePaymentAmount = null
                        rlAdvancePayment?.visibility = View.GONE
                    }
                    setAdvancePaymentAttr()
                    countSalesFee()
                    countAllAmount()
                }
            })
    }

    fun setFloorAttr() {
        // A zero round-off shows an empty text rather than 0元.
        tvFloorAmount?.text = if (NumberUtils.toDouble(mFloorAmount) == 0.0) null
        else "${NumberUtils.toStringDecimal(mFloorAmount)}元"
    }

    fun setAdvancePaymentAttr() {
        // The same rule applies to the advance payment.
        tvAdvancePaymentAmount?.text = if (NumberUtils.toDouble(advancePaymentAmount) == 0.0) null
        else "${NumberUtils.toStringDecimal(advancePaymentAmount)}元"
    }

    /**
     * The sale fee: the split rows' fees, or the chosen account's rate on what it takes (none for 赊账).
     */
    fun countSalesFee() {
        // With the fee off the amount is zero and the text is left alone; initView hides its row.
        if (!openSaleFee) {
            saleFeeAmount = 0.0
            return
        }
        saleFeeAmount = if (isMultipleAccount) {
            accountList.sumOf { NumberUtils.toDouble(it.service_amount) }
        } else if (accountId.isNullOrEmpty() || accountTypeId == "credit") {
            0.0
        } else {
            // The chosen account's rate applies to the total after round-off and advance payment;
            // a negative result is clamped to 0.
            GoodUtil.getSaleAccountFee(NumberUtils.toStringDecimal(getOrderTotalAmount()), accountFee).coerceAtLeast(0.0)
        }
        tvSaleFeeAmount?.text = "${NumberUtils.toStringDecimal(saleFeeAmount)}元"
    }

    /**
     * What stays owed: the amount due less what the accounts take (all of it for one account, none for
     * 赊账). A split taking more than is due shows as change.
     */
    fun countAllAmount() {
        val due = getOrderTotalAmount()
        val received = if (isMultipleAccount) receivedAmount
        else if (accountId.isNullOrEmpty() || accountTypeId == "credit") 0.0 else due
        val owed = NumberUtils.sub(due, received)
        tvOweAmountLabel?.text = if (owed < 0) "找零" else "欠款"
        tvOweAmount?.text = "${NumberUtils.toStringDecimal(Math.abs(owed))}元"
    }
}
