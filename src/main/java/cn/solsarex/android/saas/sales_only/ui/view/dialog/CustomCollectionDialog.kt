/*
 * Runs a bottom-sheet dialog that records a payment received from one customer, either against the
 * customer's whole receivable (mType 0) or against owed documents the host picks (mType 1). Each
 * show() call inflates the layout, wires the listeners and starts three independent requests: shop
 * count, the customer's owed and prepaid totals, and the payment accounts. Amounts entered per
 * account, the discount and the prepayment used are kept in fields, and countAllAmount recomputes
 * the remaining balance after every change. Submitting validates, opens
 * CustomCollectionConfirmDialog, and on its confirmation buildBody produces a CustomerReceiptsBody
 * that goes to CustomerAmountsDetailActivity. The host feeds results back through
 * setOwedOrderList, the image callbacks and returnCustomerReceiptsSuccess.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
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
import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.UploadImageParams
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.AdvancePaymentListEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerOwed
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody
import cn.solsarex.android.saas.sales_only.entity.MultiAccount
import cn.solsarex.android.saas.sales_only.entity.MultiDebitNote
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.ShopValidStateEntity
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.service.ShopService
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity
import cn.solsarex.android.saas.sales_only.ui.view.item.MultipleAccountItem3
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperAdvancePayment
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperCollectMoneyCash

import com.blankj.utilcode.util.SizeUtils
import com.luck.picture.lib.entity.LocalMedia

import java.io.Serializable

/**
 * 按客户收款 弹出页面
 */
class CustomCollectionDialog(var activity: BaseActivity, var customId: String?, var isShopInitAmount: Boolean?, var amountReceivable: String?) : AlertDialog(activity, R.style.BottomDialog) {

    /**
     * Set by the host; its onClick(0, checkList) is how this dialog asks for owed documents to be
     * chosen. The host answers through setOwedOrderList.
     */
    private var onViewClickListener: OnViewClickListener? = null
    private var dismissListener: DismissListener? = null

    private var llShop: LinearLayout? = null

    private var tvReceivableAmount: TextView? = null
    private var tvOwedOrderNum: TextView? = null

    private var tvDiscountAmount: TextView? = null

    private var rlAdvancePayment: RelativeLayout? = null
    private var tvAdvancePaymentBalance: TextView? = null
    private var tvAdvancePaymentAmount: TextView? = null

    private var llAccountMulti: LinearLayout? = null
    /**
     * Accounts from getAccountList, filled in only by the network callback. Each row view holds
     * the same Account objects, so keypad input writes price and service_amount straight into
     * these entries, and every total is summed from this list.
     */
    private val accountList = arrayListOf<Account>()

    /**
     * Read once, when the dialog is constructed. Fee rows and fee totals count only when the
     * stored shop setting is "1", so a change to the setting after construction is not seen here.
     */
    private val isOpenSaleFee: Boolean = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java).is_show_sell_fee()

    private var tvSaleFeeAmount: TextView? = null

    private var tvOweAmount: TextView? = null

    /**
     * Non-null only while a confirmation dialog is open. The image forwarding methods and
     * returnCustomerReceiptsSuccess act on it and do nothing once it is cleared.
     */
    private var confirmDialog: CustomCollectionConfirmDialog? = null

    /**
     * Filled from preferences in initView before the owed-amount and account requests, which both
     * send it. It stays null until show() has run.
     */
    private var shopId: String? = null

    init {
        // Has to run before any content is set, so it goes in the constructor and not in initView,
        // which calls setContentView later.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * 0 collects against amountReceivable and 1 against the sum of owed_amount over checkList.
     * buildBody maps them to receipt_type "2" and "1". Every amount calculation branches on this
     * value.
     */
    internal var mType: Int = 0

    /**
     * Owed documents chosen by the host. It is replaced as a whole by setOwedOrderList, and
     * whether it is empty decides if the empty-state view shows in mode 1.
     */
    internal var checkList: ArrayList<CustomerDoc> = arrayListOf()
    internal var rlEmptyView: RelativeLayout? = null

    /**
     * Prepayment orders picked in CustomAdvancePaymentOrderSelectDialog. This list is handed to
     * that dialog as the current selection and is read by buildBody only when advancePaymentType
     * is 1.
     */
    internal val advancePaymentOrderCheckList = arrayListOf<AdvancePaymentListEntity>()
    /**
     * 0 means the prepayment amount was typed on the keypad, 1 means it is the sum of
     * advancePaymentOrderCheckList. buildBody maps these to prepare_type "2" and "1".
     */
    internal var advancePaymentType: Int = 0
    /**
     * A null or zero value means no prepayment is used. It is subtracted from the goods amount in
     * countAllAmount and in the account autofill.
     */
    internal var advancePaymentAmount: String? = null
    /**
     * Set from the owed-amount response, or "0" when the customer has no prepayment. It is the cap
     * passed to the prepayment keypad.
     */
    internal var advancePaymentBalance: String? = null
    /**
     * Entered through showDiscountDialog. It is subtracted from the goods amount everywhere a
     * remaining balance is worked out.
     */
    internal var discountAmount: String? = null

    /**
     * The views exist only after initView, so view-touching calls made before the first show()
     * find null fields and skip their UI updates. The window settings come after super.show()
     * because the window is set up by then.
     */
    override fun show() {
        super.show()
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM; clearing it lets this window work with the
        // input method.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * Every call inflates a fresh layout and starts the three requests again, so each show()
     * rebinds all view fields to new views.
     */
    private fun initView() {
        setCancelable(true)

        val view: View = layoutInflater.inflate(R.layout.layout_custom_collection_dialog, null)

        val ivClose = view.findViewById<View>(R.id.iv_close) as ImageView

        val rlTypeAmount = view.findViewById<View>(R.id.rl_type_amount) as RelativeLayout
        val tvTypeAmount = view.findViewById<View>(R.id.tv_type_amount) as TextView
        val viewLineTypeAmount = view.findViewById<View>(R.id.view_line_type_amount) as View

        val rlTypeOrder = view.findViewById<View>(R.id.rl_type_order) as RelativeLayout
        val tvTypeOrder = view.findViewById<View>(R.id.tv_type_order) as TextView
        val viewLineTypeOrder = view.findViewById<View>(R.id.view_line_type_order) as View

        llShop = view.findViewById<View>(R.id.ll_shop) as LinearLayout
        val tvShopName = view.findViewById<View>(R.id.tv_shop_name) as TextView
        tvReceivableAmount = view.findViewById<View>(R.id.tv_receivable_amount) as TextView
        tvOwedOrderNum = view.findViewById<View>(R.id.tv_owed_order_num) as TextView

        tvDiscountAmount = view.findViewById<View>(R.id.tv_discount_amount) as TextView

        rlAdvancePayment = view.findViewById<View>(R.id.rl_advance_payment) as RelativeLayout
        val tvAdvancePaymentOrder = view.findViewById<View>(R.id.tv_advance_payment_order) as RoundTextView
        tvAdvancePaymentBalance = view.findViewById<View>(R.id.tv_advance_payment_balance) as TextView
        tvAdvancePaymentAmount = view.findViewById<View>(R.id.tv_advance_payment_amount) as TextView

        llAccountMulti = view.findViewById<View>(R.id.ll_account_multi) as LinearLayout

        val llSaleFee = view.findViewById<View>(R.id.ll_sale_fee) as LinearLayout
        tvSaleFeeAmount = view.findViewById<View>(R.id.tv_sale_fee_amount) as TextView

        tvOweAmount = view.findViewById<View>(R.id.tv_owe_amount) as TextView
        val tvOnlinePay = view.findViewById<View>(R.id.tv_online_pay) as RoundTextView
        val tvSubmit = view.findViewById<View>(R.id.tv_submit) as RoundTextView

        rlEmptyView = view.findViewById<View>(R.id.rl_empty_view) as RelativeLayout
        val tvSelectOwedOrder = view.findViewById<View>(R.id.tv_select_owed_order) as RoundTextView

        ivClose.setOnClickListener {
            dismiss()
        }

        // Switches to whole-receivable mode. A tap on the already active tab returns early, so no
        // restyle or recalculation happens.
        rlTypeAmount.setOnClickListener {
            if (mType == 0) {
                return@setOnClickListener
            }
            mType = 0

            rlTypeAmount.setBackgroundResource(R.drawable.shape_ffffff_to_ffeeee_gradient_bg)
            tvTypeAmount.setTextColor(ContextCompat.getColor(activity, R.color.color_F40C0C))
            viewLineTypeAmount.visibility = View.VISIBLE

            rlTypeOrder.setBackgroundResource(R.color.transparent)
            tvTypeOrder.setTextColor(ContextCompat.getColor(activity, R.color.color_line_title))
            viewLineTypeOrder.visibility = View.GONE

            if (tvOwedOrderNum != null && tvOwedOrderNum!!.visibility == View.VISIBLE) {
                tvOwedOrderNum!!.visibility = View.GONE
            }

            if (rlEmptyView != null && rlEmptyView!!.visibility == View.VISIBLE) {
                rlEmptyView!!.visibility = View.GONE
            }

            // The receivable label and the remaining balance have to be refreshed because the
            // goods amount now comes from amountReceivable and not from checkList.
            setAmountReceivableAttr()

            countAllAmount()
        }

        // Switches to by-document mode. With nothing selected yet it asks the host to pick
        // documents and shows the empty state until setOwedOrderList supplies some.
        rlTypeOrder.setOnClickListener {
            if (mType == 1) {
                return@setOnClickListener
            }
            mType = 1

            rlTypeAmount.setBackgroundResource(R.color.transparent)
            tvTypeAmount.setTextColor(ContextCompat.getColor(activity, R.color.color_line_title))
            viewLineTypeAmount.visibility = View.GONE

            rlTypeOrder.setBackgroundResource(R.drawable.shape_ffffff_to_ffeeee_gradient_bg)
            tvTypeOrder.setTextColor(ContextCompat.getColor(activity, R.color.color_F40C0C))
            viewLineTypeOrder.visibility = View.VISIBLE

            tvOwedOrderNum?.visibility = View.VISIBLE

            if (checkList.isEmpty()) {
                onViewClickListener?.onClick(0, checkList)

                if (rlEmptyView != null) {
                    rlEmptyView!!.visibility = View.VISIBLE
                }
            } else {
                if (rlEmptyView != null) {
                    rlEmptyView!!.visibility = View.GONE
                }
            }

            setAmountReceivableAttr()

            countAllAmount()
        }

        // This must run before getCustomerOwedAmount and getAccountList at the end of initView,
        // since both send shopId.
        this.shopId = SpUtils.getString("sp_shop_id")
        tvShopName.text = SpUtils.getString("sp_shop_name")

        tvOwedOrderNum?.setOnClickListener {
            onViewClickListener?.onClick(0, checkList)
        }

        tvDiscountAmount?.setOnClickListener {
            showDiscountDialog()
        }

        // If no prepayment is set yet, it first pre-fills the largest usable amount: goods minus
        // discount minus the account total, floored at 0 and capped at the balance. Example:
        // receivable 100, discount 10, accounts 30 gives 60, and a balance of 50 caps it to 50.
        // The value is stored and displayed before the keypad opens.
        rlAdvancePayment?.setOnClickListener {
            if (NumberUtils.toDouble(advancePaymentAmount) == 0.0) {
                //默认充入预收款金额
                val goodsAmountData = if (mType == 0) {
                    NumberUtils.toStringDecimal(amountReceivable)
                } else {
                    var d = 0.0
                    checkList.forEach {
                        d += NumberUtils.toDouble(it.owed_amount)
                    }
                    NumberUtils.toStringDecimal(d)
                }
                var currentAmount = 0.0
                accountList.forEach {
                    currentAmount += NumberUtils.toDouble(it.price)
                }
                var n = NumberUtils.sub(goodsAmountData, NumberUtils.toString(discountAmount), currentAmount)
                if (n < 0) n = 0.0
                advancePaymentAmount = if (n > NumberUtils.toDouble(advancePaymentBalance)) {
                    NumberUtils.toStringDecimal(advancePaymentBalance)
                } else {
                    NumberUtils.toStringDecimal(n)
                }
                setAdvancePaymentAttr()
                countAllAmount()
            }
            // The keypad gets the balance as its limit and the current amount as its starting
            // value. Confirming marks the prepayment as typed (type 0).
            KeyboardHelperAdvancePayment(activity, 1, NumberUtils.toDouble(advancePaymentBalance), advancePaymentAmount).apply {
                setOnClickListener(object : KeyboardHelperAdvancePayment.OnClickListener {
                    override fun onConfirm(amount: String?) {
                        advancePaymentType = 0
                        advancePaymentAmount = amount
                        setAdvancePaymentAttr()
                        countAllAmount()
                    }
                })
            }.show()
        }

        // Opens the prepayment order picker with the current goods amount. Confirming replaces the
        // selection and sets advancePaymentAmount to the sum of the picked amounts, for example 20
        // and 15 give 35.
        tvAdvancePaymentOrder.setOnClickListener {
            val goodsAmountData = if (mType == 0) {
                NumberUtils.toStringDecimal(amountReceivable)
            } else {
                var d = 0.0
                checkList.forEach {
                    d += NumberUtils.toDouble(it.owed_amount)
                }
                NumberUtils.toStringDecimal(d)
            }
            CustomAdvancePaymentOrderSelectDialog(activity, advancePaymentOrderCheckList, goodsAmountData, customId, object : CustomAdvancePaymentOrderSelectDialog.OnViewClickListener {
                override fun onConfirm(selectList: ArrayList<AdvancePaymentListEntity>) {
                    advancePaymentType = 1
                    advancePaymentOrderCheckList.clear()
                    advancePaymentOrderCheckList.addAll(selectList)
                    var n = 0.0
                    advancePaymentOrderCheckList.forEach {
                        n += NumberUtils.toDouble(it.amount)
                    }
                    advancePaymentAmount = NumberUtils.toStringDecimal(n)
                    setAdvancePaymentAttr()
                    countAllAmount()
                }
            }).show()
        }

        if (isOpenSaleFee) {
            llSaleFee.visibility = View.VISIBLE
        } else {
            llSaleFee.visibility = View.GONE
        }

        // When the stored online-pay flag is "1", it asks for a scan-pay amount. Otherwise it
        // opens ScanPayApplyActivity with the intro URL and the current HTTP headers.
        tvOnlinePay.setOnClickListener {
            if (SpUtils.getString("sp_open_online_pay") == "1") {
                showScanPayAmountInputDialog()
            } else {
                activity.startActivity(Intent().apply {
                    setClass(activity, ScanPayApplyActivity::class.java)
                    putExtra("url", Constant.ONLINE_PAY_APPLY_INTRODUCE_URL)
                    putExtra("title", "扫码收银")
                    putExtra("headers", HttpUtils.getHeadParams() as Serializable)
                    putExtra("type", 0)
                })
            }
        }

        // Validation before confirming. It needs a shop id. In mode 0 no account price may be
        // negative, and prices plus discount must be positive or, if exactly zero, a prepayment
        // must be set. Example: all accounts 0 and no discount passes only when
        // advancePaymentAmount is nonzero. Mode 1 needs at least one document.
        tvSubmit.setOnClickListener {
            if (shopId.isNullOrEmpty()) {
                ToastUtils.show("请输入门店")
                return@setOnClickListener
            }


            if (mType == 0) {
                for (i in accountList.indices) {
                    val account = accountList[i]
                    val inputAmount = NumberUtils.toDouble(account.price)
                    if (inputAmount < 0) {
                        ToastUtils.show("收款金额必须大于0")
                        return@setOnClickListener
                    }
                }

                var currentAmount = 0.0
                accountList.forEach {
                    currentAmount += NumberUtils.toDouble(it.price)
                }
                val n = NumberUtils.add(currentAmount, NumberUtils.toDouble(discountAmount))
                if (n < 0) {
                    ToastUtils.show("收款金额必须大于0")
                    return@setOnClickListener
                } else if (n == 0.0) {
                    if (NumberUtils.toDouble(advancePaymentAmount) == 0.0) {
                        ToastUtils.show("收款金额必须大于0")
                        return@setOnClickListener
                    }
                }
            }

            if (mType == 1) {
                if (checkList.isEmpty()) {
                    ToastUtils.showShort("按单收款单据不能为空")
                    return@setOnClickListener
                }
            }

            showCustomCollectionConfirmDialog(false, null)
        }

        tvSelectOwedOrder.setOnClickListener {
            onViewClickListener?.onClick(0, checkList)
        }

        // These three requests are independent and their callbacks can finish in any order. Each
        // callback updates only its own views.
        getValidShopState()

        getCustomerOwedAmount()

        getAccountList()

        // The content is set last, with a fixed 650dp height, after every view has been looked up
        // and wired.
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(650f)))
    }

    private fun getValidShopState() {
        ShopService.getValidShopState()
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ShopValidStateEntity?>() {
                    override fun onSucceed(data: ShopValidStateEntity?) {
                        // The shop row stays visible unless the response says the user has exactly
                        // one shop.
                        llShop?.visibility = if (data?.is_only_one_shop() == "1") {
                            //只有一个门店隐藏
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
                })
    }

    /**
     * Loads the customer's receivable and unused prepayment for the current shop.
     */
    private fun getCustomerOwedAmount() {
        FinanceService.getCustomerOwedAmount(customId, shopId)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerOwed?>() {
                    override fun onSucceed(data: CustomerOwed?) {
                        // The server receivable replaces the constructor value only when
                        // isShopInitAmount is true and no documents are selected yet.
                        if (isShopInitAmount == true) {
                            if (checkList.isEmpty()) {
                                amountReceivable = data?.amount_receivable
                            }
                        }

                        setAmountReceivableAttr()

                        // When the customer has a prepayment, the row is shown and the balance
                        // stored. Otherwise the row is hidden and any entered prepayment is
                        // cleared, so countAllAmount and buildBody ignore it.
                        if ("1" == data?.is_have_prepare()) {
                            rlAdvancePayment?.visibility = View.VISIBLE
                            advancePaymentBalance = data.un_used_prepare_amount
                            tvAdvancePaymentBalance?.text = "${formatMoneyText(NumberUtils.toStringDecimal(data?.un_used_prepare_amount), false, 1f, false)}元"
                            setAdvancePaymentAttr()
                        } else {
                            rlAdvancePayment?.visibility = View.GONE
                            advancePaymentBalance = "0"
                            advancePaymentAmount = null
                        }

                        countAllAmount()
                    }
                })
    }

    /**
     * A zero amount clears the text at the smaller size, which leaves the row's empty look. A
     * nonzero amount is shown formatted at 22sp.
     */
    internal fun setAdvancePaymentAttr() {
        if (NumberUtils.toDouble(advancePaymentAmount) == 0.0) {
            if (tvAdvancePaymentAmount != null) {
                tvAdvancePaymentAmount!!.textSize = 15f
            }

            if (tvAdvancePaymentAmount != null) {
                tvAdvancePaymentAmount!!.text = null
            }
        } else {
            if (tvAdvancePaymentAmount != null) {
                tvAdvancePaymentAmount!!.textSize = 22f
            }

            if (tvAdvancePaymentAmount != null) {
                tvAdvancePaymentAmount!!.text = formatMoneyText(NumberUtils.toStringDecimal(advancePaymentAmount), false, 0f, false)
            }
        }
    }

    private fun getAccountList() {
        SalesOrderService.getAccountList(shopId)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Account>?>() {
                    // Clears the old rows first so a repeated load does not duplicate them, then
                    // builds one MultipleAccountItem3 per account, bound to the same Account
                    // object.
                    override fun onSucceed(data: ArrayList<Account>?) {
                        llAccountMulti?.removeAllViews()

                        //账户列表
                        accountList.clear()
                        if (data != null) {
                            accountList.addAll(data)
                        }

                        //列表布局
                        for (i in 0 until accountList.size) {
                            val account = accountList[i]
                            val multipleAccountItem3 = MultipleAccountItem3(activity, null, 1)
                            multipleAccountItem3.setData(isOpenSaleFee, account)
                            multipleAccountItem3.setOnItemClickListener {
                                //值为0时，自动填入剩余应收金额
                                if (NumberUtils.toDouble(account.price) == 0.0) {
                                    var currentAmount = 0.0
                                    accountList.forEach {
                                        currentAmount += NumberUtils.toDouble(it.price)
                                    }
                                    val goodsAmountData = if (mType == 0) {
                                        NumberUtils.toStringDecimal(amountReceivable)
                                    } else {
                                        var d = 0.0
                                        checkList.forEach {
                                            d += NumberUtils.toDouble(it.owed_amount)
                                        }
                                        NumberUtils.toStringDecimal(d)
                                    }
                                    val n = NumberUtils.sub(goodsAmountData, NumberUtils.toString(discountAmount), NumberUtils.toString(advancePaymentAmount), currentAmount)
                                    if (n != 0.0) {
                                        account.price = NumberUtils.toStringDecimal(n)
                                        account.service_amount = GoodUtil.getSaleAccountFee(account.price, account.fee).let {
                                            if (it < 0) "0" else NumberUtils.toStringDecimal(it)
                                        }
                                        multipleAccountItem3.setSaleFeeAmount(isOpenSaleFee, account)
                                        countAllAmount()
                                    }
                                }
                                // The keypad opens after any autofill, starting from that value.
                                // Confirming writes amount and fee back into the shared Account,
                                // with a negative fee turned into "0".
                                KeyboardHelperCollectMoneyCash(activity, account, object : KeyboardHelperCollectMoneyCash.OnClickListener {
                                    override fun onConfirm(amount: String, serviceAmount: String) {
                                        account.price = amount
                                        account.service_amount = if (NumberUtils.toDouble(serviceAmount) < 0) "0" else serviceAmount
                                        multipleAccountItem3.setSaleFeeAmount(isOpenSaleFee, account)
                                        countAllAmount()
                                    }
                                }).show()
                            }
                            multipleAccountItem3.setModifyFeeOnClickListener {
                                // i is the row's index into accountList. showModifyFeeDialog
                                // writes through that index, so it relies on accountList keeping
                                // its order while the rows exist.
                                showModifyFeeDialog(i, account, multipleAccountItem3)
                            }
                            llAccountMulti?.addView(multipleAccountItem3)
                        }
                    }

                    // Returns the host activity as the Context that HttpObserver's
                    // showProgressDialog hook asks for.
                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    /**
     * Keypad mode 4 edits the discount. After confirming, the label shows the discount amount when
     * it is nonzero and goes back to the plain label when it is zero.
     */
    private fun showDiscountDialog() {
        KeyboardHelperAdvancePayment(activity, 4, 0.0, NumberUtils.toStringDecimal(discountAmount)).apply {
            setOnClickListener(object : KeyboardHelperAdvancePayment.OnClickListener {
                override fun onConfirm(amount: String?) {
                    discountAmount = amount
                    tvDiscountAmount?.text = if (NumberUtils.toDouble(discountAmount) != 0.0) "已优惠 ${formatMoneyText(NumberUtils.toStringDecimal(discountAmount), false, 1f, false)}元" else "优惠"
                    countAllAmount()
                }
            })
        }.show()
    }

    /**
     * Keypad mode 2 edits one account's fee. The new fee is written to accountList[position] and
     * not to the account argument, which is used only for the starting value. The row is refreshed
     * when it is passed in.
     */
    internal fun showModifyFeeDialog(position: Int, account: Account?, multipleAccountItem3: MultipleAccountItem3? = null) {
        KeyboardHelperAdvancePayment(activity, 2, 0.0, NumberUtils.toStringDecimal(account?.service_amount)).apply {
            setOnClickListener(object : KeyboardHelperAdvancePayment.OnClickListener {
                override fun onConfirm(amount: String?) {
                    accountList[position].service_amount = NumberUtils.toStringDecimal(amount)
                    multipleAccountItem3?.setSaleFeeAmount(isOpenSaleFee, accountList[position])
                    countAllAmount()
                }
            })
        }.show()
    }

    /**
     * Shows the goods amount for the current mode, with the trailing currency tag drawn at 16sp
     * through SpanUtil.
     */
    internal fun setAmountReceivableAttr() {
        val goodsAmount = if (mType == 0) {
            NumberUtils.toStringDecimal(amountReceivable)
        } else {
            var d = 0.0
            checkList.forEach {
                d += NumberUtils.toDouble(it.owed_amount)
            }
            NumberUtils.toStringDecimal(d)
        }

        SpanUtil.setTextSizeSpanContainTag(activity, tvReceivableAmount, "${formatMoneyText(goodsAmount, false, 0f, false)}元",
                "元", 16f)
    }

    /**
     * 计算
     */
    fun countAllAmount() {
        //费用
        if (isOpenSaleFee) {
            var saleFeeAmount = 0.0
            accountList.forEach {
                saleFeeAmount += NumberUtils.toDouble(it.service_amount)
            }
            tvSaleFeeAmount?.text = "${formatMoneyText(NumberUtils.toStringDecimal(saleFeeAmount), false, 1f, false)}元"
        }

        //实收款
        var j = 0.0
        accountList.forEach {
            val account = it
            val accountPrice = NumberUtils.toDouble(account.price)
            j += accountPrice
        }

        //还需要收款
        val goodsAmount = if (mType == 0) {
            NumberUtils.toStringDecimal(amountReceivable)
        } else {
            var d = 0.0
            checkList.forEach {
                d += NumberUtils.toDouble(it.owed_amount)
            }
            NumberUtils.toStringDecimal(d)
        }

        val oweAmount = NumberUtils.toStringDecimal(NumberUtils.sub(goodsAmount, NumberUtils.toString(discountAmount), NumberUtils.toString(advancePaymentAmount), j))
        tvOweAmount?.text = "${formatMoneyText(oweAmount, false, 1f, false)}元"
    }

    /**
     * The host calls this after documents are picked. The list itself is replaced even before
     * show(), but view updates then find null fields and are skipped. The receivable label is
     * refreshed only when the list is not empty.
     */
    fun setOwedOrderList(owedOrderList: ArrayList<CustomerDoc>?) {
        checkList.clear()
        if (owedOrderList != null) {
            checkList.addAll(owedOrderList)
        }

        if (checkList.isEmpty()) {
            if (rlEmptyView != null) {
                rlEmptyView!!.visibility = View.VISIBLE
            }
        } else {
            if (rlEmptyView != null) {
                rlEmptyView!!.visibility = View.GONE
            }

            setAmountReceivableAttr()
        }

        // Shows the selection size after a slash, for example "/3单" for three documents.
        tvOwedOrderNum?.text = "/${checkList.size}单"

        countAllAmount()
    }

    /**
     * Mode 5 keypad for a scan payment, with the goods amount for the current mode passed as a
     * number. Confirming goes to the confirmation dialog as an online order carrying the typed
     * amount.
     */
    private fun showScanPayAmountInputDialog() {
        val goodsAmount = if (mType == 0) {
            NumberUtils.toDouble(amountReceivable)
        } else {
            var d = 0.0
            checkList.forEach {
                d += NumberUtils.toDouble(it.owed_amount)
            }
            d
        }

        KeyboardHelperAdvancePayment(activity, 5, goodsAmount, null).apply {
            setOnClickListener(object : KeyboardHelperAdvancePayment.OnClickListener {
                override fun onConfirm(amount: String?) {
                    showCustomCollectionConfirmDialog(true, amount)
                }
            })
        }.show()
    }

    /**
     * For online orders, fees and accounts are left out and the shown amount is the scan amount.
     * Otherwise it is account prices plus fees, for example 50 + 30 + 1.2 fee = 81.2. The body
     * built on confirmation uses prices without fees (80 here), and the fees go in separately.
     */
    private fun showCustomCollectionConfirmDialog(isOnlineOrder: Boolean = false, scanPayAmount: String? = null) {
        //费用
        var saleFeeAmount = 0.0
        if (isOpenSaleFee && !isOnlineOrder) {
            accountList.forEach {
                saleFeeAmount += NumberUtils.toDouble(it.service_amount)
            }
        }

        //实收款
        val accountAmount = if (isOnlineOrder) {
            NumberUtils.toDouble(scanPayAmount)
        } else {
            var j = 0.0
            accountList.forEach {
                j += NumberUtils.toDouble(it.price)
            }
            j + saleFeeAmount
        }

        //应收款
        val goodsAmount = if (mType == 0) {
            NumberUtils.toStringDecimal(amountReceivable)
        } else {
            var d = 0.0
            checkList.forEach {
                d += NumberUtils.toDouble(it.owed_amount)
            }
            NumberUtils.toStringDecimal(d)
        }

        confirmDialog = CustomCollectionConfirmDialog(activity, isOnlineOrder, customId, goodsAmount, NumberUtils.toStringDecimal(accountAmount), if (isOnlineOrder) arrayListOf() else accountList, advancePaymentAmount, discountAmount, isOpenSaleFee, saleFeeAmount, object : CustomCollectionConfirmDialog.OnViewClickListener {
            override fun onConfirm(isOnline: Boolean, tDate: String, note: String, images: ArrayList<UploadImageEntity>, prepareAccountId: String?) {
                // A body is built and submitted only when the host is
                // CustomerAmountsDetailActivity. With any other host, confirming does nothing
                // here.
                if (activity is CustomerAmountsDetailActivity) {
                    val price = if (isOnline) {
                        NumberUtils.toDouble(scanPayAmount)
                    } else {
                        var j = 0.0
                        accountList.forEach {
                            j += NumberUtils.toDouble(it.price)
                        }
                        j
                    }
                    val body = buildBody(NumberUtils.toStringDecimal(price), tDate, note, isOnline, images, prepareAccountId)
                    (activity as CustomerAmountsDetailActivity).getOpenFileState(body)
                }
            }
        })

        confirmDialog?.show()

        // The listener is set after show(). Clearing the field on dismiss makes the forwarding
        // methods below do nothing once the dialog is gone.
        confirmDialog?.setOnDismissListener {
            confirmDialog = null
        }
    }

    /**
     * Passes the host's picked images on to the open confirmation dialog, if there is one.
     */
    fun returnSelectImgResult(selectList: ArrayList<LocalMedia>) {
        confirmDialog?.returnSelectImgResult(selectList)
    }

    /**
     * Passes the host's upload result for the image at position on to the open confirmation
     * dialog, if there is one.
     */
    fun returnUploadImageData(isSuccess: Boolean, position: Int, t: Map<String, String>?) {
        confirmDialog?.returnUploadImageData(isSuccess, position, t)
    }

    /**
     * Assembles the receipt request from the dialog state. Mode 1 lists every selected document
     * paying its full owed_amount. Accounts with a zero price are left out, and online orders send
     * no accounts and no fees.
     */
    private fun buildBody(accountAmount: String, tDate: String?, note: String?, isOnlineOrder: Boolean, images: ArrayList<UploadImageEntity>, accountId: String?): CustomerReceiptsBody {
        val body = CustomerReceiptsBody()
        body.custom_id = customId
        body.tdate = tDate
        body.note = note
        body.shop_id = shopId
        body.receipt_user_id = SpUtils.getString("sp_user_id")
        body.is_online_order = if (isOnlineOrder) "1" else "0"
        if (mType == 0) {
            body.receipt_type = "2"
        } else {
            body.receipt_type = "1"
            val orders: ArrayList<MultiDebitNote> = arrayListOf<MultiDebitNote>()
            checkList.forEach {
                MultiDebitNote().apply {
                    id = it.id
                    pay_amount = it.owed_amount
                    orders.add(this)
                }
            }
            body.orders = orders
        }

        //账户列表
        val choose: ArrayList<MultiAccount> = arrayListOf<MultiAccount>()
        if (!isOnlineOrder) accountList.forEach {
            if (NumberUtils.toDouble(it.price) != 0.0) { //实收金额为0的不写进去
                val multiAccount = MultiAccount()
                multiAccount.account_id = it.accountId
                multiAccount.price = NumberUtils.toStringDecimal(it.price)
                multiAccount.service_amount = NumberUtils.toStringDecimal(it.service_amount)
                choose.add(multiAccount)
            }
        }
        body.choose = choose

        body.amount = accountAmount

        body.discount_amount = NumberUtils.toStringDecimal(discountAmount)

        var saleFeeAmount = 0.0
        if (isOpenSaleFee && !isOnlineOrder) {
            accountList.forEach {
                saleFeeAmount += NumberUtils.toDouble(it.service_amount)
            }
        }
        body.total_service_amount = NumberUtils.toStringDecimal(saleFeeAmount)

        // The prepayment is sent only while its row is visible. Type 0 sends the typed total. Type
        // 1 sends each picked order and their sum, and leaves both fields unset when none are
        // picked.
        if (rlAdvancePayment != null && rlAdvancePayment!!.visibility == View.VISIBLE) {
            if (advancePaymentType == 0) {
                body.prepare_type = "2"
                body.total_prepare_used_amount = NumberUtils.toStringDecimal(advancePaymentAmount)
            } else {
                body.prepare_type = "1"
                val prepareOrders: ArrayList<CustomerReceiptsBody.PrepareOrdersEntity> = arrayListOf()
                advancePaymentOrderCheckList.forEach {
                    val prepareOrdersEntity = CustomerReceiptsBody.PrepareOrdersEntity()
                    prepareOrdersEntity.id = it.id
                    prepareOrdersEntity.this_used_amount = NumberUtils.toStringDecimal(it.amount)
                    prepareOrders.add(prepareOrdersEntity)
                }

                if (prepareOrders.isNotEmpty()) {
                    body.prepareOrders = prepareOrders

                    var j = 0.0
                    prepareOrders.forEach {
                        j += NumberUtils.toDouble(it.this_used_amount)
                    }

                    body.total_prepare_used_amount = NumberUtils.toStringDecimal(j)
                }
            }
        }

        // Images without a filename are dropped, and the images field stays unset when no images
        // are passed.
        if (images.isNotEmpty()) {
            val imageParams: ArrayList<UploadImageParams> = arrayListOf()
            images.forEach {
                if (!TextUtils.isEmpty(it.filename)) {
                    val params = UploadImageParams()
                    params.filename = it.filename
                    params.url = it.url
                    imageParams.add(params)
                }
            }
            body.images = imageParams
        }

        body.prepare_account_id = accountId

        return body
    }

    /**
     * The host calls this after the receipt is saved. It closes the confirmation dialog first,
     * then this one.
     */
    fun returnCustomerReceiptsSuccess() {
        confirmDialog?.dismiss()
        dismiss()
    }

    fun setOnViewClickListener(onViewClickListener: OnViewClickListener) {
        this.onViewClickListener = onViewClickListener
    }

    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * clickType 0 is the request to choose owed documents. checkList is the dialog's own list
     * object, passed by reference.
     */
    interface OnViewClickListener {
        fun onClick(clickType: Int, checkList: ArrayList<CustomerDoc>)
    }

    interface DismissListener {
        fun onDismiss(clickType: Int)
    }
}
