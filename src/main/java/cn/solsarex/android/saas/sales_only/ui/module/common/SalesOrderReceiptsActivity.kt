/*
 * Takes a payment against a sales order's outstanding balance. onCreate reads the order from the
 * "salesOrder" extra, shows the owed amount and loads settlement accounts into a radio group.
 * confirm runs checkData, reads the chosen Account back from the checked button's tag, and then
 * branches. Accounts of type "3" go through a dialog to TerminalUtils.purchase, and its success
 * bundle is turned into an UpdatePayBody and posted by updatePayForIcbc; any other account is
 * charged through PayService.charge. A successful charge or update reply closes the screen, and so
 * does a RESULT_OK for the scan-pay request code in onActivityResult.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.PayInfo
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.UpdatePayBody
import cn.solsarex.android.saas.sales_only.service.PayService
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.TerminalUtils

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_sales_order_receipts.*

import java.io.Serializable

@Deprecated(message = "已废弃")
class SalesOrderReceiptsActivity: ToolbarActivity() {

    /**
     * Order being paid; set once in onCreate and later given account_id and received_amount before
     * a terminal purchase.
     */
    private var salesOrder: SalesOrder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_order_receipts)
        setToolbarTitle("收款")

        // The non-null cast requires the "salesOrder" extra, which the start(context, salesOrder)
        // overload writes.
        salesOrder = intent.getSerializableExtra("salesOrder") as SalesOrder
        
        val owed = NumberUtils.toDouble(salesOrder?.owed_amount)
        // %.2f always shows two decimals, e.g. an owed amount of 12.5 is shown as ¥12.50.
        tv_arrears.text = String.format("本单欠款：¥%.2f", owed)

        iv_clear.setOnClickListener { et_amount.setText("") }

        // checkData refuses to confirm until one of these accounts is checked, so confirm is
        // unusable before this request succeeds.
        loadAccountList()

        btn_confirm.setOnClickListener { confirm() }
    }

    /**
     * Fetches the settlement accounts and hands a successful result to updateAccountListView.
     */
    private fun loadAccountList() {
        SalesOrderService.getAccountList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Account>>() {
                    override fun onSucceed(list: ArrayList<Account>?) {
                        updateAccountListView(list!!)
                    }
                    // Hands this activity to the observer's showProgressDialog hook.
                    override fun showProgressDialog() = activity
                })
    }

    /**
     * Rebuilds the account radio group from scratch; removing old views first keeps a reload from
     * leaving duplicate buttons.
     */
    private fun updateAccountListView(list: ArrayList<Account>) {
        rg_account_list.removeAllViews()
        for (account in list) {
            val rb: RadioButton = LayoutInflater.from(this)
                    .inflate(R.layout.item_list_rb_account, rg_account_list, false) as RadioButton
            // confirm finds the button again by this id, so account ids must parse to distinct
            // numbers.
            rb.id = NumberUtils.toInt(account.accountId)
            rb.text = account.name
            // The tag carries the whole Account so confirm can recover it from the checked id
            // alone.
            rb.tag = account

            rg_account_list.addView(rb)
        }
    }

    private fun confirm() {
        // Any failed check has already shown its toast, so confirm just stops.
        if (checkData().not()) return

        // checkData has ruled out -1 here, so the lookup finds a button and its Account tag.
        val account = rg_account_list.findViewById<View>(rg_account_list.checkedRadioButtonId).tag as Account

        // Type "3" accounts pay on the device terminal after a scan-or-card choice; every other
        // account is charged through the server in one call.
        when {
            account.accountTypeId == "3" -> {
                MaterialDialog.Builder(activity)
                        .title("请选择收款类型")
                        .items("扫码支付（支付宝、微信）", "POS刷卡")
                        .itemsCallback { _, _, index, _ ->
                            salesOrder?.account_id = account.accountId
                            salesOrder?.received_amount = et_amount.text.toString()

                            // Converts the entered yuan amount to fen for the terminal, e.g.
                            // "12.34" becomes 1234.0 and is passed as 1234; it is rounded, so
                            // float error like 1233.9999 still charges 1234.
                            val fee = NumberUtils.toDouble(et_amount.text.toString()) * 100
                            // The index follows the item order above: 0 is scan pay, 1 is card.
                            val type = if (index == 0) TerminalUtils.Type.Scan else TerminalUtils.Type.Card

                            // Math.round on a Double yields a Long, the amount passed to the
                            // terminal.
                            TerminalUtils.purchase(this, Math.round(fee), type, object : TerminalUtils.OnResultListener {
                                override fun onSucceed(data: Bundle?) {
                                    // The terminal's result bundle is forwarded unchanged to be
                                    // reported to the server.
                                    updatePayForIcbc(salesOrder!!, data)
                                }

                                override fun onFailed(data: Bundle?) {
                                    // Shows the terminal's DESCRIPTION, or an empty message when
                                    // there is no bundle or key.
                                    val message = data?.getString("DESCRIPTION") ?: ""
                                    MaterialDialog.Builder(activity)
                                            .title("提醒")
                                            .content(message)
                                            .positiveText("确定")
                                            .show()
                                }
                            })
                        }
                        .show()
            }
            else -> PayService.charge(salesOrder?.sell_id ?: "", "9",
                    SpUtils.getString("sp_terminal_id"),
                    "", et_amount.text.toString(), account.accountId)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<PayInfo>() {
                        // The charge is complete, so the screen closes without returning a result.
                        override fun onSucceed(data: PayInfo?) {
                            finish()
                        }
                        override fun showProgressDialog() = activity
                    })
        }
    }

    /**
     * Reports a completed terminal purchase to the server and closes the screen once the report
     * succeeds.
     */
    fun updatePayForIcbc(salesOrder: SalesOrder, data: Bundle?) {
        val body = buildUpdatePayBody(salesOrder, data)
        PayService.updatePayForIcbc(body)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(data: Any?) {
                        finish()
                    }
                    override fun showProgressDialog() = activity
                })
    }

    /**
     * Copies the terminal result bundle into an UpdatePayBody, key by key, next to the order's
     * sell_id and account_id.
     */
    private fun buildUpdatePayBody(salesOrder: SalesOrder, data: Bundle?): UpdatePayBody {
        // A null bundle throws here, so callers must pass the terminal's bundle.
        data!!
        val body = UpdatePayBody()
        body.sell_id = salesOrder.sell_id
        body.account_id = salesOrder.account_id
        body.charge_type = 2
        // Bundle.getLong gives 0 for a missing key and getString gives null, so absent terminal
        // fields arrive as 0 or null.
        body.result_code = data.getLong("RESULT")
        body.pay_type = data.getString("PAY_TYPE")
        body.trans_sequence = data.getLong("TRANS_SEQUENCE")
        body.card_name = data.getString("CARD_NAME")
        body.shilded_pan = data.getString("SHILDED_PAN")
        body.pan = data.getString("PAN")
        body.trans_time = data.getString("TRANS_TIME")
        body.term_no = data.getString("TERM_NO")
        body.cust_name = data.getString("CUST_NAME")
        body.description = data.getString("DESCRIPTION")
        body.card_org = data.getString("CARD_ORG")
        body.card_issuer = data.getString("CARD_ISSUER")
        body.ret_amt = data.getLong("RET_AMT")
        body.fee_amt = data.getLong("FEE_AMT")
        body.ref_no = data.getString("REF_NO")
        body.cust_no = data.getString("CUST_NO")
        body.input_mode = data.getLong("INPUT_MODE")
        body.amount = data.getLong("AMOUNT")
        body.qrcode_order = data.getString("QRCODE_ORDER")
        return body
    }

    /**
     * Checks run in order and the first failing one shows its toast, e.g. amount "50" against owed
     * "30" reports the third message and returns false.
     */
    private fun checkData(): Boolean {
        when {
            TextUtils.isEmpty(et_amount.text) -> ToastUtils.show("请输入收款金额")
            NumberUtils.toFloat(et_amount.text) <= 0 -> ToastUtils.show("请输入有效的收款金额")
            // An amount equal to the owed amount passes; only amounts above it are refused.
            NumberUtils.toFloat(et_amount.text) > NumberUtils.toFloat(salesOrder?.owed_amount) -> ToastUtils.show("收款金额不能大于应收金额")
            // RadioGroup reports -1 when no button is checked.
            rg_account_list.checkedRadioButtonId == -1 -> ToastUtils.show("请选择结算账户")
            else -> return true
        }
        // Reached only after one of the branches above showed a toast.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For the scan-pay request, RESULT_OK closes the screen, 999 shows a network failure
        // dialog, a cancel is silent, and any other code asks for a new scan.
        when (requestCode) {
            Constant.REQUEST_CODE_SCAN_PAY_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                } else if (resultCode == 999) {
                    MaterialDialog.Builder(activity)
                            .title(R.string.str_hint)
                            .content("网络连接失败")
                            .positiveText(R.string.str_confirm)
                            .show()
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    MaterialDialog.Builder(activity)
                            .title(R.string.str_hint)
                            .content("支付失败，请重新扫码支付")
                            .positiveText(R.string.str_confirm)
                            .show()
                }
            }
        }
    }


    companion object {
        fun start(context: Context, sellId: String) {
            val intent = Intent(context, SalesOrderReceiptsActivity::class.java)
            intent.putExtra("sellId", sellId)
            context.startActivity(intent)
        }

        /**
         * The order is sent as Serializable and cast back in onCreate.
         */
        fun start(context: Context, salesOrder: SalesOrder) {
            val intent = Intent(context, SalesOrderReceiptsActivity::class.java)
            intent.putExtra("salesOrder", salesOrder as Serializable)
            context.startActivity(intent)
        }
    }
}
