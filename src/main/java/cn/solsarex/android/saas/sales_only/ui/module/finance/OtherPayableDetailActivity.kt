/*
 * Shows one other-receivable record, identified by an id passed in the launch intent, and lets the
 * user void it. The revoke button opens a confirmation dialog, and only its positive choice sends
 * the revoke request. On success the activity marks its result OK and calls getPayOrderDetail,
 * which onCreate also calls once at start.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.afollestad.materialdialogs.MaterialDialog

class OtherPayableDetailActivity : ToolbarActivity() {

    private var otherPaymentId: String? = null

    companion object {
        /**
         * The id travels under the key object_id, which onCreate reads back. This helper uses
         * startActivity, so no request code is attached.
         */
        fun start(context: Context, other_payment_id: String?) {
            val intent = Intent(context, OtherPayableDetailActivity::class.java)
            intent.putExtra("object_id", other_payment_id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_payable_detail)

        // The id is null if the extra is absent, and it is passed as it is to the revoke call.
        otherPaymentId = intent.getStringExtra("object_id")

        setToolbarTitle("其他应收详情")

        findViewById<AppCompatButton>(R.id.btn_revoke).setOnClickListener { showRevokeDialog() }

        getPayOrderDetail()
    }

    private fun showRevokeDialog() {
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定作废该其他应收单?")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive { _, _ ->
                     revokeOtherPayment()
                }.build().show()
    }

    private fun revokeOtherPayment() {
        // The dialog's positive button is the only caller, so a revoke is sent only after
        // confirmation. The observer's showProgressDialog is given this activity as its context.
        FinanceService.revokeOtherReceivable(otherPaymentId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>(){
                    override fun showProgressDialog(): Context {
                        return this@OtherPayableDetailActivity
                    }

                    override fun onSucceed(t: Any?) {
                        // RESULT_OK is set without finishing, so the screen stays open. A caller
                        // that used startActivityForResult sees OK once the user leaves.
                        setResult(Activity.RESULT_OK)
                        getPayOrderDetail()
                    }


                })
    }

    private fun getPayOrderDetail(){

    }
}
