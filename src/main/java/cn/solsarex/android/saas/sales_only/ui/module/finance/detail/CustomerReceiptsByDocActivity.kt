/*
 * Records a customer receipt that is written off against specific outstanding documents,
 * optionally collected by a WeChat or Alipay QR code. onCreate turns the passed document list into
 * full-amount write-off entries and fills the form. Confirming runs checkData, then optionally the
 * multi-account helper, then getOpenFileState, which fetches the business date before
 * requestReceipts submits. A WeChat or Alipay account continues through receiptPay, showPayDialog
 * and a one-second sellPayQuery poll until paid or timed out. The store, account,
 * multiAccountList, timer, queryParams and realTime fields carry state between these steps, and
 * onDestroy disposes the timer.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.AccountsType
import cn.solsarex.android.saas.sales_only.entity.CustomAccountData
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsResultEntity
import cn.solsarex.android.saas.sales_only.entity.ListBean
import cn.solsarex.android.saas.sales_only.entity.MultiAccount
import cn.solsarex.android.saas.sales_only.entity.MultiDebitNote
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayParams
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListMultipleActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import cn.solsarex.android.saas.sales_only.util.MultiAccountHelper
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 客户收款(按单核销)
 */
class CustomerReceiptsByDocActivity : ToolbarActivity() {

    companion object {
        /**
         * Puts the given account data under the "customerAccountData" extra and starts this screen
         * from the caller's context.
         */
        fun start(context: Context, customerAccountData: CustomAccountData) {
            val intent = Intent(context, CustomerReceiptsByDocActivity::class.java)
            intent.putExtra("customerAccountData", customerAccountData)
            context.startActivity(intent)
        }
    }

    /**
     * Selected shop and account; both start null until set from saved preferences or
     * onActivityResult, and checkData reads them to decide whether a receipt can be submitted.
     */
    var customer: Customer? = null
    var checkList: ListBean? = null
    var store: Shop? = null
    var account: Account? = null
    /**
     * Handle of the one-second polling subscription started in showPayDialog; disposed when
     * payment is confirmed, the poll limit is reached, or the activity is destroyed.
     */
    private var timer: Disposable? = null
    private var queryParams: SellPayQueryParams? = null
    private var payDialog: DialogPlus? = null
    /**
     * Poll response counter sent as `times` in each payment query; it starts at 1 and grows by one
     * on each unpaid answer until it passes 100.
     */
    private var realTime = 1

    /**
     * Default accounts type shown on screen; replaced when a REQUEST_CODE_ACCOUNTS_TYPE_LIST
     * result arrives.
     */
    var accountsType = AccountsType("6", "销售收入")

    /**
     * A var because the multi-account helper callback replaces the whole list; requestReceipts
     * sends it as the receipt's account split.
     */
    private var multiAccountList = mutableListOf<MultiAccount>()
    /**
     * One write-off entry per checked document, built once in onCreate and sent unchanged as the
     * receipt's orders.
     */
    private val multiDebitNoteList = mutableListOf<MultiDebitNote>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_receipts)
        setToolbarTitle("客户收款")

        // Requires a checkList with a non-null inner list; each checked document is paid in full,
        // so its owed_amount becomes the entry's pay_amount.
        customer = intent.getSerializableExtra("customer") as Customer?
        checkList = intent.getSerializableExtra("checkList") as ListBean?
        checkList!!
                .checkList!!
                .forEach {
                    val multiDebitNote = MultiDebitNote()
                    multiDebitNote.id = it.id
                    multiDebitNote.pay_amount = it.owed_amount
                    multiDebitNoteList.add(multiDebitNote)
                }

        // The store is preset only when a saved shop id is non-blank and not "0"; otherwise it
        // stays null and checkData blocks submission until a shop is picked.
        val shopId = SpUtils.getString("sp_shop_id")
        val shopName = SpUtils.getString("sp_shop_name")
        if (StringUtils.isNotBlank(shopId) && shopId != "0") {
            store = Shop(shopId, shopName)
            val tv_store = findViewById<TextView>(R.id.tv_store)
            tv_store.text = shopName
        }
        val tvCustomerName = findViewById<TextView>(R.id.tv_customer_name)
        tvCustomerName.text = customer?.name
        val tvAccountsType = findViewById<TextView>(R.id.tv_accounts_type)
        tvAccountsType.text = accountsType.name
        val tvAmountReceivable = findViewById<TextView>(R.id.tv_amount_receivable)
        // The receivable total is shown formatted; confirm later reads this same text back and
        // passes it to the multi-account helper.
        tvAmountReceivable.text = NumberUtils.toStringDecimal(intent.getStringExtra("amount_receivable"))
        val etAmountReceived = findViewById<EditText>(R.id.et_amount_received)
        // Restricts typing to digits, dot and minus, while the shared FloorValueFilter array below
        // limits both amount fields to two decimal places.
        etAmountReceived.keyListener = DigitsKeyListener.getInstance("0123456789.-")

        val filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        etAmountReceived.filters = filters
        val etAmountDiscount = findViewById<EditText>(R.id.et_amount_discount)
        etAmountDiscount.filters = filters

        val tvDate = findViewById<TextView>(R.id.tv_date)
        // Shows the saved business date; getOpenFileState overwrites this preference with the
        // server's open date just before submitting, so the value sent may differ from the one
        // displayed.
        tvDate.text = SpUtils.getString("sp_tdate")

        findViewById<View>(R.id.vg_account).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The account list is opened for a shop id, so a store must be chosen first.
                if (store == null) {
                    ToastUtils.show("请先选择门店")
                } else {
                    val shopId = store?.shop_id ?: ""
                    AccountListMultipleActivity.start(this@CustomerReceiptsByDocActivity, shopId)
                }
            }
        })

        findViewById<View>(R.id.rl_scan_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With online pay switched on, the scan option submits as an online order;
                // otherwise it opens the apply page with the request header parameters.
                if (SpUtils.getString("sp_open_online_pay") == "1") {
                    confirm(isOnlineOrder = true)
                } else {
                    ScanPayApplyActivity.start(this@CustomerReceiptsByDocActivity,
                            R.style.AppTheme,
                            Constant.ONLINE_PAY_APPLY_INTRODUCE_URL,
                            HttpUtils.getHeadParams(),
                            "扫码收银"
                    )
                }
            }
        })

        val btnConfirm = findViewById<AppCompatButton>(R.id.btn_confirm)
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                confirm()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The shop branch accepts any result code as long as data is present, unlike the two
        // branches below, which also need RESULT_OK.
        if (requestCode == Constant.REQUEST_CODE_SHOP_LIST && data != null) {
            store = data.getSerializableExtra("shop") as Shop
            val tvStore = findViewById<TextView>(R.id.tv_store)
            tvStore.text = store?.name
        } else if (requestCode == Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST && resultCode == Activity.RESULT_OK && data != null) {
            accountsType = data.getSerializableExtra("accountsType") as AccountsType
            val tvAccountsType = findViewById<TextView>(R.id.tv_accounts_type)
            tvAccountsType.text = accountsType.name
        } else if (requestCode == Constant.REQUEST_CODE_ACCOUNT_LIST && resultCode == Activity.RESULT_OK && data != null) {
            account = data.getSerializableExtra("account") as Account
            val tvAccountName = findViewById<TextView>(R.id.tv_account_name)
            tvAccountName.text = account?.name
            // An accountId of "-1" stands for the multi-account choice, so the single amount row
            // is hidden and the amounts come from the helper dialog instead.
            if (account?.accountId == "-1") {
                findViewById<LinearLayout>(R.id.vg_amount).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.vg_amount).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sums each account's price parsed as a double; for prices "10.5" and "4.5" it returns 15.0.
     */
    private fun calcTotalAmount(checkList: ArrayList<Account>): Double {
        var totalAmount = 0.0
        checkList.forEach { totalAmount += NumberUtils.toDouble(it.price) }
        return totalAmount
    }

    fun confirm(isOnlineOrder: Boolean = false) {
        // Validation runs first; the multi-account dialog only appears for offline orders with the
        // "-1" account, so online orders skip it even when that account is selected.
        if (checkData(isOnlineOrder)) {
            if (account?.accountId == "-1" && !isOnlineOrder) {
                MultiAccountHelper().receipts(
                        this@CustomerReceiptsByDocActivity,
                        object : MultiAccountHelper.OnClickListener {
                            override fun onOkClick(list: MutableList<MultiAccount>) {
                                // The helper's chosen split replaces the list before submission
                                // continues with the same online flag.
                                multiAccountList = list
                                getOpenFileState(isOnlineOrder)
                            }
                        },
                        findViewById<TextView>(R.id.tv_amount_receivable).text.toString(),
                        findViewById<EditText>(R.id.et_amount_discount).text.toString(),
                        true
                )
            } else {
                // Clearing here makes requestReceipts build a single entry from the selected
                // account and the received amount.
                multiAccountList.clear()
                getOpenFileState(isOnlineOrder)
            }

        }
    }

    private fun getOpenFileState(isOnlineOrder: Boolean) {
        // Fetches the work setting first so the receipt carries the server's current open date.
        OpenFileService.checkWork()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    override fun onSucceed(data: WorkSetting?) {
                        val openDate = data?.open_date
                        // Without an open date nothing is submitted and no message is shown by
                        // this code.
                        if (openDate != null) {
                            SpUtils.put("sp_tdate", openDate)
                            requestReceipts(openDate, isOnlineOrder)
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    /**
     * 客户收款
     */
    private fun requestReceipts(tdate: String, isOnlineOrder: Boolean) {
        val body = CustomerReceiptsBody()
        body.custom_id = customer?.custom_id
        body.tdate = tdate
        body.note = findViewById<EditText>(R.id.et_note).text.toString()
        body.shop_id = store?.shop_id
        // Receipt type is always "1" on this screen, and the receipt user comes from the saved
        // user id.
        body.receipt_type = "1"
        body.receipt_user_id = SpUtils.getString("sp_user_id")
        body.is_online_order = if (isOnlineOrder) "1" else "0"
        body.orders = multiDebitNoteList
        // multiAccountList is only non-empty when the multi-account helper has filled it.
        // Otherwise one entry is built from the selected account and the received-amount field.
        // This also fills the list, which confirm clears again before a single-account submit.
        if (multiAccountList.isNotEmpty()) {
            //多账户
            body.choose = multiAccountList
            // The total sent is the helper's sum of all split amounts, formatted to two decimals.
            body.amount = NumberUtils.toString(MultiAccountHelper().calcMultipleAccountAmount(multiAccountList), 2)
        } else {
            val multiAccount = MultiAccount()
            multiAccount.account_id = account?.accountId
            multiAccount.price = findViewById<EditText>(R.id.et_amount_received).text.toString()
            multiAccountList.clear()
            multiAccountList.add(multiAccount)
            body.choose = multiAccountList
            // In the single-account case the total is the received-amount text run through the
            // same helper sum and two-decimal formatting.
            body.amount = NumberUtils.toString(MultiAccountHelper().calcMultipleAccountAmount(multiAccountList), 2)
        }
        // The discount is sent as raw field text, without the two-decimal formatting applied to
        // amount.
        body.discount_amount = findViewById<EditText>(R.id.et_amount_discount).text.toString()

        FinanceService.newCustomerReceipts(body)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerReceiptsResultEntity>() {
                    override fun onSucceed(data: CustomerReceiptsResultEntity?) {
                        val amount = NumberUtils.toDouble(findViewById<EditText>(R.id.et_amount_received))
                        // A QR payment is started only when the received amount is nonzero, online
                        // pay is enabled in system settings, and the account type id is "7" or
                        // "8".
                        if (amount != 0.0 && SystemSettingsUtils.isOnlinePay() && (account?.accountTypeId == "7" || account?.accountTypeId == "8")) {
                            //微信/支付宝收款
                            val sellPayParams = SellPayParams()
                            sellPayParams.receipt_id = data?.receipt_id
                            // Type "7" maps to pay_type "3" and "8" to "10"; showPayDialog uses
                            // the same "7" test to choose the WeChat or Alipay tip.
                            sellPayParams.pay_type = if (account?.accountTypeId == "7") "3" else "10"
                            receiptPay(sellPayParams, data?.amount_received)
                        } else {
                            if (isOnlineOrder) {
                                // Online orders go on to the scan-pay screen with the new receipt
                                // id, its received amount and the value 4.
                                ScanPayActivity.start(this@CustomerReceiptsByDocActivity, data?.receipt_id, data?.amount_received, 4)
                            }
                            // Listeners are told the customer data changed before this screen
                            // closes.
                            EventBus.getDefault().post(CustomerChange())
                            finish()
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    /**
     * 客户收款发起支付
     */
    private fun receiptPay(sellPayParams: SellPayParams, totalAmount: String?) {
        // The receipt already exists on the server at this point; this call only requests a
        // payment code for it.
        FinanceService.receiptPay(sellPayParams)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayEntity>() {
                    override fun onSucceed(data: SellPayEntity?) {
                        val codeUrl = data?.pay_data?.code_url
                        // The QR dialog and polling start only when a code URL comes back;
                        // otherwise the screen stays open with no further action.
                        if (codeUrl != null) {
                            showPayDialog(codeUrl, data?.pay_id, sellPayParams.receipt_id, totalAmount)
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    /**
     * 显示支付二维码dialog
     * @param codeUrl 二维码链接
     * @param payId 支付id
     * @param receiptId 收款id
     * @param totalAmount 收款金额
     */
    private fun showPayDialog(codeUrl: String, payId: String?, receiptId: String?, totalAmount: String?) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_pay_wx_dialog, null)
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvAmount = contentView.findViewById<TextView>(R.id.tv_amount)
        val ivOrCode = contentView.findViewById<ImageView>(R.id.iv_or_code)
        val tvTip = contentView.findViewById<TextView>(R.id.tv_tip)
        val btnCancel = contentView.findViewById<TextView>(R.id.btn_cancel)

        val title = String.format("向商家%s支付", SpUtils.getString("sp_company_name"))
        SpanUtil.setOneTextColorAndSize(this@CustomerReceiptsByDocActivity,
                tvTitle, title, "家", "支", R.style.tvStyleFive, R.style.tvStyleSix)
        SpanUtil.setTextSizeSpan(this@CustomerReceiptsByDocActivity,
                tvAmount, "¥" + NumberUtils.toStringDecimal(totalAmount), "¥", 20f)
        // Encodes the code URL as a 500 by 500 black-on-white QR bitmap; if it returns null, the
        // image view is left empty.
        var qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(codeUrl, 500, 500, "UTF-8", "H", "1", Color.BLACK, Color.WHITE)
        if (null != qrCodeBitmap) {
            ivOrCode.setImageBitmap(qrCodeBitmap)
        }
        tvTip.text = "请使用" + (if (account?.accountTypeId == "7") "微信" else "支付宝") + "扫一扫支付"
        btnCancel.text = "取消"
        btnCancel.setTextColor(ContextCompat.getColor(this@CustomerReceiptsByDocActivity, R.color.color_2f))
        btnCancel.setBackgroundResource(R.drawable.shape_rec_e5_r4)

        // The dialog cannot be dismissed by the user; its cancel button leads only to the void
        // prompt.
        payDialog = DialogPlus.newDialog(this@CustomerReceiptsByDocActivity)
                .setContentHolder(ViewHolder(contentView))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(resources.getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener(object : OnClickListener {
                    override fun onClick(dialog: DialogPlus?, view: View?) {
                        when (view?.id) {
                        //取消
                            R.id.btn_cancel -> showInvalidDialog(receiptId)
                        }
                    }
                })
                .create()
        payDialog?.show()

        //轮询第三方支付收款状态
        queryParams = SellPayQueryParams()
        queryParams?.pay_id = payId
        queryParams?.receipt_id = receiptId
        // Ticks immediately and then every second, at most 200 times, on the main thread; each
        // tick sends a query whether or not the previous one has answered.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        sellPayQuery()
                    }
                })
    }

    /**
     * 第三方支付(微信，支付宝)收款状态轮询
     */
    private fun sellPayQuery() {
        // Each request reports how many unpaid answers came before it, starting from 1.
        queryParams?.times = realTime
        FinanceService.receiptPayQuery(queryParams)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayQueryEntity>() {
                    override fun onSucceed(data: SellPayQueryEntity?) {
                        if (data != null) {
                            // A pay_status of "1" means paid; polling stops, the dialog closes and
                            // the change event fires.
                            if (data.pay_status == "1") {
                                timer?.dispose()
                                payDialog?.dismiss()
                                EventBus.getDefault().post(CustomerChange())
                                finish()
                            } else {
                                // After 100 unpaid answers realTime reaches 101 and the same
                                // close-and-notify path runs as for a paid result, so about 100
                                // seconds pass if each answer returns within its tick.
                                realTime++
                                if (realTime > 100) {
                                    timer?.dispose()
                                    payDialog?.dismiss()
                                    EventBus.getDefault().post(CustomerChange())
                                    finish()
                                }
                            }
                        }
                    }
                })
    }

    /**
     * 显示作废已收收款单 dialog
     */
    private fun showInvalidDialog(receiptId: String?) {
        // Voiding asks for confirmation first; dismissing with the negative button leaves the QR
        // dialog and polling running.
        MaterialDialog.Builder(this@CustomerReceiptsByDocActivity)
                .title("提醒")
                .content("是否作废该收款单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        requestInvalid(receiptId)
                    }
                })
                .show()
    }

    /**
     * 撤销已收收款单
     */
    private fun requestInvalid(receiptId: String?) {
        // Revokes the receipt created by requestReceipts, using the id carried through from
        // showPayDialog.
        CustomerService.revoke(receiptId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        // This screen closes and the receipt's detail screen opens; onDestroy then
                        // stops the polling timer.
                        finish()
                        CustomerReceiptsDetailActivity.start(this@CustomerReceiptsByDocActivity, receiptId)
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    /**
     * 校验数据
     */
    fun checkData(isOnlineOrder: Boolean): Boolean {
        // Checks run in order (store, then amount, then account), so only the first failing
        // check's message is shown.
        if (store == null) {
            ToastUtils.show("请输入门店")
            return false
        }
        val amountReceived = findViewById<EditText>(R.id.et_amount_received)
        if (StringUtils.isBlank(amountReceived.text.toString())) {
            // A blank amount passes when the multi-account choice is selected for an offline
            // order. It also passes when no account is chosen at all, but then the account check
            // below rejects it unless this is an online order.
            if (account?.accountId != "-1" || isOnlineOrder) {
                ToastUtils.show("请输入收款金额")
                return false
            }
        }
        if (account == null && !isOnlineOrder) {
            ToastUtils.show("请选择结算账户")
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running payment poll so queries do not continue after the screen closes,
        // whether it closed after payment, timeout or void.
        timer?.dispose()
    }
}
