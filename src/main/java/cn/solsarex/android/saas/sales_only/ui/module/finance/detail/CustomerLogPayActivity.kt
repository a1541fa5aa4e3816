/*
 * Collects a payment from one customer, either against a list of selected documents or as a plain
 * amount, and submits it as a receipt through CustomerLogPayPresenter. On start it loads the
 * settlement accounts and the owed amount, and shows the payable total after any discount. The
 * entered amount, the chosen account (a single one or several via the "more" entry) and the
 * optional fee drive the fee and total labels through countSaleFee. Paying checks the input, asks
 * the presenter for the date via getOpenFileState, then builds the body and submits it. An
 * online-pay account then leads either to a QR dialog polled every second or to the scan-pay
 * screen, and finally a CustomerChange event is posted and the screen closes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerOwed
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody
import cn.solsarex.android.saas.sales_only.entity.MultiAccount
import cn.solsarex.android.saas.sales_only.entity.MultiDebitNote
import cn.solsarex.android.saas.sales_only.entity.SellPayParams
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectDialogAdapter
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelperDiscountLog
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardMultipleAccountForCustomerLogPay
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ModifyFeeDialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_customer_log_pay.*

import java.io.Serializable
import java.util.concurrent.TimeUnit

class CustomerLogPayActivity : ToolbarActivity() {

    /**
     * Single settlement account copied from the tapped grid item; null while multi-account mode is
     * on, so buildBody then takes the account id from accountList entries instead.
     */
    private var account: Account? = null
    /**
     * Amount still owed, taken either from the intent or from the server; the base for the
     * discount and for tv_payable_amount.
     */
    private var amountReceivable: String? = null
    private var checkList: ArrayList<CustomerDoc>? = null
    private var customerId: String? = null
    private var discountAmount: String? = null
    private var isMultipleAccount = false
    private var payDialog: DialogPlus? = null
    private var queryParams: SellPayQueryParams? = null
    /**
     * Fee shown and sent as total_service_amount; it is reset and recomputed by countSaleFee on
     * every amount change, so a value set through the modify-fee dialog lasts only until the
     * amount is edited again.
     */
    private var saleFeeAmount = 0.0
    private var shopId: String? = null
    private var timer: Disposable? = null

    private val presenter by lazy { CustomerLogPayPresenter(this) }

    private val accountAdapter by lazy {
        AccountSelectDialogAdapter(accountList)
    }

    private val accountList = ArrayList<Account>()
    /**
     * Counts unpaid poll results, starting at 1, and is passed with each poll;
     * returnSellPayQueryResult stops polling once it passes 100.
     */
    private var realTime: Int = 1

    /**
     * Both flags are read once when the activity is created; any value other than "1" counts as
     * off.
     */
    private val isOpenSaleFee = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java).is_show_sell_fee()
    private val isOpenFeeChange = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java).is_fee_can_change()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_log_pay)
        initView()
        getAccountList()
        presenter.getCustomerOwedAmount(customerId, SpUtils.getString("sp_shop_id"))
    }

    private fun initView() {
        setToolbarTitle("客户收款")
        // Must run before the owed-amount and pay callbacks, which branch on whether checkList is
        // empty.
        checkList = intent.getSerializableExtra("checkList") as ArrayList<CustomerDoc>?
        customerId = intent.getStringExtra("customerId")
        tv_customer_name.text = intent.getStringExtra("customerName")
        shopId = SpUtils.getString("sp_shop_id")
        this.tv_shop_name.text = SpUtils.getString("sp_shop_name")

        //普通优惠抹零操作
        btn_discount.setOnClickListener {
            KeyBoardHelperDiscountLog()
                    .createDialog(this)
                    .setOnClickListener_2(object : KeyBoardHelperDiscountLog.OnClickListener {
                        override fun onConfirm(discount: String) {
                            discountAmount = discount
                            // Payable amount is receivable minus discount, e.g. receivable "100"
                            // with discount "5" shows 95; amountReceivable is always the base, so
                            // a second discount replaces the first instead of adding to it.
                            tv_payable_amount.text = NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(amountReceivable), NumberUtils.toString(discountAmount)))
                            tv_amount_discount.text = String.format("已优惠: %s", discount)
                        }
                    })
                    .setGoodAttr(amountReceivable, discountAmount)
                    .show()
        }

        /*备注长度限制*/
        et_note.filters = arrayOf(InputFilter.LengthFilter(100), EmojiInputFilter())
        // With documents selected, a minus sign is also accepted, so negative amounts can be
        // typed; a plain receipt allows only digits and a dot.
        if (checkList?.isEmpty() == false) {
            et_amount.keyListener = DigitsKeyListener.getInstance("0123456789.-")
            // Prefills the amount with the receivable from the intent unless it is zero.
            if (NumberUtils.toDouble(intent.getStringExtra("amountReceivable")) != 0.0) {
                et_amount.setText(NumberUtils.toStringDecimal(intent.getStringExtra("amountReceivable")))
                et_amount.setSelection(et_amount.length())
            }
            et_amount.setSelection(et_amount.length())
        } else {
            et_amount.keyListener = DigitsKeyListener.getInstance("0123456789.")
        }

        // Replaces the filter array, so the decimal limit set here is the only input filter on the
        // amount field.
        et_amount.filters = arrayOf(FloorValueFilter().setDigits(2))
        et_amount.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                setShowOnlinePayView()
                countSaleFee()
            }
        })

        tv_pay_all.setOnClickListener {
            // Copies the shown payable amount, after any discount, into the amount field, which
            // then fires the watcher below.
            et_amount.setText(NumberUtils.toStringDecimal(tv_payable_amount.text))
            et_amount.setSelection(et_amount.length())
        }

        /*1=开启手续费*/
        rl_sale_fee.visibility = if (isOpenSaleFee) View.VISIBLE else View.GONE

        /*修改手续费*/
        img_modify_fee.setOnClickListener {
            // The dialog opens with the current computed fee; confirming overwrites saleFeeAmount
            // and redraws the fee and total labels by hand, in the same way countSaleFee does.
            val dialog = ModifyFeeDialog.newInstance(saleFeeAmount.toString())
            dialog.setOnClickListener(object : ModifyFeeDialog.OnClickListener {
                override fun onConfirm(fee: String) {
                    saleFeeAmount = NumberUtils.toDouble(fee)
                    val saleFeeText = "手续费：" + NumberUtils.toStringDecimal(saleFeeAmount) + "元"
                    tv_sale_fee_amount.text = saleFeeText
                    SpanUtil.setTextColorSpanAfter(tv_sale_fee_amount,
                            ContextCompat.getColor(this@CustomerLogPayActivity, R.color.color_ed),
                            "手续费：")
                    val acountAmountShow = "合计金额：%s元"
                    // Total is fee plus entered amount, e.g. fee 0.6 and amount 100 shows 100.6.
                    tv_sub_total.text = acountAmountShow.format(NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toString(saleFeeAmount), NumberUtils.toString(et_amount.text))))
                    SpanUtil.setTextColorSpanAfter(tv_sub_total,
                            ContextCompat.getColor(this@CustomerLogPayActivity, R.color.color_ed),
                            "合计金额：")
                }
            })
            dialog.show(supportFragmentManager, "fee")
        }

        rcy_account.layoutManager = GridLayoutManager(this, 3)
        rcy_account.adapter = accountAdapter
        accountAdapter.isSelect = true
        accountAdapter.isLog = true
        rcy_account.isNestedScrollingEnabled = false
        accountAdapter.setOnItemClickListener { adapter, _, position ->
            val account = adapter.getItem(position) as Account
            // The appended "more" entry opens the multi-account keyboard instead of selecting one
            // account.
            if ("more" == account.accountTypeId) {
                showMultipleAccountList()
            } else {
                // Choosing one account leaves multi-account mode and unlocks the amount; prices
                // already stored on accountList entries stay, but buildBody ignores them while
                // isMultipleAccount is false.
                et_amount.isEnabled = true
                isMultipleAccount = false
                // The fee edit icon shows only when both the fee and fee-change settings are on.
                img_modify_fee.visibility = if (isOpenSaleFee && isOpenFeeChange) View.VISIBLE else View.GONE
                // Only fee, accountId, name and accountTypeId are copied from the tapped item.
                // Other fields of the list entry, such as price, are not carried into the
                // selected account.
                this@CustomerLogPayActivity.account = Account().apply {
                    fee = account.fee
                    accountId = account.accountId
                    name = account.name
                    accountTypeId = account.accountTypeId
                }
                countSaleFee()
            }
            // Highlights the tapped position, including the "more" entry.
            accountAdapter.initPosition = position
            accountAdapter.notifyDataSetChanged()
        }

        tv_date.text = SpUtils.getString("sp_tdate")
        /*扫码收款*/
        rl_scan_pay.setOnClickListener {
            if ("1" == SpUtils.getString("sp_open_online_pay")) {
                // The scan-pay path passes true, so checkData skips the account check and the flag
                // travels through getOpenFileState into buildBody and returnCustomerReceipts.
                if (checkData(true)) {
                    presenter.getOpenFileState(true)
                }
            } else {
                // With online pay not enabled, this opens the application page instead of paying.
                ScanPayApplyActivity.start(this, R.style.AppTheme, Constant.ONLINE_PAY_APPLY_INTRODUCE_URL, HttpUtils.getHeadParams(), "扫码收银")

            }
        }

        btn_pay.setOnClickListener {
            // Ignores a second tap that arrives too soon, so the receipt is not submitted twice.
            if (ClickUtils.isFastDoubleClick(R.id.btn_pay)) return@setOnClickListener
            if (checkData(false)) {
                presenter.getOpenFileState(false)
            }
        }
        // The prefilled amount was set before the watcher was attached, so fee, total and scan-pay
        // visibility are computed once here by hand.
        countSaleFee()
        setShowOnlinePayView()
    }

    private fun setShowOnlinePayView() {
        // Scan pay is offered only for non-negative amounts; a negative amount, possible only with
        // documents selected, hides it.
        if (NumberUtils.toDouble(this@CustomerLogPayActivity.et_amount.text) >= 0) {
            rl_scan_pay.visibility = View.VISIBLE
        } else {
            rl_scan_pay.visibility = View.GONE
        }
    }

    private fun getAccountList() {
        presenter.getAccountList(shopId)
    }

    fun returnAccountListResult(accounts: ArrayList<Account>) {
        accountList.clear()
        accountList.addAll(accounts)
        // Adds the "more" sentinel last; because the list is cleared first, a repeated load never
        // holds two sentinels.
        accountList.add(Account("more", "多账户").apply {
            accountTypeId = "more"
        })
        accountAdapter.notifyDataSetChanged()
    }

    fun returnCustomerOwedAmount(customerOwed: CustomerOwed?) {
        // A shop-opening balance with no documents takes the payable amount from the server
        // result; every other case uses the amount passed in the intent and ignores customerOwed.
        if (intent.getBooleanExtra("isShopInitAmount", false) && checkList.isNullOrEmpty()) {
            amountReceivable = customerOwed?.amount_receivable
            tv_payable_amount.text = NumberUtils.toStringDecimal(amountReceivable)
        } else {
            amountReceivable = intent.getStringExtra("amountReceivable")
            tv_payable_amount.text = NumberUtils.toStringDecimal(amountReceivable)
        }
    }

    private fun showMultipleAccountList() {
        KeyBoardMultipleAccountForCustomerLogPay()
                .createDialog(this, accountList)
                .setOnClickListener_2(object : KeyBoardMultipleAccountForCustomerLogPay.OnClickListener {
                    override fun onConfirm(accounts: ArrayList<Account>) {
                        // Copies price and service amount onto the accountList entry with the same
                        // accountId; entries without a match keep whatever values they already
                        // had.
                        for (account in accountList) {
                            accounts.forEach { a ->
                                if (account.accountId == a.accountId) {
                                    account.price = a.price
                                    account.service_amount = a.service_amount
                                }
                            }

                        }
                        isMultipleAccount = true
                        if (isOpenSaleFee) {
                            img_modify_fee.visibility = View.GONE
                        }
                        // Clears the single account and locks the amount field, which is then set
                        // by count() from the per-account prices.
                        account = null
                        et_amount.isEnabled = false
                        // isMultipleAccount is already true here, so the text change fired by
                        // count() runs countSaleFee in multi-account mode.
                        count()
                        countSaleFee()
                    }
                }).show()
    }

    private fun countSaleFee() {
        saleFeeAmount = 0.0
        if (isOpenSaleFee) {
            // A negative amount leaves the fee at 0; the labels below are still redrawn.
            if (NumberUtils.toDouble(et_amount.text) >= 0) {
                // In multi-account mode the fee is the sum of the stored service amounts, e.g. 1.2
                // and 0.8 give 2.0; otherwise GoodUtil computes it from the amount and the
                // selected account's fee.
                saleFeeAmount = if (isMultipleAccount) {
                    var totalfee = 0.0
                    for (account in accountList) {
                        totalfee += NumberUtils.toDouble(account.service_amount)
                    }
                    totalfee
                } else {
                    var saleFee = 0.0
                    val acountAmount = NumberUtils.toString(et_amount.text)
                    saleFee = GoodUtil.getSaleAccountFee(acountAmount, NumberUtils.toString(account?.fee))
                    saleFee
                }
            }
            // Labels are updated only when the fee setting is on; with it off the fee stays 0 and
            // is sent as such.
            val saleFeeText = "手续费：" + NumberUtils.toStringDecimal(saleFeeAmount) + "元"
            tv_sale_fee_amount.text = saleFeeText
            SpanUtil.setTextColorSpanAfter(tv_sale_fee_amount,
                    ContextCompat.getColor(this@CustomerLogPayActivity, R.color.color_ed),
                    "手续费：")
            val acountAmountShow = "合计金额：%s元"
            tv_sub_total.text = acountAmountShow.format(NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toString(saleFeeAmount), NumberUtils.toString(et_amount.text))))
            SpanUtil.setTextColorSpanAfter(tv_sub_total,
                    ContextCompat.getColor(this@CustomerLogPayActivity, R.color.color_ed),
                    "合计金额：")
        }
    }

    private fun count() {
        var totalAmount = 0.0
        for (account in accountList) {
            // Sums the prices of all accounts, e.g. 30 and 20 put 50 in the amount field.
            totalAmount += NumberUtils.toDouble(account.price)
        }
        et_amount.setText(NumberUtils.toStringDecimal(totalAmount))
    }

    private fun checkData(isOnlineOrder: Boolean): Boolean {
        if (shopId.isNullOrEmpty()) {
            ToastUtils.show("请输入门店")
            return false
        }

        // A plain receipt needs amount plus discount above zero, e.g. amount 0 with discount 0 is
        // refused but amount 0 with discount 5 passes; with documents selected any amount, even
        // negative, is accepted.
        if (checkList.isNullOrEmpty()) {
            if (NumberUtils.add(NumberUtils.toDouble(et_amount.text), NumberUtils.toDouble(discountAmount)) <= 0) {
                ToastUtils.show("请输入收款金额")
                return false
            }
        }

        // A settlement account is required only for an offline, single-account receipt.
        if (account?.accountId.isNullOrEmpty() && !isMultipleAccount && !isOnlineOrder) {
            ToastUtils.show("请选择结算账户")
            return false
        }
        return true
    }

    /**
     * Builds the receipt body from the current screen state; the date comes from the
     * getOpenFileState result, not from tv_date.
     */
    private fun buildBody(date: String, isOnlineOrder: Boolean): CustomerReceiptsBody {
        val body = CustomerReceiptsBody()
        body.custom_id = customerId
        body.tdate = date
        body.note = et_note.text.toString()
        body.shop_id = shopId
        body.receipt_user_id = SpUtils.getString("sp_user_id")
        body.set_online_order(if (isOnlineOrder) "1" else "0")
        val orders = ArrayList<MultiDebitNote>()
        checkList?.forEach {
            val order = MultiDebitNote()
            order.id = it.id
            // Each document is paid with its full owed amount, whatever amount was entered.
            order.pay_amount = it.owed_amount
            orders.add(order)
        }
        // receipt_type is "1" when documents are attached and "2" for a plain receipt.
        if (orders.isNotEmpty()) {
            body.receipt_type = "1"
            body.orders = orders
        } else {
            body.receipt_type = "2"
        }
        val accounts = ArrayList<MultiAccount>()
        /*多账户收款*/
        this@CustomerLogPayActivity.accountList.forEach {
            // Collects every account that has a price; these are used only in multi-account mode.
            if (!it.price.isNullOrEmpty()) {
                val multiAccount = MultiAccount()
                multiAccount.account_id = it.accountId
                multiAccount.price = NumberUtils.toStringDecimal(it.price)
                multiAccount.service_amount = NumberUtils.toStringDecimal(it.service_amount)
                accounts.add(multiAccount)
            }
        }
        // In multi-account mode the body amount is the sum of the collected prices; otherwise a
        // single entry for the selected account with the entered amount and fee replaces the list.
        if (accounts.isNotEmpty() and isMultipleAccount) {
            body.choose = accounts
            var totalAmount = 0.0
            accounts.forEach {
                totalAmount += NumberUtils.toDouble(it.price)
            }
            body.amount = NumberUtils.toStringDecimal(totalAmount)
        } else {
            val multiAccount = MultiAccount()
            multiAccount.account_id = account?.accountId
            multiAccount.price = NumberUtils.toStringDecimal(et_amount.text.toString())
            multiAccount.service_amount = NumberUtils.toStringDecimal(saleFeeAmount)
            accounts.clear()
            accounts.add(multiAccount)
            body.choose = accounts
            body.amount = NumberUtils.toStringDecimal(et_amount.text)
        }

        body.discount_amount = NumberUtils.toStringDecimal(discountAmount)
        body.total_service_amount = NumberUtils.toStringDecimal(saleFeeAmount)
        return body
    }

    fun returnOpenFileState(date: String, isOnlineOrder: Boolean) {
        presenter.customerReceipts(buildBody(date, isOnlineOrder))
    }

    fun returnCustomerReceipts(receiptId: String?, amount: String?, isOnlineOrder: Boolean) {
        // A non-zero receipt on an account of type "7" or "8" with online pay on goes on to
        // receiptPay instead of closing the screen.
        if (NumberUtils.toDouble(et_amount) != 0.0 && SystemSettingsUtils.isOnlinePay() &&
                ((account?.accountTypeId == "7" || account?.accountTypeId == "8"))) {
            val params = SellPayParams()
            params.receipt_id = receiptId
            // Type "7" maps to pay type "3" and type "8" maps to "10".
            params.pay_type = if (account?.accountTypeId == "7") "3" else "10"
            presenter.receiptPay(params, amount)
        } else {
            if (isOnlineOrder) {
                // For the scan-pay path, opens the scan screen with the new receipt before this
                // screen closes.
                ScanPayActivity.start(this, receiptId, amount, 4)
            }
            EventBus.getDefault().post(CustomerChange())
            finish()
        }
    }

    companion object {
        fun start(context: Context, customerId: String?, customerName: String?, isShopInitAmount: Boolean?, amountReceivable: String?, checkList: ArrayList<CustomerDoc>?) {
            val intent = Intent(context, CustomerLogPayActivity::class.java)
            intent.putExtra("customerId", customerId)
            intent.putExtra("customerName", customerName)
            intent.putExtra("isShopInitAmount", isShopInitAmount)
            intent.putExtra("amountReceivable", amountReceivable)
            intent.putExtra("checkList", checkList as Serializable?)
            context.startActivity(intent)
        }
    }

    fun showPayDialog(codeUrl: String, payId: String?, receiptId: String?, totalAmount: String?) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_pay_wx_dialog, null)
        val mTvShopName = view.findViewById<TextView>(R.id.tv_shop_name)
        val mTvTotalAmount = view.findViewById<TextView>(R.id.tv_total_amount)
        val mImgCodeRes = view.findViewById<ImageView>(R.id.img_code_res)
        val mTvTitle = view.findViewById<TextView>(R.id.tv_title)
        val mTvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        // The header shows the company name from shared preferences.
        val tvTitleShop = String.format("向商家%s支付", SpUtils.getString("sp_company_name"))
        SpanUtil.setOneTextColorAndSize(this, mTvShopName, tvTitleShop, "家", "支", R.style.tvStyleFive, R.style.tvStyleSix)
        SpanUtil.setTextSizeSpan(this, mTvTotalAmount, "¥" + NumberUtils.toStringDecimal(totalAmount), "¥", 20F)
        // 生成二维码
        val bitmapLog = QRCodeUtil.createQRCodeBitmap(codeUrl, 500, 500, "UTF-8", "H", "1", Color.BLACK, Color.WHITE)
        // If the QR bitmap could not be made, the image view is left empty.
        if (bitmapLog != null) {
            mImgCodeRes.setImageBitmap(bitmapLog)
        }
        // The scan-app prompt depends only on whether the selected account type is "7".
        mTvTitle.text = "请使用${if ("7" == account?.accountTypeId) "微信" else "支付宝"}扫一扫支付"
        mTvCancel.text = "取消"
        mTvCancel.setTextColor(ContextCompat.getColor(this, R.color.color_2f))
        mTvCancel.setBackgroundResource(R.drawable.shape_rec_e5_r4)
        payDialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(resources.getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener { dialog, view ->
                    kotlin.run {
                        when (view.id) {
                            R.id.tv_cancel -> {
                                showInvalidDialog(receiptId)
                            }
                        }
                    }
                }
                .create()
        payDialog?.show()
        queryParams = SellPayQueryParams()
        queryParams?.pay_id = payId
        queryParams?.receipt_id = receiptId
        // Polls at once and then every second, at most 200 times; the subscription is kept so a
        // final result can stop it.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(200).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        presenter.sellPayQuery(queryParams, realTime)
                    }
                })
    }

    fun returnSellPayQueryResult(payStatus: String?) {
        // Status "1" ends polling, closes the dialog, posts CustomerChange and finishes; any other
        // status raises realTime and gives up the same way after 100 unpaid results.
        if ("1" == payStatus) {
            this@CustomerLogPayActivity.timer?.dispose()
            this@CustomerLogPayActivity.payDialog?.dismiss()
            EventBus.getDefault().post(CustomerChange())
            finish()
        } else {
            realTime++
            if (realTime > 100) {
                this@CustomerLogPayActivity.timer?.dispose()
                this@CustomerLogPayActivity.payDialog?.dismiss()
                EventBus.getDefault().post(CustomerChange())
                finish()
            }
        }
    }

    private fun showInvalidDialog(receiptId: String?) {
        MaterialDialog.Builder(this)
                .title("提醒")
                .content("是否作废该收款单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // Confirming sends a void request for the receipt shown in the pay dialog.
                        presenter.requestInvalid(receiptId)
                    }
                })
                .show()
    }
}
