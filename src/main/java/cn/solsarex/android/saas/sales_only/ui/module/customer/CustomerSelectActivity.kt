/*
 * Lets the user pick customers for a batch maintainer setting, keeping the picks in checkList so
 * they survive searches and reloads. Each search keystroke reloads the first page of customers.
 * CustomerListObserver re-marks loaded customers whose custom_id is already in checkList. Item
 * taps and the select-all box both edit checkList and the isChecked flags. The isItemClick flag
 * lets code move the select-all box without its listener rewriting checkList. Confirm passes
 * checkList on to BatchSettingMaintainerActivity, and an OK result for REQUEST_CODE_EMPLOYEE_LIST
 * then closes this screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Flowable

class CustomerSelectActivity : PullToRefreshActivity<CustomerSelectAdapter, Customer>() {
    /**
     * Current search text; null until the user first types, and passed to the service as the name
     * filter.
     */
    private var keyword: String? = null
    /**
     * Selected customers, matched by custom_id, not by object identity, because reloads bring
     * fresh Customer objects.
     */
    private val checkList = ArrayList<Customer>()
    /**
     * Set just before code changes the select-all box, and cleared by the box's listener on its
     * next call.
     */
    private var isItemClick: Boolean = false

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CustomerSelectActivity::class.java))
        }
    }

    override fun onCreateToolbarTitle(): CharSequence {
        return "选择客户"
    }

    override fun onCreateAdapter(): CustomerSelectAdapter {
        return CustomerSelectAdapter(list)
    }

    /**
     * Every text change reloads from the first page, since onLoad(false) asks for a non-load-more
     * start.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<ClearEditText>(R.id.et_search).hint = "搜索客户名称"
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                onLoad(false)
            }
        })
        // A real tap replaces checkList with every loaded customer, or with nothing, and then
        // refreshes the count label.
        findViewById<CheckBox>(R.id.cb_select_all).setOnCheckedChangeListener { compoundButton, isChecked ->
            // Skip the "select all" handling when the change was made from code, not by a tap
            if (isItemClick) {
                isItemClick = false
                return@setOnCheckedChangeListener
            }
            setCheckedAll(isChecked)
            count()
        }
        findViewById<AppCompatButton>(R.id.btn_confirm).setOnClickListener {
            if (checkList.isEmpty()) {
                ToastUtils.showShort("请选择客户!")
            } else {
                // Hands over the checkList instance itself, with null as the third argument.
                BatchSettingMaintainerActivity.start(this@CustomerSelectActivity, checkList,null)
            }
        }
    }


    override fun onLoad(isLoadMore: Boolean) {
        // The start offset comes from the base class's listData, and requests use a page size of
        // 200.
        val start: Int = listData.getPageStart(isLoadMore)
        CustomerService.list(start, 200, null, null, null, keyword, "0").compose(RxHelper.ioMainThread())
                .compose(ResponseTransformer.transform())
                .flatMap { t ->
                    t.start = start
                    Flowable.just(t)
                }
                .compose(bindUntilDestroy())
                .subscribe(CustomerListObserver())

    }

    private inner class CustomerListObserver : HttpObserver<ListData<Customer>?>() {

        override fun showPageView(): IPageView {
            return pageView
        }

        /**
         * A null result skips the re-marking and onLoadSuccess, but the select-all sync and the
         * count still run.
         */
        override fun onSucceed(t: ListData<Customer>?) {
            t?.let {
                t.list.forEach { customer ->
                    checkList.forEach {
                        if (customer.custom_id == it.custom_id) {
                            customer.isChecked = true
                        }
                    }
                }
                onLoadSuccess(t)
            }
            val cbSelectAll = findViewById<CheckBox>(R.id.cb_select_all)
            val checkedAll = isCheckedAll()
            // For example, if all 5 loaded customers were already picked, checkedAll is true and
            // the box is ticked without clearing checkList.
            if (cbSelectAll.isChecked != checkedAll) {
                isItemClick = true
                cbSelectAll.isChecked = checkedAll
            }
            count()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val customer = adapter.getItem(position) as Customer
        var isHave = false
        // With an empty checkList, sizes is -1, the scan is skipped and the customer is appended.
        val sizes = checkList.size - 1
        if (sizes >= 0) {
            for (i in 0..sizes) {
                if (checkList[i].custom_id == customer.custom_id) {
                    checkList.removeAt(i)
                    isHave = true
                    break
                }
            }
        }

        if (!isHave) {
            checkList.add(customer)
        }


        // The flag is flipped after the list edit, so the list, not the flag, decides add or
        // remove.
        customer.isChecked = !customer.isChecked
        val cbSelectAll = findViewById<CheckBox>(R.id.cb_select_all)
        // Only an uncheck moves the box here; checking the last unchecked item leaves select-all
        // as it is.
        if (!customer.isChecked && cbSelectAll.isChecked) {
            // An uncheck turns select-all off; the flag makes that select-all callback skip
            // clearing checkList.
            isItemClick = true
            cbSelectAll.isChecked = false
        }
        adapter.notifyItemChanged(position)
        count()
    }

    private fun setCheckedAll(isCheck: Boolean) {
        // Unticking also drops selections made under an earlier search that are not in the current
        // data.
        checkList.clear()
        (adapter as CustomerSelectAdapter).data.forEach {
            it.isChecked = isCheck
            if (isCheck) {
                checkList.add(it)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * An empty list returns true, so a search with no matches ticks select-all.
     */
    private fun isCheckedAll(): Boolean {
        list.forEach {
            if (!it.isChecked) {
                return false
            }
        }
        return true
    }

    private fun count() {
        findViewById<TextView>(R.id.tv_select_num).text = "已选 ${checkList.size} 个客户"
    }

    /**
     * Any other request code or result code leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_EMPLOYEE_LIST && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_customer_select
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

}
