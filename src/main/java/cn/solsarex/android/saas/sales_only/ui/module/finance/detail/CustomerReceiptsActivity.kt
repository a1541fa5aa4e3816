/*
 * Records a receipt from a customer for a chosen store and settlement account, and can also
 * collect that receipt by QR code. onCreate fills the form from the intent extras and saved
 * preferences. confirm checks the form, can split the amount over several accounts, fetches the
 * current open business date and then posts the receipt. For QR collection, receiptPay gets a code
 * URL, showPayDialog draws it and starts a one-second timer, and each tick calls sellPayQuery. The
 * fields queryParams, realTime, timer and payDialog hold that polling state, and the cancel button
 * in the dialog can void the receipt instead.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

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
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerOwed
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsResultEntity
import cn.solsarex.android.saas.sales_only.entity.MultiAccount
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
import cn.solsarex.android.saas.sales_only.util.MultiAccountUtils
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_customer_receipts.*

import java.util.concurrent.TimeUnit

class CustomerReceiptsActivity : ToolbarActivity() {
    /**
     * Built by showPayDialog and read again on every poll, so it always targets the most recent
     * pay_id and receipt_id.
     */
    private var queryParams: SellPayQueryParams? = null
    /**
     * Poll counter sent as times. It starts at 1 and grows only on unpaid answers. Once it passes
     * 100, polling stops and the screen closes. It is never reset, so a second dialog on the same
     * screen continues from the old count.
     */
    private var realTime = 1
    /**
     * Interval subscription that drives polling. It is disposed when payment succeeds, when the
     * count passes 100, and in onDestroy.
     */
    private var timer: Disposable? = null
    private var payDialog: DialogPlus? = null
    /**
     * Set only by the three-argument start. It is shown only when the customer's
     * is_shop_init_amount is not "1".
     */
    var totalAmountOwed: String? = null
    var customer: Customer? = null
    /**
     * Initial accounts type. It changes only through the REQUEST_CODE_ACCOUNTS_TYPE_LIST result,
     * and in this file it is only displayed.
     */
    var accountsType: AccountsType = AccountsType("6", "销售收入")
    /**
     * Stays null until an account is picked. accountId "-1" means split mode: confirm then opens
     * the MultiAccountUtils dialog, and the single amount row is hidden.
     */
    var account: Account? = null
    /**
     * Null means no store chosen. checkData rejects that case, and requestCustomerOwed returns
     * without a request.
     */
    var store: Shop? = null
    /**
     * Receipt lines sent as body.choose. The split dialog replaces this list, and requestReceipts
     * rebuilds it when it has at most one entry.
     */
    private var multiAccountList = mutableListOf<MultiAccount>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_receipts)
        setToolbarTitle("客户收款")
        // May be null because both start overloads accept a null customer; custom_id is then sent
        // as null.
        customer = intent.getSerializableExtra("customer") as Customer?
        totalAmountOwed = intent.getStringExtra("totalAmountOwed")

        //用户选了门店
        val shop_id= SpUtils.getString("sp_shop_id")
        val shop_name= SpUtils.getString("sp_shop_name")
        // A saved store counts only when its id is non-blank and not "0"; otherwise the user must
        // pick one.
        if (StringUtils.isNotBlank(shop_id)&&"0"!=shop_id){
            store = Shop(shop_id,shop_name )
            tv_store.text = shop_name
        }

        tv_customer_name.text = customer?.name
        tv_accounts_type.text = accountsType.name
        // The flagged path fetches the owed amount per store. With no store saved, the receivable
        // label stays empty until a store result arrives.
        if (customer?.is_shop_init_amount == "1") {
            requestCustomerOwed()
        } else {
            // Under the two-argument start this extra is null and is formatted as is.
            tv_amount_receivable.text = NumberUtils.toStringDecimal(totalAmountOwed)
        }

        // 输入框金额向下取整
        val filters: Array<InputFilter> = arrayOf(FloorValueFilter().setDigits(2))
        // Both fields share one filter array, which keeps at most two decimals by flooring.
        et_amount_received.filters = filters
        et_amount_discount.filters = filters

        // This label is set only here. getOpenFileState later overwrites the preference before
        // each submit but does not refresh the label.
        tv_date.text = SpUtils.getString("sp_tdate")

        // 结算账户
        vg_account.setOnClickListener {
            // The account list is loaded per store id, so a store must be chosen first.
            if (store == null) {
                ToastUtils.show("请先选择门店")
                return@setOnClickListener
            }
            val shopId = store?.shop_id ?: ""
            AccountListMultipleActivity.start(this, shopId)
        }
        rl_scan_pay.setOnClickListener {
            // When online pay is enabled, the receipt is submitted as an online order; otherwise
            // the apply page opens instead.
            if (SpUtils.getString("sp_open_online_pay") == "1") {
                confirm(true)
            } else {
                ScanPayApplyActivity.start(this, R.style.AppTheme, Constant.ONLINE_PAY_APPLY_INTRODUCE_URL, HttpUtils.getHeadParams(), "扫码收银")
            }
        }

        // 收款
        btn_confirm.setOnClickListener { confirm() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_CODE_SHOP_LIST -> {
                if (data != null) {
                    // This result checks only that data is non-null, not resultCode. A new store
                    // also re-requests the owed amount for that store.
                    store = data.getSerializableExtra("shop") as Shop
                    tv_store.text = store?.name
                    requestCustomerOwed()
                }
            }
            Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    accountsType = data.getSerializableExtra("accountsType") as AccountsType
                    tv_accounts_type.text = accountsType.name
                }
            }
            Constant.REQUEST_CODE_ACCOUNT_LIST -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    account = data.getSerializableExtra("account") as Account
                    tv_account_name.text = account?.name
                    // In split mode the amounts come from the split dialog, so the single amount
                    // row is hidden.
                    if (account?.accountId=="-1"){
                        vg_amount.visibility=View.GONE
                    }else{
                        vg_amount.visibility=View.VISIBLE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Only this overload supplies totalAmountOwed.
         */
        fun start(context: Context, customer: Customer?, totalAmountOwed: String) {
            val intent = Intent(context, CustomerReceiptsActivity::class.java)
            intent.putExtra("customer", customer)
            intent.putExtra("totalAmountOwed", totalAmountOwed)
            context.startActivity(intent)
        }

        fun start(context: Context, customer: Customer?) {
            val intent = Intent(context, CustomerReceiptsActivity::class.java)
            intent.putExtra("customer", customer)
            context.startActivity(intent)
        }
    }

    /**
     * 多账户
     */
    private fun calcTotalAmount(checkList: ArrayList<Account>): Double {
        var amount = 0.0
        for (item in checkList) {
            amount += NumberUtils.toDouble(item.price)
        }
        return amount
    }

    private fun requestCustomerOwed() {
        if (store == null) return
        val customId = customer?.custom_id ?: ""
        val shopId = store?.shop_id ?: ""
        // On success this replaces the receivable label with amount_receivable at two decimals.
        FinanceService.newGetCustomerOwedAmount(customId, shopId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerOwed>() {
                    override fun onSucceed(t: CustomerOwed?) {
                        if (t == null) throw NullPointerException()
                        tv_amount_receivable.text = NumberUtils.toString(t.amount_receivable, 2)
                    }
                })
    }

    fun confirm(isOnlineOrder: Boolean = false) {
        // Nothing is sent unless checkData passes.
        if (!checkData(isOnlineOrder)) return

        //多账户
        if (account?.accountId == "-1" && !isOnlineOrder) {
            MultiAccountUtils().receipts(this, object : MultiAccountUtils.OnClickListener {
                override fun onOkClick(list: List<MultiAccount>) {
                    multiAccountList=list.toMutableList()
                    getOpenFileState(false)
                }
            }, tv_amount_receivable.text.toString(),et_amount_discount.text.toString())
        }else{
            // Clearing is needed because requestReceipts sends any list longer than one as is, so
            // a split from an earlier attempt would otherwise be sent.
            multiAccountList.clear()
            getOpenFileState(isOnlineOrder)
        }



    }

    private fun getOpenFileState(isOnlineOrder: Boolean) {
        // The receipt is posted only when the returned setting has a non-null open_date. That date
        // is saved as sp_tdate and becomes the receipt's tdate.
        OpenFileService.checkWork()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<WorkSetting>() {
                    override fun onSucceed(t: WorkSetting?) {
                        t?.open_date?.run {
                            SpUtils.put("sp_tdate", this)
                            requestReceipts(this, isOnlineOrder)
                        }
                    }

                    override fun showProgressDialog(): Context {
                        // Shows the request progress over this screen.
                        return activity
                    }
                })
    }

    private fun requestReceipts(openDate: String, isOnlineOrder: Boolean) {
        val body = CustomerReceiptsBody()
        body.custom_id = customer?.custom_id
        body.tdate = openDate
        body.note = et_note.text.toString()
        body.shop_id = store?.shop_id
        body.receipt_type = "2"
        body.receipt_user_id = SpUtils.getString("sp_user_id")
        body.is_online_order = if (isOnlineOrder) "1" else "0"
        // With two or more lines, the split list is sent unchanged. Otherwise one line is built
        // from account and the typed amount, which also replaces a one-line result from the split
        // dialog. In both cases amount is MultiAccountHelper's result at two decimals.
        if (multiAccountList.isNotEmpty()&&multiAccountList.size>1){
            body.choose=multiAccountList
            val multiAccountHelper = MultiAccountHelper()
            body.amount = NumberUtils.toString(multiAccountHelper.calcMultipleAccountAmount(multiAccountList), 2)
        }else{
            val item=MultiAccount()
            item.account_id=account?.accountId
            item.price=et_amount_received.text.toString()
            multiAccountList.clear()
            multiAccountList.add(item)
            body.choose=multiAccountList
            val multiAccountHelper = MultiAccountHelper()
            body.amount = NumberUtils.toString(multiAccountHelper.calcMultipleAccountAmount(multiAccountList), 2)
        }
        // The discount text is sent exactly as typed, even when empty.
        body.discount_amount = et_amount_discount.text.toString()
        FinanceService.newCustomerReceipts(body)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerReceiptsResultEntity>() {
                    override fun onSucceed(t: CustomerReceiptsResultEntity?) {
                        val receivedAmount = NumberUtils.toDouble(et_amount_received)
                        // QR collection needs a non-zero typed amount, online pay enabled, and
                        // account type "7" or "8". This branch returns before finish so the screen
                        // stays open for polling.
                        if (receivedAmount != 0.0 && SystemSettingsUtils.isOnlinePay() && (account?.accountTypeId == "7" || account?.accountTypeId == "8")) {
                            // 显示二维码
                            val params = SellPayParams()
                            params.receipt_id = t?.receipt_id
                            // Type "7" gives pay_type "3"; the other allowed type, "8", gives
                            // "10".
                            params.pay_type = if (account?.accountTypeId == "7") "3" else "10"
                            receiptPay(params, t?.amount_received)
                            return
                        }
                        if (isOnlineOrder) {
                            // An online order first opens the scan screen with the receipt id, the
                            // received amount and 4. The event and finish below still run
                            // afterwards.
                            ScanPayActivity.start(this@CustomerReceiptsActivity, t?.receipt_id, t?.amount_received, 4)
                        }
                        // Posts CustomerChange before closing so listeners can refresh the
                        // customer data.
                        EventBus.getDefault().post(CustomerChange())
                        finish()
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    private fun receiptPay(params: SellPayParams, amountReceived: String?) {
        FinanceService.receiptPay(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayEntity>() {
                    override fun onSucceed(t: SellPayEntity?) {
                        // The dialog opens only when a code_url comes back; otherwise the screen
                        // stays open without polling.
                        t?.pay_data?.code_url?.run { showPayDialog(this, t.pay_id, params.receipt_id, amountReceived) }
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    private fun showPayDialog(codeUrl: String, payId: String?, receiptId: String?, totalAmount: String?) {
        val view = LayoutInflater.from(this@CustomerReceiptsActivity).inflate(R.layout.layout_pay_wx_dialog, null)
        val tv_pay_party = view.findViewById<TextView>(R.id.tv_pay_party)
        val tv_total_amount = view.findViewById<TextView>(R.id.tv_total_amount)
        val iv_pay_code = view.findViewById<ImageView>(R.id.iv_pay_code)
        val tv_wx_notice = view.findViewById<TextView>(R.id.tv_wx_notice)
        val tv_cancel = view.findViewById<TextView>(R.id.tv_cancel)
        val contentOne = String.format("向商家%s支付", SpUtils.getString("sp_company_name"))
        // Applies the two given styles to parts of the payee line around the marker characters
        // passed in.
        SpanUtil.setOneTextColorAndSize(this@CustomerReceiptsActivity, tv_pay_party, contentOne, "家", "支", R.style.tvStyleFive, R.style.tvStyleSix)
        val contentTwo = "¥" + NumberUtils.toStringDecimal(totalAmount)
        SpanUtil.setTextSizeSpan(this@CustomerReceiptsActivity, tv_total_amount, contentTwo, "¥", 20f)
        // Renders codeUrl as a 500 by 500 bitmap; if it returns null, the image view stays empty.
        val url = QRCodeUtil.createQRCodeBitmap(codeUrl, 500, 500, "UTF-8", "H", "1", Color.BLACK, Color.WHITE)
        url?.run { iv_pay_code.setImageBitmap(url) }
        // The scan hint follows the same "7" test used to pick pay_type.
        tv_wx_notice.text = String.format("请使用%s扫一扫支付", if (account?.accountTypeId == "7") "微信" else "支付宝")
        tv_cancel.text = "取消"
        tv_cancel.setTextColor(ContextCompat.getColor(this@CustomerReceiptsActivity, R.color.color_2f))
        tv_cancel.setBackgroundResource(R.drawable.shape_rec_e5_r4)
        // The dialog cannot be cancelled, so tv_cancel is the only way out. Even then it only asks
        // whether to void the receipt, while polling keeps running.
        payDialog = DialogPlus.newDialog(this@CustomerReceiptsActivity)
                .setContentHolder(ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(resources.getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener { _, view ->
                    if (view.id == R.id.tv_cancel) {
                        showInvalidDialog(receiptId)
                    }
                }
                .create()
        payDialog?.show()
        queryParams = SellPayQueryParams()
        queryParams?.pay_id = payId
        queryParams?.receipt_id = receiptId
        // Ticks at once and then every second, up to 200 times, delivered on the main thread. Each
        // tick starts a new query without waiting for the previous one, so answers can overlap.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    sellPayQuery()
                })
    }

    /**
     * 扫码支付过程中轮询支付结果
     */
    private fun sellPayQuery() {
        // Sends the current count so each query carries the running poll number.
        queryParams?.times = realTime
        FinanceService.receiptPayQuery(queryParams)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SellPayQueryEntity?>() {
                    override fun onSucceed(entity: SellPayQueryEntity?) {
                        entity?.let {
                            // Payment done: stop the timer, close the dialog, notify listeners and
                            // finish.
                            if (it.pay_status == "1") {
                                timer?.dispose()
                                payDialog?.dismiss()
                                EventBus.getDefault().post(CustomerChange())
                                finish()
                            } else {
                                // Counted per unpaid answer, not per tick. Starting from 1, the
                                // hundredth unpaid answer makes it 101 and ends polling the same
                                // way a payment does. The 200-tick cap therefore bounds only the
                                // number of queries sent.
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

    private fun showInvalidDialog(receiptId: String?) {
        // Asks before voiding; choosing the negative button leaves the QR dialog and polling as
        // they were.
        MaterialDialog.Builder(this@CustomerReceiptsActivity)
                .title("提醒")
                .content("是否作废该收款单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ -> requestInvalid(receiptId) }
                .show()
    }

    private fun requestInvalid(receiptId: String?) {
        // On success the screen closes and the detail screen for the voided receipt opens. The
        // timer is disposed later through onDestroy.
        CustomerService.revoke(receiptId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        finish()
                        CustomerReceiptsDetailActivity.start(this@CustomerReceiptsActivity, receiptId)
                    }

                    override fun showProgressDialog(): Context {
                        return activity
                    }
                })
    }

    private fun checkData(isOnlineOrder: Boolean): Boolean {
        // Checks run in order: store, then amount, then account. For example, an offline form with
        // no account and an empty amount fails on amount, because a null accountId is not "-1".
        if (store == null) {
            ToastUtils.show("请输入门店")
            return false
        }
        // An empty amount is allowed only for the split account "-1" on an offline order, where the
        // amounts come from the split dialog.
        if (StringUtils.isBlank(et_amount_received.text.toString())) {
            if (account?.accountId != "-1" || isOnlineOrder) {
                ToastUtils.show("请输入收款金额")
                return false
            }
        }
        // Online orders may skip the account, and are then sent with a null account_id.
        if (account == null && !isOnlineOrder) {
            ToastUtils.show("请选择结算账户")
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the timer stops polling on any exit path, including closing through the void
        // flow.
        timer?.run { this.dispose() }
    }
}
