/*
 * Lets the user edit a StockLossSearch (warehouse, begin date, end date) and hands it back to the
 * caller as an activity result. The search arrives as the "search" extra from start. Each date
 * picker writes straight into the held search and mirrors the value into its text view. The
 * warehouse choice comes back later through onActivityResult from WarehouseListActivity. Clear
 * swaps in a new empty search, and search returns the current one with RESULT_OK under the same
 * "search" key and finishes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.StockLossSearch
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.ui.listener.OnDateSetListener
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import kotlinx.android.synthetic.main.activity_stock_loss_filter.*

import java.util.Calendar

class FilterActivity : ToolbarActivity() {

    companion object {
        /**
         * Requires context to be an Activity, since the cast throws otherwise; request code 0 is
         * the code StockLossActivity.onActivityResult checks for.
         */
        fun start(context: Context, search: StockLossSearch) {
            val intent = Intent(context, FilterActivity::class.java)
                    .putExtra("search", search)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }

    private var search = StockLossSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_loss_filter)
        setToolbarTitle("搜索")
        // Replaces the default instance so the screen opens showing the caller's current filter; a
        // missing extra makes this cast throw because the target type is non-null.
        search = intent.getSerializableExtra("search") as StockLossSearch

        vg_warehouse.setOnClickListener { WarehouseListActivity.startFilterWarehouse(this@FilterActivity) }
        tv_warehouse.text = search.warehouseName
        tv_begin_date.text = search.beginDate
        vg_begin_date.setOnClickListener {
            // The picker always opens on today's date, not on the date already held in the search.
            val calendar = Calendar.getInstance()
            DatePickerDialog.newInstance(object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    search.beginDate = date
                    tv_begin_date.text = search.beginDate
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                    .show(supportFragmentManager, "")
        }
        tv_end_date.text = search.endDate
        vg_end_date.setOnClickListener {
            val calendar = Calendar.getInstance()
            DatePickerDialog.newInstance(object : OnDateSetListener() {
                override fun onDateSet(date: String) {
                    search.endDate = date
                    tv_end_date.text = search.endDate
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                    .show(supportFragmentManager, "")
        }

        btn_clear.setOnClickListener {
            // A new instance resets every field of the search to its default, including fields not
            // shown on this screen such as orderNo.
            search = StockLossSearch()
            tv_warehouse.text = search.warehouseName
            tv_begin_date.text = search.beginDate
            tv_end_date.text = search.endDate
        }
        btn_search.setOnClickListener {
            val intent = Intent()
                    .putExtra("search", search)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the warehouse picker's request code is handled. The warehouse is read under the
        // "intent_warehouse" key, and both id and name are stored so the name can be shown again
        // when this screen is reopened with the returned search.
        if (requestCode == Constant.REQUEST_CODE_WAREHOUSE && resultCode == Activity.RESULT_OK && data != null) {
            val warehouse = data.getSerializableExtra("intent_warehouse") as Warehouse
            tv_warehouse.text = warehouse.name
            search.warehouseId = warehouse.warehouse_id
            search.warehouseName = warehouse.name
        }
    }
}
