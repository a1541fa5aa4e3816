/*
 * Lets the user narrow the give-order list by customer, warehouse and a date range. The search
 * object read from the intent in onCreate is changed in place from three directions: the customer
 * and warehouse pickers report through onActivityResult, the date dialogs write into it directly,
 * and the clear button swaps it for a fresh one. updateView mirrors it into the labels after each
 * change. Only the search button returns it; any other way out gives no result, so the caller
 * keeps its old conditions.
 */
package cn.solsarex.android.saas.sales_only.ui.module.give

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.GiveOrderSearch
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.module.common.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.util.DatePickerDialogUtils

import kotlinx.android.synthetic.main.activity_give_order_filter.*

/**
 * Edits a copy of the give-order list's GiveOrderSearch (customer, warehouse, dates) and hands it
 * back as the result under "search"; the list keeps its own until search is pressed.
 */
class FilterActivity : ToolbarActivity() {

    companion object {
        /**
         * context must be an Activity; the result comes back with request code 0, the one
         * SalesGiveOrderListActivity checks.
         */
        fun start(context: Context, search: GiveOrderSearch) {
            val intent = Intent(context, FilterActivity::class.java).putExtra("search", search)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }

    // Replaced in onCreate by the caller's search and again by the clear button; this default only
    // stands until onCreate reads the extra.
    private var search = GiveOrderSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_order_filter)
        setToolbarTitle("搜索")
        // A non-null cast, so a launch without the "search" extra fails here; start is the entry
        // point that always supplies it.
        search = intent.getSerializableExtra("search") as GiveOrderSearch
        updateView()

        // Both pickers answer through onActivityResult, where the request code tells them apart.
        vg_customer.setOnClickListener { CustomerListActivity.start(this) }
        vg_warehouse.setOnClickListener { WarehouseListActivity.startFilterWarehouse(this) }
        vg_begin_date.setOnClickListener {
            // The label's current text is passed in as the dialog's starting date, so it opens on
            // the chosen value. The callback sets both the field and the label, so no updateView
            // call is needed.
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    search.beginDate = date
                    tv_begin_date.text = date
                }
            }, tv_begin_date.text.toString())
        }
        vg_end_date.setOnClickListener {
            DatePickerDialogUtils.show(supportFragmentManager, object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    search.endDate = date
                    tv_end_date.text = date
                }
            }, tv_end_date.text.toString())
        }
        btn_clear.setOnClickListener {
            // The order number typed on the list stays; every other condition goes back to its
            // default.
            val orderNo = search.orderNo
            search = GiveOrderSearch()
            search.orderNo = orderNo
            updateView()
        }
        btn_search.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("search", search))
            finish()
        }
    }

    // Copies search into the labels; call it after any change to search made outside the date
    // callbacks.
    private fun updateView() {
        tv_customer.text = search.customName
        tv_warehouse.text = search.warehouseName
        tv_begin_date.text = search.beginDate
        tv_end_date.text = search.endDate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or one that returns no data, leaves the conditions as they were.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        if (requestCode == Constant.REQUEST_CODE_WAREHOUSE) {
            val warehouse = data.getSerializableExtra("intent_warehouse") as Warehouse
            search.warehouseId = warehouse.warehouse_id
            search.warehouseName = warehouse.name
        } else if (requestCode == Constant.REQUEST_CODE_CUSTOMER) {
            val customer = data.getSerializableExtra("intent_customer") as Customer
            search.customId = customer.custom_id
            search.customName = customer.name
        }
        // Runs for any OK result with data, even with an unmatched request code; it only re-reads
        // search.
        updateView()
    }
}
