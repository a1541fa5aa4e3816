/*
 * Opens the stock-loss form for an order that does not exist yet, either empty or pre-filled by
 * startForCopy. It replaces the inherited order-loading step with one that builds a
 * StockLossDetail from intent extras. Each missing extra falls back to the default warehouse,
 * today's date or the current user. The result goes to the inherited updateView. The toolbar is
 * replaced with one that offers back and history, and the state and order-number views are hidden.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.util.DateUtil

/**
 * 报损开单: a stock-loss order not saved yet. It is the draft form without a loaded order: the
 * warehouse is the default one, the date today and the applicant the current user, or the values
 * of the order being copied. Saving goes through the draft form's save, so a draft opens the
 * draft screen and a reported order its detail. The toolbar leads to the loss history.
 */
class StockLossAddActivity : StockLossDraftActivity() {

    companion object {
        /**
         * On the reading side every extra is optional: a copy passes them all, and a plain start
         * passes none.
         */
        fun startForCopy(context: Context, warehouse: Warehouse, products: ArrayList<GoodsItem>, tdate: String?, note: String?,
                         applicantId: String?, applicantName: String?) {
            val intent = Intent(context, StockLossAddActivity::class.java)
            intent.putExtra("warehouse", warehouse)
            intent.putExtra("products", products)
            intent.putExtra("tdate", tdate)
            intent.putExtra("note", note)
            intent.putExtra("applicantId", applicantId)
            intent.putExtra("applicantName", applicantName)
            context.startActivity(intent)
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Runs the draft form's setup first; the toolbar and views changed below must already
        // exist by then.
        super.onInit(savedInstanceState)
        val toolbarView = LayoutInflater.from(this).inflate(R.layout.view_toolbar_stock_loss_add, null)
        toolbarView.findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        toolbarView.findViewById<View>(R.id.tv_history).setOnClickListener {
            startActivity(Intent(this, StockLossActivity::class.java))
        }
        setToolbarContainer(toolbarView, false)
        findViewById<View>(R.id.tv_state).visibility = View.GONE
        findViewById<View>(R.id.tv_order_no).visibility = View.GONE
    }

    /**
     * There is no saved order to load: the form is filled from the copied order or the defaults.
     */
    override fun getStockLossDetailData() {
        val detail = StockLossDetail()
        // A nullable cast, so a start without extras takes the default warehouse.
        val warehouse = intent.getSerializableExtra("warehouse") as Warehouse?
        if (warehouse != null) {
            detail.warehouse_id = warehouse.warehouse_id
            detail.warehouse_name = warehouse.name
        } else {
            detail.warehouse_id = SpUtils.getString("sp_global_warehouse_id")
            detail.warehouse_name = SpUtils.getString("sp_global_warehouse_name")
        }
        @Suppress("UNCHECKED_CAST")
        val products = intent.getSerializableExtra("products") as ArrayList<GoodsItem>?
        if (products != null) {
            // Without products the detail keeps the list StockLossDetail starts with.
            detail.products = products
        }
        // Each field falls back on its own; for example, a copy without a date still gets today's
        // date.
        detail.tdate = intent.getStringExtra("tdate") ?: DateUtil.getDate()
        detail.note = intent.getStringExtra("note")
        detail.applicant_id = intent.getStringExtra("applicantId") ?: SpUtils.getString("sp_user_id")
        detail.applicant_user_name = intent.getStringExtra("applicantName") ?: SpUtils.getString("sp_user_name")
        // A new order is edited like a draft (pictures may be added).
        detail.state = "3"
        // Passed to the draft form's updateView as though it had been loaded.
        updateView(detail)
    }
}
