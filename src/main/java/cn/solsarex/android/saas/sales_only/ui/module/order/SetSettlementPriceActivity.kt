/*
 * Lets the user edit two prices on one goods item passed in as a Serializable extra: the
 * settlement unit price and the sales fee (sold_price). The item's sales price is shown read-only
 * next to them. Both input boxes warn by toast while the user types if settlement plus fee exceeds
 * the sales price. Confirm runs the same check and refuses to save if it fails. Otherwise it
 * writes both values back onto the item and returns the item as the result. For non-fixed items
 * the displayed prices go through UnitUtils, and on confirm the entered values are doubled when
 * SystemSettingsUtils.isOpenKg() is false.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import java.io.Serializable

/**
 * 名称：设置商品结算价格
 */
class SetSettlementPriceActivity : ToolbarActivity() {

    companion object {
        /**
         * The context must be an Activity, or the cast throws. The result comes back with request
         * code 0 under the key "salesOrderItem".
         */
        fun start(context: Context, salesOrderItem: GoodsItem) {
            val intent: Intent = Intent(context, SetSettlementPriceActivity::class.java)
            intent.putExtra("salesOrderItem", salesOrderItem as Serializable)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_settlement_price)
        setToolbarTitle("设置商品结算价")
        val salesOrderItem = intent.getSerializableExtra("salesOrderItem") as GoodsItem
        findViewById<TextView>(R.id.tv_name).text = salesOrderItem.name
        var price: String? = null
        var settlePrice: String? = null
        var soldPrice: String? = null
        // Non-fixed items (isFixed false and ifFixed not a fixed multi-unit) show all three prices
        // converted by UnitUtils.getPriceWithUnit(false, …). Fixed items show the raw strings.
        // ifFixed must be non-null here. On the fixed branch, price, settle_price and sold_price
        // must also be non-null, or the !! throws.
        if (!salesOrderItem.isFixed && !TransformUtil.isFixedMultiUnit(salesOrderItem.ifFixed!!)) {
            price = UnitUtils.getPriceWithUnit(false, salesOrderItem.price)
            settlePrice = UnitUtils.getPriceWithUnit(false, salesOrderItem.settle_price)
            soldPrice = UnitUtils.getPriceWithUnit(false, salesOrderItem.sold_price)
        } else {
            price = salesOrderItem.price!!
            settlePrice = salesOrderItem.settle_price!!
            soldPrice = salesOrderItem.sold_price!!
        }
        // One filter array is shared by both boxes, so settlement and fee follow the same
        // two-digit FloorValueFilter rule.
        val filters = arrayOf<InputFilter>(FloorValueFilter().setDigits(2)!!)
        findViewById<ClearEditText>(R.id.et_settlement_price).filters = filters
        findViewById<ClearEditText>(R.id.et_sold_price).filters = filters
        findViewById<TextView>(R.id.tv_price).text = NumberUtils.toStringDecimal(price)
        findViewById<ClearEditText>(R.id.et_settlement_price).setText(NumberUtils.toStringDecimal(settlePrice))
        // Puts the cursor after the prefilled text. If the text is null, the cursor goes to 0.
        findViewById<ClearEditText>(R.id.et_settlement_price).setSelection(findViewById<ClearEditText>(R.id.et_settlement_price).text?.length ?: 0)
        findViewById<ClearEditText>(R.id.et_sold_price).setText(NumberUtils.toStringDecimal(soldPrice))
        findViewById<ClearEditText>(R.id.et_sold_price).setSelection(findViewById<ClearEditText>(R.id.et_sold_price).text?.length ?: 0)
        findViewById<ClearEditText>(R.id.et_settlement_price).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // Example: price 10, fee 3, typed settlement 8 gives 11 > 10, so the toast shows.
                // When the fee box reads 0 there is no warning, however large the settlement is.
                // The toast only warns; the typed text is kept.
                val settlementPrice = NumberUtils.toDouble(s)
                val sellOutPrice = NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_sold_price))
                val grossProfit = NumberUtils.toDouble(findViewById<TextView>(R.id.tv_price))
                if (NumberUtils.add(settlementPrice, sellOutPrice) > grossProfit && NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_sold_price)) != 0.0) {
                    ToastUtils.show("结算单价 + 销售费用 不能大于 销售单价")
                }
            }
        })
        findViewById<ClearEditText>(R.id.et_sold_price).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // This reads the fee box itself, which holds the same text as s, and skips the
                // check when it parses to 0. Example: price 10, settlement 8, fee typed 3 gives a
                // warning; fee 2 gives none.
                val hasPrice = NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_sold_price))
                if (hasPrice == 0.0) {
                    return
                }
                val sellOutPrice = NumberUtils.toDouble(s)
                val settlementPrice = NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_settlement_price))
                val grossProfit = NumberUtils.toDouble(findViewById<TextView>(R.id.tv_price))
                if (NumberUtils.add(settlementPrice, sellOutPrice) > grossProfit) {
                    ToastUtils.show("结算单价 + 销售费用 不能大于 销售单价")
                }
            }
        })
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // These are var because the non-fixed branch below may double them before saving.
                var settlementPrice = NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_settlement_price))
                var sellOutPrice = NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_sold_price))
                val grossProfit = NumberUtils.toDouble(findViewById<TextView>(R.id.tv_price))
                // This is the same rule as the watchers, including the exemption for a zero fee,
                // but here a violation stops the save and the screen stays open.
                if (NumberUtils.add(settlementPrice, sellOutPrice) > grossProfit && NumberUtils.toDouble(findViewById<ClearEditText>(R.id.et_sold_price)) != 0.0) {
                    ToastUtils.show("结算单价 + 销售费用 不能大于 销售单价")
                    return
                }
                if (!salesOrderItem.isFixed && !TransformUtil.isFixedMultiUnit(salesOrderItem.ifFixed!!)) {
                    // Only non-fixed items with isOpenKg() false are doubled. Example: an entered
                    // fee of 3.5 is saved as NumberUtils.toString(7.0). Fixed items keep the
                    // values exactly as entered.
                    if (!SystemSettingsUtils.isOpenKg()) {
                        sellOutPrice *= 2
                    }
                    if (!SystemSettingsUtils.isOpenKg()) {
                        settlementPrice *= 2
                    }
                }
                // The values overwrite the fields on the item object read from the intent, and
                // that same object is returned under the key it arrived with.
                salesOrderItem.settle_price = NumberUtils.toString(settlementPrice)
                salesOrderItem.sold_price = NumberUtils.toString(sellOutPrice)

                val intent = Intent()
                intent.putExtra("salesOrderItem", salesOrderItem as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }
}
