/*
 * Loads every customer matching the search text, sorts them by the first pinyin letter and returns
 * the tapped one to the calling activity. Each keystroke stores the trimmed keyword and calls
 * onLoad, whose answer is kept only if the keyword has not moved on. show then rebuilds the shared
 * list in place and notifies the adapter. A pick goes straight to finishWith unless this is a new
 * order for a real customer; then the overdue check runs first and may ask the user.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CheckCustomerOverDueResult
import cn.solsarex.android.saas.sales_only.entity.CustomSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.contact_list.util.HanziToPinyin
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerNewOrderAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

/**
 * The customer picker of billing: the walk-in customer (散客) and the pinned customers first, then
 * the rest by the first letter of their name; a search lists the matches by letter. The pick is
 * returned under "intent_customer". For a new order, a customer with overdue debt is only returned
 * after "继续开单".
 */
class CustomerListActivity : ProgressActivity() {

    /**
     * Owned by this activity and handed to the adapter once; show clears and refills it, so the
     * same instance must be kept.
     */
    private val list = ArrayList<Customer>()
    private val adapter by lazy { CustomerNewOrderAdapter(this, list) }
    private var keyword = ""
    private var isNewOrder = false
    /**
     * Only sent along with the overdue check, and may be null.
     */
    private var warehouseId: String? = null

    override fun onCreateContentResId(): Int = R.layout.activity_customer_list_new_order

    override fun isOpenResumeLoad(): Boolean = false

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择客户")
        isNewOrder = intent.getBooleanExtra(EXTRA_NEW_ORDER, false)
        warehouseId = intent.getStringExtra(EXTRA_WAREHOUSE_ID)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@CustomerListActivity)
            adapter = this@CustomerListActivity.adapter
        }
        adapter.setOnItemClickListener { _, _, position -> pick(list[position]) }
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // Every change reloads with no delay, so fast typing starts several requests; the
                // keyword check in onLoad keeps only the latest answer.
                keyword = s.toString().trim()
                onLoad()
            }
        })
    }

    override fun onLoad() {
        // The keyword is copied before the request, and Int.MAX_VALUE as the page size fetches all
        // matches in one answer.
        val word = keyword
        CustomerService.getList(0, Int.MAX_VALUE, word).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Customer>>() {
                    override fun onSucceed(t: ListData<Customer>?) {
                        // An answer to an older keyword is dropped.
                        if (word == keyword) show(t?.list ?: ArrayList())
                    }
                })
    }

    private fun show(customers: List<Customer>) {
        // Letters are computed for every row before sorting, because the sort reads firstChar.
        customers.forEach { it.firstChar = firstLetter(it.name) }
        list.clear()
        // Without a leading pinned row the adapter draws letter headers for every row (search mode).
        val pinnedBlock = keyword.isEmpty() && isNewOrder
        adapter.isSearch(!pinnedBlock)
        // Pinned means is_star 1 in the answer; outside the pinned block no rows are pulled out.
        val pinned = if (pinnedBlock) customers.filter { it.is_star == 1 } else emptyList()
        if (pinnedBlock) {
            // The walk-in row is built here with custom_id "0", which pick returns without the
            // overdue check.
            list.add(Customer().apply { custom_id = "0"; name = "散客"; firstChar = '#'; set_star(-1) })
            // -1 marks the pinned block at the top (the adapter draws no letter header for it).
            pinned.forEach { it.set_star(-1) }
            list.addAll(pinned)
        }
        // Letters sort before '#' because false orders before true; for example, firstChars B, #,
        // A become A, B, #. Rows already pinned are left out so none appear twice.
        list.addAll(customers.filter { it !in pinned }.sortedWith(compareBy({ it.firstChar == '#' }, { it.firstChar })))
        adapter.notifyDataSetChanged()
    }

    /** Pins (state "1") or unpins (state "0") the customers, then shows the list again. */
    fun setUsualCustom(params: CustomSettingSetParams) {
        CustomerService.setUsualCustom(params).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // A successful change reloads with the current keyword, so the pinned
                        // block shows the new state.
                        onLoad()
                    }
                })
    }

    private fun pick(customer: Customer) {
        // Outside a new order, and for the walk-in row, the pick is returned at once.
        if (!isNewOrder || customer.custom_id == "0") {
            finishWith(customer)
            return
        }
        CustomerService.checkCustomOverdue(customer.custom_id, warehouseId).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CheckCustomerOverDueResult>() {
                    override fun onSucceed(t: CheckCustomerOverDueResult?) {
                        // A null answer or an is_overdue of "0" returns the customer without
                        // asking.
                        if (t == null || "0" == t.is_overdue) {
                            finishWith(customer)
                            return
                        }
                        val dialog = CommonConfirmDialog.newInstance("是否继续开单？", "客户当前有欠款已逾期，是否继续开单？", true,
                                confirmText = "继续开单", cancelText = "查看逾期欠款", isShowCloseIcon = true)
                        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
                            override fun onConfirm() {
                                dialog.dismiss()
                                finishWith(customer)
                            }
                        })
                        dialog.setOnCancelClickListener(object : CommonConfirmDialog.OnCancelClickListener {
                            override fun onCancel() {
                                // Opens the amounts screen for this customer with the shop id from
                                // the check answer and type "3"; the customer is not returned on
                                // this path.
                                CustomerAmountsDetailActivity.start(this@CustomerListActivity, customer, t.shop_id, type = "3")
                            }
                        })
                        dialog.show(supportFragmentManager, "common")
                    }
                })
    }

    private fun finishWith(customer: Customer) {
        // The Customer is put into the result intent, so it has to be Serializable or Parcelable
        // for putExtra to accept it.
        setResult(Activity.RESULT_OK, Intent().putExtra("intent_customer", customer))
        finish()
    }

    /** A-Z from the pinyin of the first character; digits and anything else give '#'. */
    private fun firstLetter(name: String?): Char {
        // Empty or null names and names starting with a digit give '#' before any pinyin lookup.
        if (TextUtils.isEmpty(name) || Character.isDigit(name!![0])) return '#'
        val tokens = HanziToPinyin.getInstance().get(name.substring(0, 1))
        // Only the first character is converted. The first letter of its first token is
        // uppercased, and anything outside A-Z falls back to '#'.
        val letter = if (tokens.isNullOrEmpty() || tokens[0].target.isNullOrEmpty()) '#' else tokens[0].target[0].uppercaseChar()
        return if (letter in 'A'..'Z') letter else '#'
    }

    companion object {
        private const val EXTRA_NEW_ORDER = "is_new_order"
        private const val EXTRA_WAREHOUSE_ID = "warehouse_id"

        fun start(context: Context) {
            // The plain start opens the picker outside a new order, so no overdue check runs.
            start(context, false, null)
        }

        /** The caller (an Activity) gets the pick in onActivityResult under REQUEST_CODE_CUSTOMER. */
        fun start(context: Context, isNewOrder: Boolean, warehouseId: String?) {
            val intent = Intent(context, CustomerListActivity::class.java)
            intent.putExtra(EXTRA_NEW_ORDER, isNewOrder)
            intent.putExtra(EXTRA_WAREHOUSE_ID, warehouseId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER)
        }
    }
}
