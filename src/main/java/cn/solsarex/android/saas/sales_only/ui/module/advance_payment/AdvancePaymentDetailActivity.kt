/*
 * Shows one advance charge or advance payment record and lets the user revoke it. The start helper
 * puts a record id and a mode flag into the intent, and initView reads them back. The record is
 * then fetched from FinanceService, using the charge endpoint or the payment endpoint depending on
 * the flag. The success callback fills the header, the account list shared with the adapter, and
 * the total. A confirmed revoke, or a matching activity result, runs the same fetch again so the
 * screen reflects the new state. The mode flag also chooses the titles, the dialog text, which
 * list is shown and the adapter type.
 */
package cn.solsarex.android.saas.sales_only.ui.module.advance_payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AdvancePaymentDetailEntity
import cn.solsarex.android.saas.sales_only.entity.LoanAccountEntity
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.AdvancePaymentDetailAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_advance_payment_detail.*

/**
 * @desc 预收款，预付款详情
 *
 * 依赖于FinanceService
 */
class AdvancePaymentDetailActivity : ToolbarActivity() {

    // Null if the extra is missing. It is passed unchanged to every FinanceService call.
    private var paymentId: String? = null
    // True selects the advance charge variant everywhere in this screen. It defaults to false when
    // the extra is absent.
    private var isAdvanceCharge: Boolean = false
    private lateinit var loanAddAccountAdapter: AdvancePaymentDetailAdapter
    // The adapter holds this same list instance, so each refresh clears and refills it in place
    // and then notifies the adapter, rather than replacing the list.
    private val loanAccountList = ArrayList<LoanAccountEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advance_payment_detail)
        // initView must run before the fetch, because it reads the id and flag the request depends
        // on and creates the adapter that the success callback updates.
        initView()
        getAdvancePaymentDetail()
    }

    private fun initView() {
        paymentId = intent.getStringExtra(AdvancePaymentDetailActivity.INTENT_OBJECT_ID)
        isAdvanceCharge = intent.getBooleanExtra(AdvancePaymentDetailActivity.INTENT_ADVANCECHARGE, false)
        val title = if (isAdvanceCharge) "预付款单详情" else "预收款单详情"
        setToolbarTitle(title)
        rcy_account.layoutManager = LinearLayoutManager(this)
        loanAddAccountAdapter = AdvancePaymentDetailAdapter(loanAccountList)
        // The adapter is put in read-only mode, since this screen only displays accounts.
        loanAddAccountAdapter.isEdit = false
        rcy_account.adapter = loanAddAccountAdapter
        rcy_account.isNestedScrollingEnabled = false
        rcy_account.setHasFixedSize(true)
        // Tapping the linked receipt row just closes this screen.
        ll_receipt_order.setOnClickListener {
            finish()
        }
        // Revoking always goes through a confirmation dialog first.
        btn_revoke.setOnClickListener {
            showRevokeDialog()
        }
    }

    /**
     * 获取订单详情信息
     */
    private fun getAdvancePaymentDetail() {
        (if (isAdvanceCharge) FinanceService.getAdvanceChargeDetail(paymentId) else FinanceService.getAdvancePaymentDetail(paymentId))
                .compose(ResponseTransformer.transform<AdvancePaymentDetailEntity>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<AdvancePaymentDetailEntity>() {

                    // A null response leaves every view as it was.
                    override fun onSucceed(t: AdvancePaymentDetailEntity?) {
                        t?.let {
                            val drawable: Drawable
                            // State "7" is shown as revoked, and the separator and revoke button
                            // are hidden so the record cannot be revoked again. Any other state
                            // shows them again, with a done label that depends on the mode.
                            if (t.state == "7") {
                                view_one.visibility = View.GONE
                                btn_revoke.visibility = View.GONE
                                tv_order_state.text = "已撤销"
                                drawable = resources.getDrawable(R.mipmap.ic_revoke_status)
                            } else {
                                view_one.visibility = View.VISIBLE
                                btn_revoke.visibility = View.VISIBLE
                                tv_order_state.text = if (isAdvanceCharge) "已预付" else "已预收"
                                drawable = resources.getDrawable(R.mipmap.ic_sales_status)
                            }
                            tv_order_state.setCompoundDrawablesWithIntrinsicBounds(drawable,
                                    null, null, null)
                            tv_order_number.text = "单号：${t.order_no}"
                            // Clearing first keeps a refresh from duplicating rows. If the list
                            // for the current mode is null, the list stays empty.
                            loanAccountList.clear()
                            if (isAdvanceCharge) {
                                if (t.preparePays != null) {
                                    loanAccountList.addAll(t.preparePays ?: ArrayList())
                                }
                            } else {
                                if (t.prepareReceipts != null) {
                                    loanAccountList.addAll(t.prepareReceipts ?: ArrayList())
                                }
                            }
                            // The type is set before notifying so the rows bind with it: 2 for
                            // charges and 1 for payments.
                            loanAddAccountAdapter.type = if (isAdvanceCharge) 2 else 1
                            loanAddAccountAdapter.notifyDataSetChanged()

                            tv_object_name.text = t.deal_user_type_name
                            tv_user_name.text = t.deal_user_name
                            tv_agent_name.text = t.prepare_user_name
                            tv_date.text = t.tdate
                            tv_note.text = t.remark
                            // The amount is inserted via toString, so the text shows whatever that
                            // returns after the currency sign.
                            tv_total_amount.text = String.format("合计： ¥%s", t.total_amount.toString())
                            // The receipt row appears only when receipt_id is neither null, empty
                            // nor "0". For example, "0" hides it, while "15" shows it with
                            // receipt_order_no.
                            if (t.receipt_id.isNullOrEmpty() || t.receipt_id == "0") {
                                ll_receipt_order.visibility = View.GONE
                            } else {
                                ll_receipt_order.visibility = View.VISIBLE
                                tv_receipt_order_no.text = t.receipt_order_no
                            }
                        }
                    }
                })
    }

    /**
     * 提示是否撤销收款单
     */
    private fun showRevokeDialog() {
        // The prompt differs only in one character between the two modes.
        val msg = "是否撤销该预" + (if (isAdvanceCharge) "付" else "收") + "款单？"
        // Only the positive button calls revoke; the negative handler does nothing beyond the
        // dialog's own dismissal.
        MaterialDialog.Builder(this)
                .title("提醒")
                .content(msg)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->
                    revoke()
                }
                .onNegative { _, _ ->
                }
                .show()
    }

    /**
     * 撤销收款单
     */
    private fun revoke() {
        (if (isAdvanceCharge) FinanceService.revokeAdvanceChargeOrder(paymentId) else FinanceService.revokeAdvancePaymentOrder(paymentId))
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {

                    // Supplies this activity as the context returned from the observer's
                    // showProgressDialog hook during the revoke request.
                    override fun showProgressDialog(): Context {
                        return activity
                    }

                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("撤销成功")
                        // Reloading after a successful revoke refreshes the state label and hides
                        // the revoke button.
                        getAdvancePaymentDetail()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The screen reloads only when the request code is REQUEST_CODE_SALES_DETAIL and the
        // result is RESULT_OK; every other result is ignored.
        if (requestCode == Constant.REQUEST_CODE_SALES_DETAIL && resultCode == Activity.RESULT_OK) {
            getAdvancePaymentDetail()
        }
    }

    companion object {
        /**
         * These keys are shared by start and initView, so renaming one side breaks how the id and
         * mode are read.
         */
        private val INTENT_OBJECT_ID = "object_id"
        private val INTENT_ADVANCECHARGE = "isAdvanceCharge"

        /**
         * 跳转到详情页面
         */
        fun start(context: Context?, paymentId: String?, isAdvanceCharge: Boolean) {
            // With a null context the intent is still built, but the safe call skips
            // startActivity, so nothing opens.
            val intent = Intent(context, AdvancePaymentDetailActivity::class.java)
            intent.putExtra(AdvancePaymentDetailActivity.INTENT_OBJECT_ID, paymentId)
            intent.putExtra(AdvancePaymentDetailActivity.INTENT_ADVANCECHARGE, isAdvanceCharge)
            context?.startActivity(intent)
        }
    }
}
