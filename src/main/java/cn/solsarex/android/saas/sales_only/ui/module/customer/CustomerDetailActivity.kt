/*
 * onInit wires the buttons from the Customer passed in, and onLoad fetches its CustomerDetail,
 * which updateView turns into labelled text. The customer object is the shared state: updateView
 * copies the fetched name and phone into it, so the delete prompt and the phone-change screen use
 * the stored values. The detail stays null until a load succeeds. Star changes, deletion and an OK
 * from a child started with REQUEST_CODE_CUSTOMER all call setResult(RESULT_OK) for the caller.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerDetail
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_customer_detail.*

/**
 * 客户详情 of a customer picked in the customer list: its stored data, reloaded on each return, and
 * the ways on from here (edit, delete, change phone, opening debt and its records, usual customer).
 * A change answers RESULT_OK (REQUEST_CODE_CUSTOMER) so the list reloads.
 */
class CustomerDetailActivity : ProgressActivity() {

    // The "customer" extra is required, because casting a missing extra to the non-null Customer
    // throws.
    private lateinit var customer: Customer
    // While this is null, tapping the opening-debt entry does nothing.
    private var detail: CustomerDetail? = null

    override fun getContentResId(): Int = R.layout.activity_customer_detail

    override fun getToolbarTitle(): CharSequence = "客户详情"

    override fun onInit(savedInstanceState: Bundle?) {
        customer = intent.getSerializableExtra("customer") as Customer
        // Comes from the Customer passed in, not from the detail, and updateView never refreshes
        // it.
        tv_owed.text = String.format("累计欠款：¥%s", NumberUtils.toStringDecimal(customer.total_owed))
        setStarText()

        // CustomerUpdateActivity starts with REQUEST_CODE_CUSTOMER, so its OK is forwarded by
        // onActivityResult.
        btn_edit.setOnClickListener { CustomerUpdateActivity.start(this, customer.custom_id) }
        btn_delete.setOnClickListener { showDeleteDialog() }
        tv_modify_phone.setOnClickListener { CustomerModifyPhoneActivity.start(this, customer) }
        tv_init_owed.setOnClickListener { detail?.let { CustomerOwedActivity.start(this, it) } }
        // A null id is passed as an empty string.
        tv_init_record.setOnClickListener { InitAmountRecordListActivity.start(this, customer.custom_id ?: "") }
        // A customer with is_star 1 is sent "0" to clear the flag; any other value sends "1".
        tv_star.setOnClickListener { setUsual(if (customer.is_star == 1) "0" else "1") }
    }

    override fun onLoad() {
        CustomerService.getDetail(customer.custom_id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerDetail>() {
                    override fun onSucceed(t: CustomerDetail?) {
                        t?.let { updateView(it) }
                    }

                    // The page view shows the loading and error states of this request.
                    override fun showPageView(): IPageView = pageView
                })
    }

    private fun updateView(d: CustomerDetail) {
        detail = d
        // Copied so that later dialogs and screens opened from here see the stored name and phone.
        customer.name = d.name
        customer.phone = d.phone
        tv_name.text = d.name
        tv_phone.text = String.format("手机号：%s", d.phone ?: "")
        tv_type.text = String.format("客户分类：%s", d.type_name ?: "")
        // As on the customer form and list: "0" is an enabled customer, "1" a stopped one.
        tv_state.text = String.format("状态：%s", if (d.state == "1") "停用" else "启用")
        tv_init_amount.text = String.format("期初欠款：¥%s", NumberUtils.toStringDecimal(d.init_amount))
        tv_no.text = String.format("客户编号：%s", d.custom_no ?: "")
        // The car numbers are joined with commas, and a null list shows an empty value.
        tv_car_number.text = String.format("车牌号：%s", d.car_number?.joinToString(",") ?: "")
        tv_address.text = String.format("地址：%s", d.address ?: "")
        tv_note.text = String.format("备注：%s", d.note ?: "")
    }

    private fun setStarText() {
        tv_star.text = if (customer.is_star == 1) "取消常用客户" else "设为常用客户"
    }

    private fun setUsual(state: String) {
        val params = CustomSettingSetParams()
        params.state = state
        // The request carries a list holding just this customer's id, with a null id sent as an
        // empty string.
        params.custom_ids.add(customer.custom_id ?: "")
        CustomerService.setUsualCustom(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // The local flag changes only after the server accepts the change, and
                        // RESULT_OK then lets the list show the new star.
                        customer.set_star(if (state == "1") 1 else 0)
                        setStarText()
                        setResult(Activity.RESULT_OK)
                    }
                })
    }

    private fun showDeleteDialog() {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定删除客户${customer.name}？")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                // The dialog is dismissed before the delete request starts, and nothing is deleted
                // unless confirm is tapped.
                dialog.dismiss()
                delete()
            }
        })
        dialog.show(supportFragmentManager, "delete")
    }

    private fun delete() {
        CustomerService.delete(customer.custom_id ?: "")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("删除成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // A progress dialog covers the screen while the delete request runs.
                    override fun showProgressDialog(): Context = this@CustomerDetailActivity
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and result code are checked, so any OK under REQUEST_CODE_CUSTOMER
        // is passed on.
        if (requestCode == Constant.REQUEST_CODE_CUSTOMER && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
        }
    }

    companion object {
        /**
         * Started for a result under REQUEST_CODE_CUSTOMER, the same code this screen forwards.
         */
        fun start(context: Activity, customer: Customer) {
            val intent = Intent(context, CustomerDetailActivity::class.java).putExtra("customer", customer)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER)
        }
    }
}
