/*
 * Edits the filter used for the recharge record list and hands it back to the caller as an
 * activity result. The caller's RechargeRecordFilterParams arrives under "intent_object_data" and
 * is held in one mutable field that every control writes to. Pay state and pay type are picked in
 * LocalTypeActivity, started with request codes 0 and 1, and its "object_id"/"object_name" reply
 * is applied in onActivityResult. Dates come from DatePickerDialogUtils callbacks. Reset swaps in
 * a fresh params object, and search returns the current one with RESULT_OK under the same key.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.RechargeRecordFilterParams
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils
import kotlinx.android.synthetic.main.activity_recharge_record_filter.*

class RechargeRecordFilterActivity : ToolbarActivity() {

    // Null when the extra is missing or of another type; every write uses ?., so edits are ignored
    // until reset creates an instance.
    private var rechargeRecordFilterParams: RechargeRecordFilterParams? = null

    private val payStates by lazy {
        mutableListOf(
            Account().apply { name = "全部" },
            Account().apply {
                accountId = "1"
                name = "已支付"
            },
            Account().apply {
                accountId = "0"
                name = "支付失败"
            }
        )
    }

    // Same layout as payStates; the ids "2" and "1" become pay_type values.
    private val payTypes by lazy {
        mutableListOf(
            Account().apply { name = "全部" },
            Account().apply {
                accountId = "2"
                name = "微信"
            },
            Account().apply {
                accountId = "1"
                name = "支付宝"
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_record_filter)
        setToolbarTitle("搜索")
        // The safe cast yields null instead of throwing on a wrong type.
        rechargeRecordFilterParams = intent.getSerializableExtra("intent_object_data") as? RechargeRecordFilterParams

        ll_pay_state.setOnClickListener {
            // Request code 0 must match the branch in onActivityResult; the current id is passed
            // so the picker can mark it.
            LocalTypeActivity.start(this, payStates, rechargeRecordFilterParams?.pay_state, "选择支付状态", 0)
        }
        ll_pay_type.setOnClickListener {
            LocalTypeActivity.start(this, payTypes, rechargeRecordFilterParams?.pay_type, "选择支付方式", 1)
        }
        ll_start_date.setOnClickListener {
            // The label's current text seeds the picker, and the callback updates both the params
            // and the label.
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    rechargeRecordFilterParams?.startDate = date
                    tv_start_date.text = date
                }
            }, tv_start_date.text.toString())
        }
        ll_end_date.setOnClickListener {
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    rechargeRecordFilterParams?.endDate = date
                    tv_end_date.text = date
                }
            }, tv_end_date.text.toString())
        }

        tv_reset.setOnClickListener {
            // Pay labels are set to "全部" directly, while the dates show whatever defaults the new
            // object carries.
            rechargeRecordFilterParams = RechargeRecordFilterParams()
            tv_pay_state.text = "全部"
            tv_pay_type.text = "全部"
            tv_start_date.text = rechargeRecordFilterParams?.startDate
            tv_end_date.text = rechargeRecordFilterParams?.endDate
        }

        tv_search.setOnClickListener {
            val intent = Intent()
            // If no params were ever received or reset, a null extra is returned.
            intent.putExtra("intent_object_data", rechargeRecordFilterParams)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // With no matching id, the label is set to null and shows empty.
        tv_pay_state.text = payStates.find { it.accountId == rechargeRecordFilterParams?.pay_state }?.name
        tv_pay_type.text = payTypes.find { it.accountId == rechargeRecordFilterParams?.pay_type }?.name
        tv_start_date.text = rechargeRecordFilterParams?.startDate
        tv_end_date.text = rechargeRecordFilterParams?.endDate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the current selection untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 0: pay state picker, 1: pay type picker
        when (requestCode) {
            0 -> {
                // With no reply intent, pay_state becomes null.
                rechargeRecordFilterParams?.pay_state = data?.getStringExtra("object_id")
                tv_pay_state.text = data?.getStringExtra("object_name")
            }
            1 -> {
                rechargeRecordFilterParams?.pay_type = data?.getStringExtra("object_id")
                tv_pay_type.text = data?.getStringExtra("object_name")
            }
        }
    }
}
