/*
 * Shows the past selling prices of one product, optionally limited to the current customer.
 * start() packs a GoodsItem, a customer id and sell_agent into the Intent. onInit reads them back
 * and builds the toolbar and header views. onLoad and the customer toggle both call
 * getSellProductHistory, which requests history for that single product. The first result fills
 * the header, and its history_list goes to onLoadSuccess for the adapter. The four fields are
 * shared state that onInit must fill before any request is built.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.solsarex.android.common.http.flowable.HttpObserver
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.History
import cn.solsarex.android.saas.sales_only.entity.SellProductHistoryReq
import cn.solsarex.android.saas.sales_only.entity.SellProductHistoryReqProduct
import cn.solsarex.android.saas.sales_only.entity.SellProductHistoryResult
import cn.solsarex.android.saas.sales_only.service.AgentService
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.ProductHistoryPriceAdapter
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

/**
 * 历史销售价
 */
class ProductHistoryPriceActivity : ListActivity<ProductHistoryPriceAdapter, History>() {

    /**
     * Placeholder until onInit replaces it with the GoodsItem from the Intent; every request field
     * for the product is read from it.
     */
    var goodItem = GoodsItem()
    /**
     * Normalised to "0" in onInit when absent or empty; it is sent only while
     * onlyShowCurrentCustomer is true.
     */
    var custom_id: String? = null
    /**
     * Starts false, so the first load covers all customers; the text-view click flips it.
     */
    var onlyShowCurrentCustomer = false
    var sell_agent: String? = null

    companion object {
        /**
         * The entity must survive getSerializableExtra, because onInit casts it straight back to
         * GoodsItem. A null custom_id is stored as a null extra, which onInit turns into "0".
         */
        fun start(activity: Context, entity: GoodsItem, custom_id: String? = null, sell_agent: String) {
            val intent = Intent(activity, ProductHistoryPriceActivity::class.java)
            intent.putExtra("goodItem", entity)
            intent.putExtra("custom_id", custom_id)
            intent.putExtra("sell_agent", sell_agent)
            activity.startActivity(intent)
        }
    }

    override fun getContentResId(): Int = R.layout.activity_product_history_price

    override fun onInit(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing or holds another type, so this activity is only
        // usable through start().
        goodItem = intent.getSerializableExtra("goodItem") as GoodsItem
        custom_id = intent.getStringExtra("custom_id")
        // Both null and "" end up as "0", so a later filtered request never sends an empty
        // customer id from here.
        if (custom_id.isNullOrEmpty()) {
            custom_id = "0"
        }
        sell_agent = intent.getStringExtra("sell_agent")
        initView()
    }

    /**
     * isLoadMore is ignored: each load, paging included, reissues the same single-product request.
     */
    override fun onLoad(isLoadMore: Boolean) {
        getSellProductHistory()
    }

    override fun onCreateAdapter(): ProductHistoryPriceAdapter {
        return ProductHistoryPriceAdapter(list)
    }

    fun initView() {
        setToolbarView()
        if (goodItem.isAgent) {
            this.findViewById<RoundTextView>(R.id.tv_isAgent).visibility = View.VISIBLE
        } else {
            this.findViewById<RoundTextView>(R.id.tv_isAgent).visibility = View.GONE
        }
        // Hides the info block for FIFO items; nothing in this class makes it visible again.
        if (goodItem.isAgentFifo || goodItem.isSelfFifo) {
            this.findViewById<ConstraintLayout>(R.id.cl_info).visibility = View.GONE
        }
        // Each tap flips the filter, swaps the left icon to match, and refetches right away, so
        // the list follows the new state without waiting for onLoad.
        this.findViewById<TextView>(R.id.tv_only_show_current_customer).setOnClickListener {
            onlyShowCurrentCustomer = !onlyShowCurrentCustomer
            if (onlyShowCurrentCustomer) {
                this.findViewById<TextView>(R.id.tv_only_show_current_customer).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_line_two_select_flag, 0, 0, 0)
            } else {
                this.findViewById<TextView>(R.id.tv_only_show_current_customer).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_line_un_select_flag, 0, 0, 0)
            }
            getSellProductHistory()
        }
    }


    private fun setToolbarView() {
        // Inflated with no parent and handed to setToolbarContainer; the title and back button are
        // then wired on the inflated view.
        val toolbarContainer = layoutInflater.inflate(R.layout.layout_toolbar_common2, null)
        setToolbarContainer(toolbarContainer)
        toolbarContainer.findViewById<TextView>(R.id.toolbar_title).text = "历史销售价"
        toolbarContainer.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
    }

    private fun getSellProductHistory() {
        // When the filter is off, custom_id is sent as "", so the request is not tied to a
        // customer. When it is on, the stored id is sent, possibly "0". The products list always
        // holds exactly one entry built from goodItem.
        val data = SellProductHistoryReq(
                custom_id = if (onlyShowCurrentCustomer) custom_id else "",
                owner_id = goodItem.owner_id,
                products = listOf(SellProductHistoryReqProduct(goodItem.agent_sell_id, goodItem.batch_number, goodItem.board_id, goodItem.container_no, goodItem.product_id, goodItem.warehouse_id)),
                sell_agent = sell_agent)
        // The response goes through ResponseTransformer.transform() and bindUntilDestroy() before
        // subscribing, and the observer's showProgressDialog hands it this activity as its
        // Context.
        AgentService.getSellProductHistory(data)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<SellProductHistoryResult>>() {
                    override fun showProgressDialog(): Context = this@ProductHistoryPriceActivity
                    override fun onSucceed(t: ArrayList<SellProductHistoryResult>?) {
                        // Only the first result is used. A null or empty list changes nothing, so
                        // the header and list keep whatever they showed before.
                        t?.firstOrNull()?.let {
                            this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_product_name)!!.text = it.name
                            // Agent items show the container number and other items show the batch
                            // number, in the same view.
                            if (this@ProductHistoryPriceActivity.goodItem.isAgent) {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_container_no)!!.text = it.container_no
                            } else {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_container_no)!!.text = it.batch_number
                            }
                            // Visibility is decided by reading back the text just set, so an empty
                            // container or batch value hides the view.
                            if (!this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_container_no)!!.text.isNullOrEmpty()) {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_container_no)!!.visibility = View.VISIBLE
                            } else {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_container_no)!!.visibility = View.GONE
                            }
                            // An empty owner name hides the view; otherwise only the text is set
                            // and visibility is left as it was.
                            if (it.owner_name.isNullOrEmpty()) {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_owner_name)!!.visibility = View.GONE
                            } else {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_owner_name)!!.text = it.owner_name
                            }
                            // A board number shows with the prefix "板号:". For example, "A3" shows
                            // as "板号:A3".
                            if (it.board_number.isNullOrEmpty()) {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_board_no)!!.visibility = View.GONE
                            } else {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_board_no)!!.visibility = View.VISIBLE
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_board_no)!!.text = "板号:" + it.board_number
                            }
                            // The price unit comes from goodItem.ifFixed. Fixed items use the
                            // package unit name from the result. Fixed multi-unit items use "件".
                            // All others use the configured weight unit. For example, a
                            // suggest_price of 12.5 on a fixed item with package unit "箱" shows as
                            // "12.5元/箱", assuming toStringDecimal keeps that value as it is.
                            val unitName = if (TransformUtil.isFixed(this@ProductHistoryPriceActivity.goodItem.ifFixed)) {
                                it.package_unit_name
                            } else if (TransformUtil.isFixedMultiUnit(this@ProductHistoryPriceActivity.goodItem.ifFixed)) {
                                "件"
                            } else {
                                SystemSettingsUtils.getWeightUnit()
                            }
                            // Suggested and average prices share unitName, so both read as
                            // "<amount>元/<unit>".
                            this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_suggest_price)!!.text = "${NumberUtils.toStringDecimal(it.suggest_price)}元/$unitName"
                            this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_avg_price)!!.text = "${NumberUtils.toStringDecimal(it.avg_price)}元/$unitName"
                            // When is_cost_and_profit() returns "0", the cost cell shows "-".
                            // Otherwise agent items show "/", and other items show the formatted
                            // cost_price, or "/" if it is empty.
                            if (it.is_cost_and_profit() == "0") {
                                this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_price)!!.text = "-"
                            } else {
                                if (this@ProductHistoryPriceActivity.goodItem.isAgent) {
                                    this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_price)!!.text = "/"
                                } else {
                                    if (!it.cost_price.isNullOrEmpty()) {
                                        this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_price)!!.text = "${NumberUtils.toStringDecimal(it.cost_price)}元/$unitName"
                                    } else {
                                        this@ProductHistoryPriceActivity.findViewById<TextView>(R.id.tv_price)!!.text = "/"
                                    }
                                }
                            }
                            // Swaps between the empty placeholder and the data block based on
                            // history_list, before the list itself is handed over.
                            if (it.history_list.isNullOrEmpty()) {
                                this@ProductHistoryPriceActivity.findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.VISIBLE
                                this@ProductHistoryPriceActivity.findViewById<LinearLayout>(R.id.ll_data).visibility = View.GONE
                            } else {
                                this@ProductHistoryPriceActivity.findViewById<LinearLayout>(R.id.ll_empty_view).visibility = View.GONE
                                this@ProductHistoryPriceActivity.findViewById<LinearLayout>(R.id.ll_data).visibility = View.VISIBLE
                            }
                            // Passes history_list, which may be null or empty, to the ListActivity
                            // base, which fills the adapter created by onCreateAdapter.
                            this@ProductHistoryPriceActivity.onLoadSuccess(it.history_list)
                        }
                    }
                })
    }

}
