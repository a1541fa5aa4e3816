/*
 * Records crates returned by one customer. The crate picker returns a keyed map that replaces
 * boxMap, and boxList mirrors its values for the adapter and for the deposit total. save checks
 * the input in a fixed order, then sends one PlasticBoxReturn with the stored working date and
 * shop, the crates, the paid-back amount and the account. On success it posts CustomerChange and
 * closes; submitFlag blocks a second send while the request runs.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.PlasticBoxReturn
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.service.PlasticBoxService
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity
import cn.solsarex.android.saas.sales_only.ui.module.home.PlasticBoxListActivity
import cn.solsarex.android.saas.sales_only.ui.widget.ReturnBoxAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_return_box.*

/**
 * 退筐: a customer brings crates back. The crates and counts come from PlasticBoxListActivity; the
 * deposit of each crate is credited to the customer, less what is paid back now from an account.
 */
class ReturnBoxActivity : ToolbarActivity() {

    companion object {
        fun start(context: Context, customer: Customer) {
            val intent = Intent(context, ReturnBoxActivity::class.java)
            intent.putExtra("customer", customer)
            context.startActivity(intent)
        }
    }

    private lateinit var customer: Customer
    // The current pick, sent to the crate picker so it opens with it, and replaced wholesale by
    // the picker's answer.
    private val boxMap = HashMap<String, PlasticBox>()
    // Same crates as boxMap's values, in the map's order; the adapter shows this list and it is
    // sent as the body's crates.
    private val boxList = arrayListOf<PlasticBox>()
    private val boxAdapter = ReturnBoxAdapter(boxList)
    // Null until an account is picked; it is required only when something is paid back.
    private var account: Account? = null
    private var submitFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_box)
        setToolbarTitle("退筐")
        customer = intent.getSerializableExtra("customer") as Customer
        tv_custom_name.text = "客户：${customer.name}"
        rv_box.layoutManager = LinearLayoutManager(this)
        rv_box.adapter = boxAdapter
        // With no crates yet, the total shows as zero.
        showTotal()
        tv_select_box.setOnClickListener {
            val intent = Intent(this, PlasticBoxListActivity::class.java)
            intent.putExtra(Constant.INTENT_PLASTIC_BOX, boxMap)
            startActivityForResult(intent, Constant.REQUEST_CODE_PLASTIC_BOX)
        }
        vg_account.setOnClickListener {
            startActivityForResult(Intent(this, AccountListActivity::class.java), Constant.REQUEST_CODE_ACCOUNT_LIST)
        }
        tv_submit.setOnClickListener { save() }
    }

    // Each crate's getTotalPrice summed; an empty list gives 0.0.
    private fun totalDeposit(): Double = boxList.sumOf { it.getTotalPrice() }

    private fun showTotal() {
        tv_total_deposit.text = "押金合计：${NumberUtils.toString(totalDeposit(), Constant.DEFAULT_SCALE)}元"
    }

    private fun save() {
        if (boxList.isEmpty()) {
            ToastUtils.show("请选择退还的筐")
            return
        }
        val paid = NumberUtils.toDouble(et_paid_amount.text.toString())
        // Example: with a deposit of 50, a refund of 60 is refused, and 50 or less passes.
        if (paid > totalDeposit()) {
            ToastUtils.show("退还金额不能大于押金合计")
            return
        }
        // Nothing paid back needs no account; any nonzero amount does.
        if (paid != 0.0 && account == null) {
            ToastUtils.show("请选择结算账户")
            return
        }
        // Set only after every check passes, so refused input never blocks the next try.
        if (submitFlag) return
        submitFlag = true
        val body = PlasticBoxReturn()
        body.custom_id = customer.custom_id ?: ""
        // The working date stored under "sp_tdate", which CustomerAmountsDetailActivity writes
        // after it checks the open date.
        body.tdate = SpUtils.getString("sp_tdate")
        body.shop_id = SpUtils.getString("sp_shop_id") ?: ""
        body.metarials = boxList
        body.paid_amount = NumberUtils.toStringDecimal(paid)
        // With no account, an empty id is sent.
        body.account_id = account?.accountId ?: ""
        body.note = et_note.text.toString()
        PlasticBoxService.returnPlasticBox(body)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<PlasticBoxReturn>() {
                    override fun onSucceed(t: PlasticBoxReturn?) {
                        ToastUtils.show("退筐成功")
                        EventBus.getDefault().post(CustomerChange())
                        // CustomerChange lets listening screens reload before this one closes.
                        finish()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        submitFlag = false
                    }

                    override fun showProgressDialog(): Context = this@ReturnBoxActivity
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            Constant.REQUEST_CODE_PLASTIC_BOX -> {
                // The map is cleared before the new pick is copied in, so crates left out of the
                // pick drop from the return.
                boxMap.clear()
                (data.getSerializableExtra(Constant.INTENT_PLASTIC_BOX) as HashMap<String, PlasticBox>?)?.let { boxMap.putAll(it) }
                boxList.clear()
                // boxList is rebuilt from the map, so the list, the adapter and the total match
                // the pick.
                boxList.addAll(boxMap.values)
                boxAdapter.notifyDataSetChanged()
                showTotal()
            }
            Constant.REQUEST_CODE_ACCOUNT_LIST -> {
                // Casts the "account" extra without a null check.
                account = data.getSerializableExtra("account") as Account
                tv_account.text = account?.name
            }
        }
    }
}
