/*
 * Takes an online payment for one order in three ways: by scanning a customer's code with the
 * camera, by a code delivered as a UartResult event, or by requesting a payable code that
 * PayCodeActivity shows. On start, the activity reads its extras and asks the presenter for pay
 * types. It only sets itself as the scanner delegate after a camera-permission flow.
 * returnOnlinePayTypeListResult shows the matching radio buttons, checks one in a fixed priority
 * order and recomputes the amount with any sale fee. A scanned code goes to
 * buildSellOnlinePayParams with pay method "1", and returnSellOnlinePayResult then polls
 * checkOnlinePayResult through the shared timer until a final status arrives.
 */
package cn.solsarex.android.saas.sales_only.ui.module.online_pay

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.solsarex.android.common.ui.activity.FullScreenActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.OnlinePayTypeEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckEntity
import cn.solsarex.android.saas.sales_only.entity.ScanPayCheckParams
import cn.solsarex.android.saas.sales_only.entity.ScanPayParams
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailNewActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.LogUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.saas.event.UartResult

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_scan_pay.*

class ScanPayActivity : FullScreenActivity(), QRCodeView.Delegate {


    // Built lazily on first use in initView rather than during field initialization of the
    // activity.
    private val presenter: ScanPayPresenter by lazy { ScanPayPresenter(this) }


    /**
     * 0:收款,1:销售单,2:销售退货单,3:欠款单,4:回款单
     */
    private var orderType: Int = 0
    // Id of the order being paid. It is sent as deal_id, receipt_id or sell_id depending on
    // orderType, and passed to the detail and status screens.
    private var sellId: String? = null
    // Base amount as a string from the intent. When isOpenSaleFee is true, saleFeeAmount is added
    // on top of it for display and for the amount passed on.
    private var totalAmount: String? = null
    // Fee for the currently selected pay type, rewritten by every countSaleFee call. It stays 0.0
    // when isOpenSaleFee is false and is sent as total_service_amount.
    private var saleFeeAmount : Double = 0.0
    // Status-polling subscription. It is disposed before a new poll, on a final status, when the
    // code screen opens, and in onDestroy.
    private var timer: Disposable? = null
    // Pay types from the presenter. The whole list is replaced in returnOnlinePayTypeListResult
    // and searched by pay_type to find each type's fee.
    private var typeList = mutableListOf<OnlinePayTypeEntity>()
    // True only when stored shop settings exist and is_show_sell_fee equals "1". A missing
    // settings entry gives false.
    private val isOpenSaleFee : Boolean

    // Runs at construction, before onCreate, so the fee setting is fixed for the life of this
    // activity and later changes to the stored settings are not seen.
    init {
        val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        isOpenSaleFee = shopSetEntity?.is_show_sell_fee == "1"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_pay)
        // Registered before initView so UartResult events can reach onEventMainThread. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        // Extras are read first because every later step uses sellId, totalAmount and orderType.
        // orderType defaults to 0 when absent.
        sellId = intent.getStringExtra("sellId")
        totalAmount = intent.getStringExtra("totalAmount")
        orderType = intent.getIntExtra("orderType", 0)

        iv_back.setOnClickListener { onBackPressed() }

        // Fires for user taps and also when returnOnlinePayTypeListResult checks a button in code.
        // Each change restarts scanning, recomputes the fee from that type's entry and relabels
        // the buttons.
        rg_type.setOnCheckedChangeListener { _, i ->
            z_bar.startCamera();
            z_bar.startSpotAndShowRect()

            when (i) {
                R.id.rb_la_ka_la_pay -> {
                    rl_payable_code.visibility = View.VISIBLE
                    // If typeList has no entry with pay_type "17", entity is null and countSaleFee
                    // receives null.
                    val entity = typeList.find { it.pay_type == "17" }
                    countSaleFee(entity?.fee)
                }
                R.id.rb_wx_pay -> {
                    rl_payable_code.visibility = View.VISIBLE
                    val entity = typeList.find { it.pay_type == "2" }
                    countSaleFee(entity?.fee)
                }
                R.id.rb_ali_pay -> {
                    rl_payable_code.visibility = View.VISIBLE
                    val entity = typeList.find { it.pay_type == "1" }
                    countSaleFee(entity?.fee)
                }
                R.id.rb_zft -> {
                    rl_payable_code.visibility = View.VISIBLE
                    val entity = typeList.find { it.pay_type == "12" }
                    countSaleFee(entity?.fee)
                }
                R.id.rb_enterprise_pay -> {
                    rl_payable_code.visibility = View.GONE
                    val entity = typeList.find { it.pay_type == "14" }
                    countSaleFee(entity?.fee)
                    // Selecting this type immediately requests a payable code with pay method "2"
                    // and no auth code, including when it is chosen as the default type.
                    buildSellOnlinePayParams("2", null)
                }
                R.id.rb_ping_an -> {
                    rl_payable_code.visibility = View.VISIBLE
                    val entity = typeList.find { it.pay_type == "15" }
                    countSaleFee(entity?.fee)
                }

                R.id.rb_jian_hang -> {
                    rl_payable_code.visibility = View.VISIBLE
                    val entity = typeList.find { it.pay_type == "18" }
                    countSaleFee(entity?.fee)
                }
            }

            setTvShow()
        }

        // Requests a payable code for the selected type. The result is handled by
        // returnSellOnlinePayResult's pay method "2" branch.
        rl_payable_code.setOnClickListener {
            buildSellOnlinePayParams("2", null)
        }

        // typeList stays empty, and no pay type is checked, until returnOnlinePayTypeListResult
        // receives the list.
        presenter.getOnlinePayTypeList()

        showPermissionDialog()
    }

    // Skips the explanation dialog when an earlier grant was stored. Otherwise only a confirm with
    // type 2 leads to the system prompt; any other type leaves the camera without a delegate, so
    // scans are not delivered here.
    private fun showPermissionDialog() {
        if (SpUtils.getBoolean("sp_is_camera_permission_agree")) {
            checkPermissions()
        } else {
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_camera_description))

            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {

                    if (type == 2) {

                        checkPermissions()
                    }
                }
            })

            dialog.show(supportFragmentManager, "permission")
        }


    }

    // The delegate is set only after CAMERA is granted, and the grant is stored so the next visit
    // skips the dialog. A refusal only shows a toast.
    private fun checkPermissions() {
        val rxPermissions = RxPermissions(this)
        val subscribe = rxPermissions.request(Manifest.permission.CAMERA).subscribe {
            if (it) {
                SpUtils.put("sp_is_camera_permission_agree", true)
                z_bar.setDelegate(this)

            } else {
                ToastUtils.show("获取相机权限被禁止，该功能不能使用")
            }

        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // The camera is stopped before sending, so one scanned code yields one payment request.
        z_bar.stopCamera()
        z_bar.stopSpotAndHiddenRect()

        // With no pay type checked, nothing is sent and the camera stays stopped until onResume or
        // a type change restarts it.
        if (rb_la_ka_la_pay.isChecked || rb_ali_pay.isChecked || rb_wx_pay.isChecked || rb_zft.isChecked || rb_enterprise_pay.isChecked || rb_ping_an.isChecked || rb_jian_hang.isChecked) {
            buildSellOnlinePayParams("1", result)
        } else {
            ToastUtils.show("请先开通账户")
            return
        }

        // Disables the payable-code button while the scanned payment is pending. Only
        // onScanQRCodeOpenCameraError enables it again.
        rl_payable_code.isEnabled = false
    }

    // With showBackTip set, the user must confirm in showTipDialog before leaving. Otherwise, for
    // orderType 4 it opens a receipt detail screen before finishing; the stored storage flag,
    // defaulting to true, picks the new or the old screen.
    private fun controlBack() {
        if (intent.getBooleanExtra("showBackTip", false)) {
            showTipDialog()

            return
        } else {
            if (orderType == 4) {
                if (SpUtils.getBoolean("sp_is_storage_permission_agree", true)) {

                    CustomerReceiptsDetailNewActivity.start(this, sellId)
                } else {
                    CustomerReceiptsDetailActivity.start(this, sellId)
                }
            }

            finish()
        }
    }

    // Only the checked button shows its label and 6 px drawable padding. Every other button gets
    // null text and zero padding, so it shows only its drawable.
    private fun setTvShow() {
        rb_la_ka_la_pay.text = if (rb_la_ka_la_pay.isChecked) "拉卡拉" else null
        rb_la_ka_la_pay.compoundDrawablePadding = if (rb_la_ka_la_pay.isChecked) 6 else 0
        rb_wx_pay.text = if (rb_wx_pay.isChecked) "微信" else null
        rb_wx_pay.compoundDrawablePadding = if (rb_wx_pay.isChecked) 6 else 0
        rb_ali_pay.text = if (rb_ali_pay.isChecked) "支付宝" else null
        rb_ali_pay.compoundDrawablePadding = if (rb_ali_pay.isChecked) 6 else 0
        rb_zft.text = if (rb_zft.isChecked) "芝富通" else null
        rb_zft.compoundDrawablePadding = if (rb_zft.isChecked) 6 else 0
        rb_enterprise_pay.text = if (rb_enterprise_pay.isChecked) "微企付" else null
        rb_enterprise_pay.compoundDrawablePadding = if (rb_enterprise_pay.isChecked) 6 else 0
        rb_ping_an.text = if (rb_ping_an.isChecked) "平安支付" else null
        rb_ping_an.compoundDrawablePadding = if (rb_ping_an.isChecked) 6 else 0
        rb_jian_hang.text = if (rb_jian_hang.isChecked) "建行" else null
        rb_jian_hang.compoundDrawablePadding = if (rb_jian_hang.isChecked) 6 else 0
    }

    // The positive button keeps the user here. The negative button finishes directly, without the
    // receipt detail step that controlBack takes for orderType 4.
    private fun showTipDialog() {
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("单据已转为预售单，对应库存已锁定，您可稍后继续收款或撤销订单。\n是否确定退出？")
                .positiveText("继续支付")
                .negativeText("确定退出")
                .onPositive { dialog, _ -> dialog.dismiss() }
                .onNegative { _, _ -> finish() }
                .show()
    }

    // payMethod "1" carries a scanned auth code, while "2" sends codeResult as null to request a
    // payable code.
    private fun buildSellOnlinePayParams(payMethod: String, codeResult: String?) {
        val params = ScanPayParams()

        // orderType 3 fills deal_id, 4 fills receipt_id, and any other value fills sell_id.
        when (orderType) {
            3 -> params.deal_id = sellId
            4 -> params.receipt_id = sellId
            else -> params.sell_id = sellId
        }

        // Buttons are tested in a fixed order. When none is checked, for example before the type
        // list arrives, pay_type is an empty string.
        params.pay_type = if (rb_la_ka_la_pay.isChecked) "17" else if (rb_ali_pay.isChecked) "1" else if (rb_wx_pay.isChecked) "2" else if (rb_zft.isChecked) "12" else if (rb_enterprise_pay.isChecked) "14" else if (rb_ping_an.isChecked) "15" else if (rb_jian_hang.isChecked) "18" else ""
        params.total_amount = totalAmount
        params.pay_method = payMethod
        params.auth_code = codeResult
        // total_amount stays the base amount and the fee travels separately. For example, with the
        // fee setting off this is the formatted value of 0.0.
        params.total_service_amount = NumberUtils.toStringDecimal(saleFeeAmount)

        // Orders 1 and 2 share sellOnlinePay. An orderType outside 0 to 4 builds params but sends
        // nothing.
        when (orderType) {
            0 -> presenter.sellOnlineReceipt(params)
            1 -> presenter.sellOnlinePay(params)
            2 -> presenter.sellOnlinePay(params)
            3 -> presenter.sellMergeOnlinePay(params)
            4 -> presenter.receiptOnlinePay(params)
        }
    }

    // Enables the payable-code button again after onScanQRCodeSuccess or pay disabled it.
    override fun onScanQRCodeOpenCameraError() {
        rl_payable_code.isEnabled = true
    }

    // Buttons are only ever set to VISIBLE here, never hidden. An empty list hides the whole group
    // and shows the base amount through countSaleFee("0").
    fun returnOnlinePayTypeListResult(typeList: MutableList<OnlinePayTypeEntity>) {
        this.typeList = typeList

        if (typeList.isEmpty()) {
            rg_type.visibility = View.GONE
            countSaleFee("0")
        } else {
            rg_type.visibility = View.VISIBLE

            typeList.forEach {
                if (it.pay_type == "1") {
                    rb_ali_pay.visibility = View.VISIBLE
                }

                if (it.pay_type == "2") {
                    rb_wx_pay.visibility = View.VISIBLE
                }

                if (it.pay_type == "12") {
                    rb_zft.visibility = View.VISIBLE
                }

                if (it.pay_type == "14") {
                    rb_enterprise_pay.visibility = View.VISIBLE
                }

                if (it.pay_type == "15") {
                    rb_ping_an.visibility = View.VISIBLE
                }

                if (it.pay_type == "17") {
                    rb_la_ka_la_pay.visibility = View.VISIBLE
                }

                if (it.pay_type == "18") {
                    rb_jian_hang.visibility = View.VISIBLE
                }

            }

            // Picks the default in a fixed order: a list with pay_type "1" and "2" checks
            // rb_wx_pay, because it is tested before rb_ali_pay. Checking a button also runs the
            // rg_type listener.
            if (rb_la_ka_la_pay.visibility == View.VISIBLE) {
                rb_la_ka_la_pay.isChecked = true
                rl_payable_code.visibility = View.VISIBLE
            } else if (rb_wx_pay.visibility == View.VISIBLE) {
                rb_wx_pay.isChecked = true
                rl_payable_code.visibility = View.VISIBLE
            } else if (rb_ali_pay.visibility == View.VISIBLE) {
                rb_ali_pay.isChecked = true
                rl_payable_code.visibility = View.VISIBLE
            } else if (rb_zft.visibility == View.VISIBLE) {
                rb_zft.isChecked = true
                rl_payable_code.visibility = View.VISIBLE
            } else if (rb_enterprise_pay.visibility == View.VISIBLE) {
                rb_enterprise_pay.isChecked = true
                rl_payable_code.visibility = View.GONE
            } else if (rb_ping_an.visibility == View.VISIBLE) {
                rb_ping_an.isChecked = true
                rl_payable_code.visibility = View.VISIBLE
            } else if (rb_jian_hang.visibility == View.VISIBLE){
                rb_jian_hang.isChecked = true
                rl_payable_code.visibility = View.VISIBLE

            }

            // Uses the button that ended up checked. If no entry matched any button, no branch
            // runs and the amount label keeps its earlier value.
            if (rg_type.checkedRadioButtonId == R.id.rb_la_ka_la_pay) {
                val entity = typeList.find { it.pay_type == "17" }
                countSaleFee(entity?.fee)
            } else if (rg_type.checkedRadioButtonId == R.id.rb_wx_pay) {
                val entity = typeList.find { it.pay_type == "2" }
                countSaleFee(entity?.fee)
            } else if (rg_type.checkedRadioButtonId == R.id.rb_ali_pay) {
                val entity = typeList.find { it.pay_type == "1" }
                countSaleFee(entity?.fee)
            } else if (rg_type.checkedRadioButtonId == R.id.rb_zft) {
                val entity = typeList.find { it.pay_type == "12" }
                countSaleFee(entity?.fee)
            } else if (rg_type.checkedRadioButtonId == R.id.rb_enterprise_pay) {
                val entity = typeList.find { it.pay_type == "14" }
                countSaleFee(entity?.fee)
            } else if (rg_type.checkedRadioButtonId == R.id.rb_ping_an) {
                val entity = typeList.find { it.pay_type == "15" }
                countSaleFee(entity?.fee)
            } else if (rg_type.checkedRadioButtonId == R.id.rb_jian_hang) {
                val entity = typeList.find { it.pay_type == "18" }
                countSaleFee(entity?.fee)
            }

            setTvShow()
        }
    }

    // Called after a pay request. For pay method "2", a null codeUrl ends the call without any
    // feedback.
    fun returnSellOnlinePayResult(payMethod: String?, payId: String?, codeUrl: String?) {
        if (payMethod == "2") {
            if (codeUrl == null) return

            timer?.dispose()
            // Example: totalAmount "100" with a fee of 0.6 gives 100.6 before toStringDecimal
            // formats it; with the fee setting off it is just 100.
            val amount = if (isOpenSaleFee) NumberUtils.add(totalAmount, saleFeeAmount) else NumberUtils.toDouble(totalAmount)

            // Polling stops before the code screen opens. That screen's outcome comes back through
            // onActivityResult.
            PayCodeActivity.start(this, codeUrl, payId, sellId, NumberUtils.toStringDecimal(amount), orderType, rb_enterprise_pay.isChecked, intent.getBooleanExtra("showBackTip", false))
        } else {
            // Any payMethod other than "2", including null, starts status polling for payId.
            val params = ScanPayCheckParams()
            params.pay_id = payId

            // Starts polling at once, then every 3 seconds, until a check returns status "1" or
            // "2", or the activity is destroyed. A status of "2" stops the timer and restarts
            // the camera. The take(Int.MAX_VALUE) bound is never reached in practice.
            timer?.dispose()
            timer = Observable.interval(0, 3, TimeUnit.SECONDS)
                    .take(Int.MAX_VALUE.toLong())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        presenter.checkOnlinePayResult(params)
                    }
        }

    }

    // Any status other than "1" or "2" leaves the timer running, so polling continues.
    fun returnCheckOnlinePayResult(entity: ScanPayCheckEntity) {
        if (entity.pay_status == "1") {
            timer?.dispose()
            val amount = if (isOpenSaleFee) NumberUtils.add(totalAmount, saleFeeAmount) else NumberUtils.toDouble(totalAmount)

            val intent = Intent().apply {
                putExtra("paySuccess", true)
                putExtra("totalAmount", NumberUtils.toStringDecimal(amount))
                putExtra("accountName", entity.account_name)
            }

            // The caller receives the paid amount including any fee and the account name, and
            // PayStatusActivity opens before this screen finishes.
            setResult(Activity.RESULT_OK, intent)

            PayStatusActivity.start(this@ScanPayActivity, sellId, NumberUtils.toStringDecimal(amount), orderType)
            finish()
        } else if (entity.pay_status == "2") {
            timer?.dispose()
            reloadUi()
        }
    }

    // Also stores the fee in saleFeeAmount, which buildSellOnlinePayParams sends later. With the
    // setting off, a passed fee is ignored and the label shows totalAmount alone.
    private fun countSaleFee(fee: String?) {
        val amount : Double
        if (isOpenSaleFee){
            saleFeeAmount = GoodUtil.getSaleAccountFee(fee, totalAmount)
            amount = NumberUtils.add(totalAmount, saleFeeAmount)
        } else{
            saleFeeAmount = 0.0
            amount = NumberUtils.toDouble(totalAmount)
        }

        // The label is "¥" plus the formatted amount, with 30f passed to SpanUtil for the "¥"
        // part.
        SpanUtil.setTextSizeSpan(this, tv_amount, "¥" + NumberUtils.toStringDecimal(amount), "¥", 30f)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only RESULT_OK with REQUEST_CODE_FOR_SCAN_CODE_PAY and non-null data.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_CODE_FOR_SCAN_CODE_PAY && data != null) {
            if (data.getBooleanExtra("paySuccess", false)) {
                // On success the three extras are forwarded unchanged to this activity's caller.
                val intent = Intent().apply {
                    putExtra("paySuccess", true)
                    putExtra("totalAmount", data.getStringExtra("totalAmount"))
                    putExtra("accountName", data.getStringExtra("accountName"))
                }

                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {

                // Without paySuccess, only rb_enterprise_pay closes this screen, opening a receipt
                // detail first for orderType 4. Other types stay so the user can scan again.
                if (rb_enterprise_pay.isChecked) {
                    if (orderType == 4) {
                        if (SpUtils.getBoolean("sp_is_storage_permission_agree", true)) {

                            CustomerReceiptsDetailNewActivity.start(this, sellId)
                        } else {
                            CustomerReceiptsDetailActivity.start(this, sellId)
                        }
                    }
                    finish()
                }
            }
        }

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        //相机亮度变化时回调
    }

    override fun onBackPressed() {
        // super is not called, so every back press goes through controlBack's tip or detail logic.
        controlBack()
    }

    override fun onResume() {
        super.onResume()
        // Restarts scanning whenever the screen returns, paired with the stop in onPause.
        z_bar.startCamera()
        z_bar.startSpotAndShowRect()
    }

    override fun onPause() {
        super.onPause()
        z_bar.stopCamera()
        z_bar.stopSpotAndHiddenRect()
    }

    override fun onDestroy() {
        // Both are released before super so no event or poll reaches the destroyed activity.
        EventBus.getDefault().unregister(this)
        timer?.dispose()
        super.onDestroy()
    }

    companion object {

        /**
         * Uses startActivityForResult with REQUEST_CODE_FOR_SCAN_PAY, so the caller receives the
         * paySuccess, totalAmount and accountName extras set on success.
         */
        fun start(context: Activity, sellId: String? = null, totalAmount: String? = null, orderType: Int = 0, showBackTip: Boolean = false) {
            val intent = Intent(context, ScanPayActivity::class.java).apply {
                putExtra("sellId", sellId)
                putExtra("totalAmount", totalAmount)
                putExtra("orderType", orderType)
                putExtra("showBackTip", showBackTip)
            }
            context.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_SCAN_PAY)
        }
    }

    // Called after a status of "2" so the user can scan a new code.
    fun reloadUi() {
        z_bar.startCamera();
        z_bar.startSpotAndShowRect()
    }

    // EventBus delivers UartResult here on the main thread by this method's name. Null content is
    // ignored.
    fun onEventMainThread(result: UartResult) {
        val code = result.content
        if (code != null) {
            pay(code)
        }
    }

    // Unlike onScanQRCodeSuccess, this does not stop the camera or check that a pay type is
    // selected, so pay_type can be empty.
    private fun pay(code: String) {
        LogUtils.d("code:$code")
        buildSellOnlinePayParams("1", code)
        rl_payable_code.isEnabled = false

    }


}
