/*
 * Loads every maintainer candidate in one request, filtered by a search word. Choices are kept in
 * selectList, shown as chips in a three-column grid, and marked with is_check on the loaded rows.
 * Both views are redrawn whenever either one changes, and rows are matched by user_id. On confirm,
 * the screen either returns the chosen staff to its caller or, when customers were passed in,
 * saves the staff for all of them through CustomerService and closes on success.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.BatchSettingMaintainerAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.BatchSettingMaintainerSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 设置维护人: staff are picked as maintainers. Given customers (批量设置 from CustomerSelectActivity)
 * the choice is saved for all of them here; otherwise the picked staff go back to the caller
 * (CustomerAddActivity) under "selectList". Both answer under REQUEST_CODE_EMPLOYEE_LIST.
 */
class BatchSettingMaintainerActivity : ListActivity<BatchSettingMaintainerAdapter, Employee>() {

    private var keyword: String? = null
    /**
     * This list is the source of truth for the selection. The is_check flag on loaded rows is only
     * a copy of it and is rebuilt on every load.
     */
    private val selectList = ArrayList<Employee>()
    private var customerList: ArrayList<Customer>? = null
    /**
     * The chip adapter shares selectList itself, so removals by position here match positions
     * there.
     */
    private val selectAdapter by lazy { BatchSettingMaintainerSelectAdapter(selectList) }

    companion object {
        /**
         * The context must be an Activity. Any other context fails the cast.
         */
        fun start(context: Context, customerList: ArrayList<Customer>?, selectList: ArrayList<Employee>?) {
            val intent = Intent(context, BatchSettingMaintainerActivity::class.java)
            intent.putExtra("customerList", customerList)
            intent.putExtra("selectList", selectList)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_EMPLOYEE_LIST)
        }
    }

    override fun getContentResId(): Int = R.layout.activity_batch_setting_maintainer

    override fun onCreateAdapter(): BatchSettingMaintainerAdapter = BatchSettingMaintainerAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("设置维护人")
        // The value is null when no customers were given, which puts confirm() into
        // return-to-caller mode.
        customerList = intent.getSerializableExtra("customerList") as ArrayList<Customer>?
        (intent.getSerializableExtra("selectList") as ArrayList<Employee>?)?.let { selectList.addAll(it) }

        findViewById<ClearEditText>(R.id.et_search).hint = "搜索员工名称"
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                onLoad(false)
            }
        })

        val rcySelect = findViewById<RecyclerView>(R.id.rcy_select)
        rcySelect.layoutManager = GridLayoutManager(this, 3)
        rcySelect.adapter = selectAdapter
        // Tapping a chosen name drops it again.
        selectAdapter.setOnItemClickListener { _, _, position ->
            val removed = selectList.removeAt(position)
            list.firstOrNull { it.user_id == removed.user_id }?.is_check = false
            selectAdapter.notifyDataSetChanged()
            adapter.notifyDataSetChanged()
            count()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { confirm() }
        count()
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Everything is fetched at once from offset 0 with no size cap, and isLoadMore is not
        // used.
        FinanceService.getEmployeeListMaintainer(0, Int.MAX_VALUE, keyword)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Employee>>() {
                    override fun onSucceed(t: ListData<Employee>?) {
                        val employees = t?.list ?: ArrayList()
                        for (employee in employees) {
                            // Ticks are rebuilt from selectList, so a choice stays marked across
                            // searches even after its row dropped out of a result.
                            employee.is_check = selectList.any { it.user_id == employee.user_id }
                        }
                        // A null reply loads an empty list.
                        onLoadSuccess(employees)
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val employee = list[position]
        // For example, if the tapped user is at chip index 2, the user is removed and unticked. At
        // -1, the user is added and ticked.
        val index = selectList.indexOfFirst { it.user_id == employee.user_id }
        if (index >= 0) {
            selectList.removeAt(index)
        } else {
            selectList.add(employee)
        }
        employee.is_check = index < 0
        adapter.notifyItemChanged(position)
        selectAdapter.notifyDataSetChanged()
        count()
    }

    private fun count() {
        findViewById<TextView>(R.id.tv_select).text = "已选 ${selectList.size} 个维护人"
    }

    private fun confirm() {
        val customers = customerList
        // Without customers, the selection goes back as it is, even when it is empty.
        if (customers.isNullOrEmpty()) {
            setResult(Activity.RESULT_OK, Intent().putExtra("selectList", selectList))
            finish()
            return
        }
        // Saving for customers needs at least one maintainer.
        if (selectList.isEmpty()) {
            ToastUtils.show("请选择维护人")
            return
        }
        // Both id lists are sent comma-joined. Customers A and B with staff u1 and u2 send "A,B"
        // and "u1,u2", and a null id becomes an empty item between commas.
        CustomerService.setCustomSave(customers.joinToString(",") { it.custom_id ?: "" },
                selectList.joinToString(",") { it.user_id ?: "" })
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("设置成功")
                        // The save result is returned with no data, so the caller only learns that
                        // saving succeeded.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun showProgressDialog(): Context = this@BatchSettingMaintainerActivity
                })
    }
}
