/*
 * Runs a filter form for the complaint list. It works on one ComplainSearch object that arrives in
 * the intent and is returned whole. Pickers for staff, supplier and batch answer through
 * onActivityResult, dialogs for state and dates answer through callbacks, and every change ends
 * with showSearch(). showSearch() writes every field back into the views, including both
 * order-number EditTexts, so each path first copies the typed order numbers into search. Without
 * that copy, anything typed would be lost on the next redraw.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.ComplainSearch
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.Supplier
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Edits a copy of the complaint list's search and hands it back under "search" (request code
 * REQUEST_CODE_COMPLAIN_FILTER) when 搜索 is pressed.
 */
class ComplainFilterActivity : ToolbarActivity() {

    companion object {
        /**
         * The result arrives in the caller's onActivityResult under REQUEST_CODE_COMPLAIN_FILTER,
         * and the edited search is under "search".
         */
        fun start(activity: Activity, search: ComplainSearch) {
            val intent = Intent(activity, ComplainFilterActivity::class.java).putExtra("search", search)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_COMPLAIN_FILTER)
        }
    }

    /**
     * This list runs in step with dealStates: the label at index i names the state value at index
     * i.
     */
    private val dealStateNames = listOf("全部", "待受理", "已完成", "已关闭")
    /**
     * A null value stands for 全部, meaning no state filter.
     */
    private val dealStates = listOf(null, "1", "5", "6")
    private var search = ComplainSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_filter)
        setToolbarTitle("筛选")
        // The "search" extra must be present, because a missing extra makes this non-null cast
        // throw.
        search = intent.getSerializableExtra("search") as ComplainSearch
        showSearch()

        findViewById<TextView>(R.id.tv_deal_state).setOnClickListener {
            // The preselected row is the index of the current state in dealStates. For example, a
            // null state gives 0 (全部) and "5" gives 2 (已完成). A value not in the list gives -1.
            MaterialDialog.Builder(this)
                    .title("处理结果")
                    .items(dealStateNames)
                    .itemsCallbackSingleChoice(dealStates.indexOf(search.dealState)) { _, _, position, _ ->
                        search.dealState = dealStates[position]
                        search.dealStateName = dealStateNames[position]
                        // The typed order numbers are saved first because showSearch() below
                        // overwrites both EditTexts from search.
                        search.orderNo = findViewById<EditText>(R.id.et_order_no).text.toString()
                        search.buyOrderNo = findViewById<EditText>(R.id.et_buy_order_no).text.toString()
                        showSearch()
                        true
                    }
                    .show()
        }
        findViewById<TextView>(R.id.tv_complain_user).setOnClickListener {
            // The picked employee comes back under REQUEST_CODE_EMPLOYEE_LIST and is applied in
            // onActivityResult.
            EmployeeListActivity.startForAll(this, SpUtils.getString("sp_shop_id"))
        }
        findViewById<TextView>(R.id.tv_supplier).setOnClickListener { SupplierListActivity.start(this) }
        findViewById<TextView>(R.id.tv_batch).setOnClickListener { BatchInfoActivity.start(this) }
        findViewById<TextView>(R.id.tv_begin_date).setOnClickListener {
            // The picker opens on the current begin date, or on "" when none is set yet.
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    search.beginDate = date
                    // The typed fields are copied here for the same reason as in the state dialog,
                    // since showSearch() follows.
                    search.orderNo = findViewById<EditText>(R.id.et_order_no).text.toString()
                    search.buyOrderNo = findViewById<EditText>(R.id.et_buy_order_no).text.toString()
                    showSearch()
                }
            }, search.beginDate ?: "")
        }
        findViewById<TextView>(R.id.tv_end_date).setOnClickListener {
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    search.endDate = date
                    search.orderNo = findViewById<EditText>(R.id.et_order_no).text.toString()
                    search.buyOrderNo = findViewById<EditText>(R.id.et_buy_order_no).text.toString()
                    showSearch()
                }
            }, search.endDate ?: "")
        }
        findViewById<TextView>(R.id.btn_clear).setOnClickListener {
            // A fresh ComplainSearch also empties the typed order numbers, because showSearch()
            // writes its blank values into the EditTexts.
            search = ComplainSearch()
            showSearch()
        }
        findViewById<TextView>(R.id.btn_search).setOnClickListener {
            // The EditTexts are read one last time, because typed text only reaches search at
            // these copy points.
            search.orderNo = findViewById<EditText>(R.id.et_order_no).text.toString()
            search.buyOrderNo = findViewById<EditText>(R.id.et_buy_order_no).text.toString()
            setResult(Activity.RESULT_OK, Intent().putExtra("search", search))
            finish()
        }
    }

    /**
     * Data flows one way here, from search to the views. Nothing typed is kept unless a caller
     * copied it into search beforehand.
     */
    private fun showSearch() {
        findViewById<EditText>(R.id.et_order_no).setText(search.orderNo)
        findViewById<EditText>(R.id.et_buy_order_no).setText(search.buyOrderNo)
        findViewById<TextView>(R.id.tv_deal_state).text = search.dealStateName
        findViewById<TextView>(R.id.tv_complain_user).text = search.complainUserName
        findViewById<TextView>(R.id.tv_supplier).text = search.supplierName
        findViewById<TextView>(R.id.tv_batch).text = search.batchNumberName
        findViewById<TextView>(R.id.tv_begin_date).text = search.beginDate
        findViewById<TextView>(R.id.tv_end_date).text = search.endDate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or one with no data leaves search and the screen untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // The typed order numbers survive the redraw.
        search.orderNo = findViewById<EditText>(R.id.et_order_no).text.toString()
        search.buyOrderNo = findViewById<EditText>(R.id.et_buy_order_no).text.toString()
        // A request code not listed here changes nothing but the typed order numbers and then
        // redraws.
        when (requestCode) {
            Constant.REQUEST_CODE_EMPLOYEE_LIST -> {
                val employee = data.getSerializableExtra("employee") as Employee
                search.complainUserId = employee.user_id
                search.complainUserName = employee.name
            }
            Constant.REQUEST_CODE_SUPPLIER_LIST -> {
                val supplier = data.getSerializableExtra("supplier") as Supplier
                search.supplierId = supplier.supplier_id
                search.supplierName = supplier.name
            }
            Constant.REQUEST_CODE_BATCH_INFO_LIST -> {
                val batch = data.getSerializableExtra("batchInfo") as BatchInfo
                // The batch's batch_number is stored as the filter id, and its name is stored as
                // the label shown.
                search.batchNumberId = batch.batch_number
                search.batchNumberName = batch.name
            }
        }
        showSearch()
    }
}
