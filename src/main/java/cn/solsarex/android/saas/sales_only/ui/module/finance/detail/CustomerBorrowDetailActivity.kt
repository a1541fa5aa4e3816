/*
 * Shows one IOU by id and lets the user revoke it after a confirmation. getDetail fills every
 * label from FinanceService and shows the revoke button only for state "0". revoke calls the
 * service, posts CustomerChange for other screens and then runs getDetail again, so the labels and
 * the button follow the new state.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerBorrowDetail
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.afollestad.materialdialogs.MaterialDialog

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_customer_borrow_detail.*

/**
 * 借据详情: one IOU of a customer (statement rows of type 22); a valid one can be revoked.
 */
class CustomerBorrowDetailActivity : ToolbarActivity() {

    companion object {
        fun start(context: Context, borrowId: String?) {
            val intent = Intent(context, CustomerBorrowDetailActivity::class.java)
            intent.putExtra("borrowId", borrowId)
            context.startActivity(intent)
        }
    }

    // May be null; it is passed as is to both service calls.
    private var borrowId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_borrow_detail)
        setToolbarTitle("借据详情")
        borrowId = intent.getStringExtra("borrowId")
        tv_revoke.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("提醒")
                    .content("是否撤销该借据？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ -> revoke() }
                    .show()
        }
        // Loaded once on create; after that, only a successful revoke reloads it.
        getDetail()
    }

    private fun getDetail() {
        FinanceService.getCustomerBorrowDetail(borrowId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerBorrowDetail>() {
                    override fun onSucceed(t: CustomerBorrowDetail?) {
                        // A null result leaves the labels as they are.
                        t ?: return
                        tv_state.text = t.state_text
                        tv_order_no.text = "单号：${t.order_no ?: ""}"
                        tv_custom_name.text = "客户：${t.custom_name ?: ""}"
                        tv_amount.text = "借款金额：${NumberUtils.toStringDecimal(t.amount)}元"
                        tv_account_name.text = "结算账户：${t.account_name ?: ""}"
                        tv_tdate.text = "借款日期：${t.tdate ?: ""}"
                        tv_borrow_user.text = "经办人：${t.borrow_user_name ?: ""}"
                        tv_create_user.text = "制单人：${t.create_user_name ?: ""}  ${t.create_time ?: ""}"
                        tv_note.text = "备注：${t.note ?: ""}"
                        // Only state "0" can be revoked, so any other state hides the button.
                        tv_revoke.visibility = if (t.state == "0") View.VISIBLE else View.GONE
                    }
                })
    }

    private fun revoke() {
        FinanceService.revokeCustomerBorrow(borrowId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("撤销成功")
                        // Other screens listening for CustomerChange reload before this screen
                        // refreshes itself.
                        EventBus.getDefault().post(CustomerChange())
                        getDetail()
                    }

                    override fun showProgressDialog(): Context = this@CustomerBorrowDetailActivity
                })
    }
}
