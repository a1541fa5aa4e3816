/*
 * Builds a give-away order from stock in the default warehouse. Stock rows load into stockList and
 * reload on every keystroke in the search box. Tapping a row turns it into a GoodsItem line that
 * is edited on the give keyboard, and confirmed lines go into goodsList. Both adapters hold
 * goodsList, so every change to it notifies both. refreshTotal recomputes the footer from
 * goodsList after each change, and save turns the lines into GiveOrderGoodsParams for the service.
 * Subclasses reuse the form by setting sellGiveId, warehouseId and customId and by overriding
 * onSaved.
 */
package cn.solsarex.android.saas.sales_only.ui.module.give

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.DataAuthEntity
import cn.solsarex.android.saas.sales_only.entity.GiveOrder
import cn.solsarex.android.saas.sales_only.entity.GiveOrderGoodsParams
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.common.CustomerListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.GoodsRightGiveAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.OrderGoodsGiveAdapter
import cn.solsarex.android.saas.sales_only.util.CustomKeyboardUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import kotlinx.android.synthetic.main.activity_give_order.*

/**
 * 赠送开单: goods of the default warehouse are picked from the stock list and given a count or
 * weight on the give keyboard; each line's value is its market value at today's price. The order is
 * saved as given (state "0", it leaves stock) or as a draft (state "3").
 */
open class GiveOrderActivity : ProgressActivity() {

    // Passed into GiveOrder on every save; null for a new order, and set by the draft subclass.
    protected var sellGiveId: String? = null
    protected var warehouseId: String? = null
    // "0" goes with the 散客 label set in onInit and onSaved; a customer picked in onActivityResult
    // replaces both.
    protected var customId: String? = "0"
    protected val stockList = ArrayList<Stock>()
    protected val goodsList = ArrayList<GoodsItem>()
    // Receives goodsList as well as stockList, which is why every change to goodsList also
    // notifies this adapter.
    protected val goodsAdapter by lazy { GoodsRightGiveAdapter(stockList, goodsList) }
    protected val cartAdapter by lazy { OrderGoodsGiveAdapter(goodsList) }
    // Null until the user types; sent as the search term of every stock request.
    private var keyword: String? = null
    // Set on the first save tap and cleared in onFinish, so repeated taps during a request do not
    // send a second order.
    private var isSubmitting = false

    override fun getContentResId(): Int = R.layout.activity_give_order

    override fun getToolbarTitle(): CharSequence = "赠送开单"

    override fun isOpenResumeLoad(): Boolean = false

    override fun onInit(savedInstanceState: Bundle?) {
        // With no stored default warehouse, loadGoods returns at once and the stock list stays
        // empty.
        warehouseId = SpUtils.getString("sp_global_warehouse_id")
        tv_warehouse.text = SpUtils.getString("sp_global_warehouse_name")
        tv_custom_name.text = "散客"
        tv_custom_name.setOnClickListener { CustomerListActivity.start(this) }

        rcy_goods.layoutManager = LinearLayoutManager(this)
        rcy_goods.adapter = goodsAdapter
        goodsAdapter.setOnItemClickListener { _, _, position -> pickStock(stockList[position]) }

        rcy_cart.layoutManager = LinearLayoutManager(this)
        rcy_cart.adapter = cartAdapter
        cartAdapter.setOnItemClickListener { _, _, position -> editLine(goodsList[position]) }
        cartAdapter.setOnItemLongClickListener { _, _, position ->
            showDeleteDialog(position)
            true
        }

        // Each change sends a new request, and each response replaces stockList as a whole, so the
        // list shows whichever response arrives last.
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                loadGoods()
            }
        })
        btn_history.setOnClickListener { startActivity(Intent(this, SalesGiveOrderListActivity::class.java)) }
        btn_draft.setOnClickListener { save("3") }
        btn_save.setOnClickListener { save("0") }
        // Shows zero totals before anything is loaded.
        refreshTotal()
    }

    override fun onLoad() {
        loadAuth()
        loadGoods()
    }

    /** Cost price and subtotal show only with the cost-price right. */
    private fun loadAuth() {
        SalesOrderService.getGiveAuth()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<DataAuthEntity>() {
                    override fun onSucceed(t: DataAuthEntity?) {
                        cartAdapter.isShowCostPriceAuth = t?.cost_price == "1"
                        cartAdapter.notifyDataSetChanged()
                    }
                })
    }

    protected fun loadGoods() {
        if (warehouseId.isNullOrEmpty()) {
            return
        }
        StockService().getProductList(0, Constant.PAGE_NUM2, "0", warehouseId, keyword, null, null, null, null, null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(t: ListData<Stock>?) {
                        // Cleared before filling: results replace the list and are never appended.
                        stockList.clear()
                        t?.list?.let { stockList.addAll(it) }
                        goodsAdapter.notifyDataSetChanged()
                    }
                })
    }

    /** A stock row already in the order opens its line again; otherwise a new line starts from it. */
    private fun pickStock(stock: Stock) {
        // A temporary line built only to compare against existing lines. indexOf uses GoodsItem's
        // equals, so the fields that decide a match are defined there.
        val item = GoodsItem()
        item.init(stock)
        val index = goodsList.indexOf(item)
        if (index >= 0) {
            editLine(goodsList[index])
        } else {
            // isNew is true, so the line joins goodsList only in onOkClick; closing the keyboard
            // without confirming adds nothing.
            showKeyboard(item, true)
        }
    }

    /**
     * A line keeps the stock limits and price of its stock row when that row is listed (a line of
     * a stored draft has none of its own).
     */
    private fun editLine(line: GoodsItem) {
        // Uses the same equals match as pickStock. A line whose stock row is not in the current,
        // keyword-filtered list keeps the limits it already has.
        for (stock in stockList) {
            val item = GoodsItem()
            item.init(stock)
            if (item == line) {
                line.maxPackageValue = item.maxPackageValue
                line.maxWeight = item.maxWeight
                // A line's own price is kept, so editing it again does not reprice it; only an
                // empty price is filled from stock.
                if (line.price.isNullOrEmpty()) {
                    line.price = item.price
                }
                break
            }
        }
        showKeyboard(line, false)
    }

    private fun showKeyboard(item: GoodsItem, isNew: Boolean) {
        CustomKeyboardUtils.showDialogForGive(this, item, object : CustomKeyboardUtils.OnGiveGoodsKeyClickListener {
            override fun onOkClick(count: String, weight: Double) {
                // The value is recomputed from the new quantities on every confirm. For example, 3
                // packages at price 12.5 on a piece-sold item give a market value of 37.5.
                item.packageValue = NumberUtils.toStringDecimal(count)
                item.weight = NumberUtils.toString(weight, 3)
                item.market_value = NumberUtils.toStringDecimal(marketValue(item))
                // A line being edited is already the object held in goodsList, so only a new line
                // is added.
                if (isNew) {
                    goodsList.add(item)
                }
                cartAdapter.notifyDataSetChanged()
                goodsAdapter.notifyDataSetChanged()
                refreshTotal()
            }
        })
    }

    private fun showDeleteDialog(position: Int) {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定删除该商品？")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                goodsList.removeAt(position)
                cartAdapter.notifyDataSetChanged()
                goodsAdapter.notifyDataSetChanged()
                refreshTotal()
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "delete")
    }

    protected fun refreshTotal() {
        var count = 0.0
        var weight = 0.0
        var value = 0.0
        for (item in goodsList) {
            count += NumberUtils.toDouble(item.packageValue)
            weight += NumberUtils.toDouble(item.weight)
            value += NumberUtils.toDouble(item.market_value)
        }
        // The weight total goes through UnitUtils and then has the configured weight unit
        // appended.
        tv_total.text = String.format("合计：%s件 %s%s  市值¥%s", NumberUtils.toStringDecimal(count),
                UnitUtils.getWeightWithUnit(weight.toString()), SystemSettingsUtils.weightUnit, NumberUtils.toStringDecimal(value))
    }

    private fun save(state: String) {
        // Checked before the submitting flag, so an empty order shows the hint every time and
        // never sets the flag.
        if (goodsList.isEmpty()) {
            ToastUtils.show("请选择赠送商品")
            return
        }
        if (isSubmitting) {
            return
        }
        isSubmitting = true
        val products = ArrayList<GiveOrderGoodsParams>()
        for (item in goodsList) {
            // board_id is sent only when the board setting is on; otherwise null is sent.
            products.add(GiveOrderGoodsParams(item.packageValue, item.weight, item.product_id, item.batch_number,
                    item.agent_sell_id, item.unit_id, if (SystemSettingsUtils.isOpenBoard()) item.board_id else null, item.market_value))
        }
        // The business date and the user come from stored preferences, not from the form.
        val order = GiveOrder(sellGiveId, warehouseId, customId, et_note.text.toString(), state,
                SpUtils.getString("sp_tdate"), SpUtils.getString("sp_user_id"), products)
        SalesOrderService.saveGiveOrder(order)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        onSaved(t)
                    }

                    override fun showProgressDialog(): Context = this@GiveOrderActivity

                    override fun onFinish() {
                        super.onFinish()
                        isSubmitting = false
                    }
                })
    }

    /** A given order opens its detail; a draft is kept for later and the form starts afresh. */
    protected open fun onSaved(order: SalesOrder?) {
        // The branch follows the state of the returned order, not which button was pressed.
        if (order?.state == "3") {
            ToastUtils.show("已存为草稿")
        } else {
            GiveOrderDetailActivity.start(this, order?.sell_give_id)
        }
        // Clears the lines, note and customer but keeps the warehouse, then reloads the stock
        // list.
        goodsList.clear()
        cartAdapter.notifyDataSetChanged()
        goodsAdapter.notifyDataSetChanged()
        et_note.setText(null)
        customId = "0"
        tv_custom_name.text = "散客"
        refreshTotal()
        loadGoods()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the customer picker is handled here, and subclasses inherit this handling.
        if (requestCode == Constant.REQUEST_CODE_CUSTOMER && resultCode == RESULT_OK && data != null) {
            val customer = data.getSerializableExtra("intent_customer") as Customer
            customId = customer.custom_id
            tv_custom_name.text = customer.name
        }
    }

    companion object {
        /**
         * Value of a line at today's price: packages for goods sold by the piece, net weight for
         * goods sold by weight.
         */
        fun marketValue(item: GoodsItem): Double {
            // Piece goods multiply packageValue by price; other goods multiply tareWeightWithUnit
            // by price. For example, a value of 2.5 at price 8 gives 20.
            return if (item.isFixed || TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                NumberUtils.mul(item.packageValue, item.price)
            } else {
                NumberUtils.mul(item.tareWeightWithUnit, item.price)
            }
        }
    }
}
