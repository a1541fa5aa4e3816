/*
 * Builds the numeric-keyboard popups used to edit one line of an order: sold goods, purchased
 * goods, agent goods, plastic boxes, extra charges, sales returns, purchase returns, gifts and box
 * returns. Each public showDialogFor* method inflates its own header layout, fills the fields from
 * the entity, installs input filters and text watchers, then passes an OnInnerKeyClick
 * implementation to showDialog. showDialog wraps that handler in a DialogKeyClickListener and pops
 * up CustomKeyboard with the header. Entered values reach the caller through the listener
 * interfaces declared at the bottom. Only the goods, buy and agent variants return the Dialog; the
 * others discard it.
 */
package cn.solsarex.android.saas.sales_only.util

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge
import cn.solsarex.android.saas.sales_only.entity.GoodsBuyReturnItem
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.entity.PlasticBox

import com.chhd.customkeyboard.CustomKeyboard
import com.chhd.customkeyboard.CustomKeyboardView
import kotlin.jvm.internal.Ref

/**
 * Has no fields, so calls share no state between dialogs; each call inflates a fresh header view.
 */
object CustomKeyboardUtils {

    /**
     * itemList is the rest of the order. It is used only to work out how much count and weight
     * remain for lines with the same product and batch. The returned Dialog lets the caller
     * dismiss it.
     */
    fun showDialogForGoods(context: Context, item: GoodsItem, itemList: ArrayList<GoodsItem>, onGoodsKeyClickListener: OnGoodsKeyClickListener): Dialog {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_goods, null)
        val flagView = view.findViewById<ImageView>(R.id.iv_flag)
        val agentView = view.findViewById<ImageView>(R.id.iv_agent)
        val goodsNameView = view.findViewById<TextView>(R.id.tv_goods_name)
        val numberView = view.findViewById<TextView>(R.id.tv_number)
        val countGroup = view.findViewById<ViewGroup>(R.id.vg_count)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        val weightGroup = view.findViewById<ViewGroup>(R.id.vg_weight)
        val weightEdit = view.findViewById<EditText>(R.id.et_weight)
        val weightUnitView = view.findViewById<TextView>(R.id.tv_weight_unit)
        val tareGroup = view.findViewById<ViewGroup>(R.id.vg_tare)
        val tareEdit = view.findViewById<EditText>(R.id.et_tare)
        val tareUnitView = view.findViewById<TextView>(R.id.tv_tare_unit)
        val priceGroup = view.findViewById<ViewGroup>(R.id.vg_price)
        val priceEdit = view.findViewById<EditText>(R.id.et_price)
        val commissionGroup = view.findViewById<ViewGroup>(R.id.vg_commission)
        val commissionEdit = view.findViewById<EditText>(R.id.et_commission)
        val commissionUnitView = view.findViewById<TextView>(R.id.tv_commission_unit)

        GoodUtil.setGoodIcon(item.ifFixed, flagView)
        agentView.visibility = if (item.isAgent()) View.VISIBLE else View.GONE
        goodsNameView.text = item.name?.trim()
        if (item.isAgent()) {
            // Only an empty string hides the batch label. A null container_no is not equal to "",
            // so the label stays visible and String.format prints it as "null".
            numberView.visibility = if (item.container_no == "") View.GONE else View.VISIBLE
            numberView.text = String.format("代卖批次：%s", item.container_no)
        } else {
            numberView.visibility = if (item.batch_number == "") View.GONE else View.VISIBLE
            numberView.text = String.format("自营批次：%s", item.batch_number)
        }

        // Only positive values are prefilled, so zero leaves the field empty. The count is written
        // with scale 0, so it has no decimals.
        if (NumberUtils.toDouble(item.packageValue) > .0) {
            countEdit.setText(NumberUtils.toString(item.packageValue, 0))
        }
        // The filter is installed after the prefill, so it checks only later edits and not the
        // prefilled text. This is because TextView applies filters inside setText.
        countEdit.filters = arrayOf(IntegerValueFilter())

        if (NumberUtils.toDouble(item.weightWithUnit) > .0) {
            weightEdit.setText(NumberUtils.toString(item.weightWithUnit, Constant.DEFAULT_SCALE))
        }
        weightEdit.filters = arrayOf(FloorValueFilter().setDigits(2))
        weightUnitView.text = SystemSettingsUtils.weightUnit

        // Unlike count, weight and price, tare is prefilled whenever it is not blank, so a tare of
        // "0" still shows.
        if (StringUtils.isNotBlank(item.tareWithUnit)) {
            tareEdit.setText(NumberUtils.toString(item.tareWithUnit, Constant.DEFAULT_SCALE))
        }
        // When the tare setting is off, both the row and the field are hidden. The tare value is
        // still passed on to GoodsInnerKeyClick.
        tareGroup.visibility = if (SalesSettingsUtils.isOpenTare()) View.VISIBLE else View.GONE
        tareEdit.visibility = if (SalesSettingsUtils.isOpenTare()) View.VISIBLE else View.GONE
        tareEdit.filters = arrayOf(FloorValueFilter().setDigits(2))
        tareUnitView.text = SystemSettingsUtils.weightUnit

        if (NumberUtils.toDouble(item.priceWithUnit) > .0) {
            priceEdit.setText(NumberUtils.toString(item.priceWithUnit, Constant.DEFAULT_SCALE))
        }
        priceEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        commissionGroup.visibility = if (item.OpenCommission()) View.VISIBLE else View.GONE
        commissionEdit.visibility = if (item.OpenCommission()) View.VISIBLE else View.GONE
        // Codes "1", "2" and "3" choose the unit label. Any other code, including null, leaves the
        // label empty.
        commissionUnitView.text = when (item.custom_commission_unit) {
            "1" -> "公斤/元"
            "2" -> "件/元"
            "3" -> "%"
            else -> ""
        }
        if (NumberUtils.toDouble(item.commissionWithUnit) > .0) {
            commissionEdit.setText(NumberUtils.toString(item.commissionWithUnit, Constant.DEFAULT_SCALE))
        }
        commissionEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        // The cap is the remaining package count after the other lines of the same product and
        // batch are taken off.
        val maxCount = getMaxCount(item, itemList)
        // The watchers are attached after the prefill, so prefilling does not fire them.
        countEdit.addTextChangedListener(GoodsCountTextWatcher(maxCount, item, weightEdit))

        // The weight cap is doubled when isOpenKg() is false. For example, a remaining weight of
        // 12.5 becomes 25. The count cap is not scaled. The doubled value goes to both the watcher
        // and GoodsInnerKeyClick.
        var maxWeight = getMaxWeight(item, itemList)
        if(!SystemSettingsUtils.isOpenKg()){
            maxWeight *= 2
        }
        weightEdit.addTextChangedListener(GoodsMaxWeightTextWatcher(maxWeight, item))
        // Fixed items cannot be weighed or tared here. Both branches set the state explicitly, so
        // the result does not depend on the layout's default.
        if (item.isFixed()) {
            weightEdit.isEnabled = false
            tareEdit.isEnabled = false
        } else {
            weightEdit.isEnabled = true
            tareEdit.isEnabled = true
        }
        val dialog = showDialog(view, GoodsInnerKeyClick(countEdit, weightEdit, tareEdit, priceEdit, commissionEdit, item, maxCount, maxWeight, onGoodsKeyClickListener))
        addTouchListener(countGroup, countEdit)
        addTouchListener(weightGroup, weightEdit)
        addTouchListener(tareGroup, tareEdit)
        addTouchListener(priceGroup, priceEdit)
        addTouchListener(commissionGroup, commissionEdit)
        return dialog
    }

    /**
     * A touch anywhere on the row is handled by an EditTextTouchListener bound to that row's
     * field.
     */
    private fun addTouchListener(viewGroup: ViewGroup, et: EditText) {
        viewGroup.setOnTouchListener(EditTextTouchListener(et))
    }

    /**
     * Starts from item.maxPackageValue and subtracts the count of every other matching line. Lines
     * are compared by identity (!==), so only this exact object is skipped. Each count goes
     * through toInt before it is subtracted. For example, a max of 10 with other lines holding 3
     * and 2 gives 5. Nothing clamps the result, so it can reach zero or go negative.
     */
    private fun getMaxCount(item: GoodsItem, itemList: ArrayList<GoodsItem>): Double {
        var ans = item.maxPackageValue
        val list = getSameItemList(item, itemList)
        for (other in list) {
            if (other!== item) {
                ans -= NumberUtils.toInt(other.packageValue).toDouble()
            }
        }
        return ans
    }

    /**
     * Works like getMaxCount, but subtracts the raw weight of the other lines as a Double, not
     * weightWithUnit. For example, a max of 50 with one other line of 20.5 gives 29.5, before the
     * caller does any doubling.
     */
    private fun getMaxWeight(item: GoodsItem, itemList: ArrayList<GoodsItem>): Double {
        var ans = item.maxWeight
        val list = getSameItemList(item, itemList)
        for (other in list) {

            if (other !== item ) {
                ans -= NumberUtils.toDouble(other.weight)
            }
        }
        return ans
    }

    /**
     * Agent lines match on container_no and product_id, and own-stock lines match on batch_number
     * and product_id. A line never matches across the agent/own split. The item itself is included
     * when it is in the list, so callers skip it by identity.
     */
    private fun getSameItemList(item: GoodsItem, salesOrderItemList: ArrayList<GoodsItem>): ArrayList<GoodsItem> {
        val list = ArrayList<GoodsItem>()
        salesOrderItemList.forEach {

            if (it.isAgent() && item.isAgent()) {
                    if (it.container_no == item.container_no && it.product_id == item.product_id) {
                        list.add(it)
                    }
                }else if(!it.isAgent() && !item.isAgent()){
                    if (it.batch_number == item.batch_number && it.product_id == item.product_id) {
                        list.add(it)
                    }
                }
            }
        return list
    }

    /**
     * Has no caps and no list of other lines. The only watcher links the count field to the weight
     * field through BuyWeightWatcher.
     */
    fun showDialogForBuy(context: Context, item: GoodsItem, onBuyKeyClickListener: OnBuyKeyClickListener): Dialog {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_buy, null)
        val flagView = view.findViewById<ImageView>(R.id.iv_flag)
        val agentView = view.findViewById<ImageView>(R.id.iv_agent)
        val goodsNameView = view.findViewById<TextView>(R.id.tv_goods_name)
        val countGroup = view.findViewById<ViewGroup>(R.id.vg_count)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        val weightGroup = view.findViewById<ViewGroup>(R.id.vg_weight)
        val weightEdit = view.findViewById<EditText>(R.id.et_weight)
        val weightUnitView = view.findViewById<TextView>(R.id.tv_weight_unit)
        val priceGroup = view.findViewById<ViewGroup>(R.id.vg_price)
        val priceEdit = view.findViewById<EditText>(R.id.et_price)

        GoodUtil.setGoodIcon(item.ifFixed, flagView)
        agentView.visibility = if (item.isAgent()) View.VISIBLE else View.GONE
        goodsNameView.text = item.name?.trim()

        if (NumberUtils.toDouble(item.packageValue) > .0) {
            countEdit.setText(NumberUtils.toString(item.packageValue, 0))
        }
        countEdit.filters = arrayOf(IntegerValueFilter())

        if (NumberUtils.toDouble(item.weightWithUnit) > .0) {
            weightEdit.setText(NumberUtils.toString(item.weightWithUnit, Constant.DEFAULT_SCALE))
        }
        weightEdit.filters = arrayOf(FloorValueFilter().setDigits(2))
        weightUnitView.text = SystemSettingsUtils.weightUnit

        if (NumberUtils.toDouble(item.priceWithUnit) > .0) {
            priceEdit.setText(NumberUtils.toString(item.priceWithUnit, Constant.DEFAULT_SCALE))
        }
        priceEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        // Attached after the prefill, so the initial text does not trigger it.
        countEdit.addTextChangedListener(BuyWeightWatcher(item, weightEdit))

        // Fixed items keep their weight read-only. Otherwise the field is explicitly enabled.
        if (item.isFixed()) {
            weightEdit.isEnabled = false
        } else {
            weightEdit.isEnabled = true

        }
        val dialog = showDialog(view, BuyDialogKeyClick(countEdit, weightEdit, priceEdit, item, onBuyKeyClickListener))
        addTouchListener(countGroup, countEdit)
        addTouchListener(weightGroup, weightEdit)
        addTouchListener(priceGroup, priceEdit)
        return dialog
    }


    /**
     * Prefills from the raw weight and price rather than the WithUnit values, and shows no weight
     * unit label.
     */
    fun showDialogForAgent(context: Context, item: GoodsItem, listener: OnAgentKeyClickListener): Dialog {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_agent, null)
        val flagView = view.findViewById<ImageView>(R.id.iv_flag)
        val agentView = view.findViewById<ImageView>(R.id.iv_agent)
        val goodsNameView = view.findViewById<TextView>(R.id.tv_goods_name)
        val countGroup = view.findViewById<ViewGroup>(R.id.vg_count)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        val weightGroup = view.findViewById<ViewGroup>(R.id.vg_weight)
        val weightEdit = view.findViewById<EditText>(R.id.et_weight)
        val priceGroup = view.findViewById<ViewGroup>(R.id.vg_price)
        val priceEdit = view.findViewById<EditText>(R.id.et_price)
        val agentComEdit = view.findViewById<EditText>(R.id.et_agent_com)
        val agentUnitGroup = view.findViewById<RadioGroup>(R.id.rg_agent_unit)
        val sellComEdit = view.findViewById<EditText>(R.id.et_sell_com)
        val sellUnitGroup = view.findViewById<RadioGroup>(R.id.rg_sell_unit)

        GoodUtil.setGoodIcon(item.ifFixed, flagView)
        agentView.visibility = if (item.isAgent()) View.VISIBLE else View.GONE
        goodsNameView.text = item.name?.trim()

        if (NumberUtils.toDouble(item.packageValue) > .0) countEdit.setText(NumberUtils.toString(item.packageValue, 0))
        countEdit.filters = arrayOf(IntegerValueFilter())

        // Count, weight and price are prefilled only when positive. The filters are set after
        // setText, so they apply only to later typing.
        if (NumberUtils.toDouble(item.weight) > .0) weightEdit.setText(NumberUtils.toString(item.weight, Constant.DEFAULT_SCALE))
        weightEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        if (NumberUtils.toDouble(item.price) > .0) priceEdit.setText(NumberUtils.toString(item.price, Constant.DEFAULT_SCALE))
        priceEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        // The watcher is attached after the prefill, and weight is editable only for items that
        // are not fixed.
        countEdit.addTextChangedListener(AgentWeightWatcher(item, weightEdit))
        weightEdit.isEnabled = !item.isFixed()

        // The commission is copied as the stored string without reformatting, and only when it
        // parses to a positive number.
        if (NumberUtils.toDouble(item.owner_commission) > .0) agentComEdit.setText(item.owner_commission)
        // An unknown or missing owner_commission_unit falls back to the per-count button.
        agentUnitGroup.check(when (item.owner_commission_unit) {
            "1" -> R.id.rb_agent_weight
            "2" -> R.id.rb_agent_count
            "3" -> R.id.rb_agent_pct
            else -> R.id.rb_agent_count
        })
        // Same rule as the owner commission: copy the raw string when positive. Codes "1", "2" and
        // "3" select the weight, count and percent buttons, and any other code selects the count
        // button.
        if (NumberUtils.toDouble(item.custom_commission) > .0) sellComEdit.setText(item.custom_commission)
        sellUnitGroup.check(when (item.custom_commission_unit) {
            "1" -> R.id.rb_sell_weight
            "2" -> R.id.rb_sell_count
            "3" -> R.id.rb_sell_pct
            else -> R.id.rb_sell_count
        })

        // The radio groups themselves are handed to the key handler, so the chosen units are read
        // when the user confirms.
        val dialog = showDialog(view, AgentDialogKeyClick(countEdit, weightEdit, priceEdit, agentComEdit, agentUnitGroup, sellComEdit, sellUnitGroup, item, listener))
        addTouchListener(countGroup, countEdit)
        addTouchListener(weightGroup, weightEdit)
        addTouchListener(priceGroup, priceEdit)
        return dialog
    }

    /**
     * Returns nothing, so the caller cannot dismiss this popup directly.
     */
    fun showDialogForBox(context: Context, box: PlasticBox, onBoxKeyClickListener: OnBoxKeyClickListener) {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_box, null)
        val nameView = view.findViewById<TextView>(R.id.tv_name)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        // The filter is set before setText, so the prefilled box count also passes through
        // IntegerValueFilter.
        countEdit.filters = arrayOf(IntegerValueFilter())
        nameView.text = box.name
        // Always prefilled, even when box.count is empty.
        countEdit.setText(box.count)

        showDialog(view, BoxKeyClick(countEdit, onBoxKeyClickListener))
    }

    fun showDialogForOther(context: Context, other: ExtraCharge, onBoxKeyClickListener: OnOtherKeyClickListener) {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_other, null)
        val nameView = view.findViewById<TextView>(R.id.tv_name)
        val priceEdit = view.findViewById<EditText>(R.id.et_price)
        // Filter first, then prefill, so a stored amount is also trimmed by the two-digit filter.
        priceEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        nameView.text = other.payment_type_name
        // The amount is shown as stored whenever it is not blank.
        if (StringUtils.isNotBlank(other.amount)) {
            priceEdit.setText(other.amount)
        }
        showDialog(view, OtherInnerKeyClick(onBoxKeyClickListener, priceEdit))
    }


    /**
     * Which fields are visible and editable depends on the item's ifFixed kind. The amount cap is
     * shared between two watchers through a Ref holder.
     */
    fun showDialogForReturn(context: Context, item: GoodsReturnItem, onReturnGoodsKeyClickListener: OnReturnGoodsKeyClickListener) {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_goods_return, null)
        val flagView = view.findViewById<ImageView>(R.id.iv_flag)
        val agentView = view.findViewById<ImageView>(R.id.iv_agent)
        val goodsNameView = view.findViewById<TextView>(R.id.tv_goods_name)
        val numberView = view.findViewById<TextView>(R.id.tv_number)

        val countGroup = view.findViewById<LinearLayout>(R.id.vg_count)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        val weightGroup = view.findViewById<LinearLayout>(R.id.vg_weight)
        val weightEdit = view.findViewById<EditText>(R.id.et_weight)
        val priceEdit = view.findViewById<EditText>(R.id.et_price)

        GoodUtil.setGoodIcon(item.ifFixed, flagView)
        agentView.visibility = if (item.isAgent()) View.VISIBLE else View.GONE
        goodsNameView.text = if (!item.product_level_name.isNullOrEmpty()) String.format("%s-%s", item.name, item.product_level_name) else item.name
        if (item.isAgent()) {
            numberView.visibility = if (item.container_no == "") View.GONE else View.VISIBLE
            numberView.text = String.format("代卖批次：%s", item.container_no)
        } else {
            numberView.visibility = if (item.batch_number == "") View.GONE else View.VISIBLE
            numberView.text = String.format("自营批次：%s", item.batch_number)
        }
        // The branch picks the count unit and the field layout. A multi-unit item shows only the
        // count and takes its unit from unit_name (!! throws if it is null). A bulk item shows
        // only the weight. A fixed item shows both, with weight read-only. Anything else shows
        // both, editable. The order matters because an item is checked against the kinds in that
        // sequence.
        val unit = if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
            countGroup.visibility = View.VISIBLE
            weightGroup.visibility = View.GONE
            countEdit.isEnabled = true
            weightEdit.isEnabled = false
            item.unit_name!!
        } else if (TransformUtil.isBulk(item.ifFixed)) {
            countGroup.visibility = View.GONE
            weightGroup.visibility = View.VISIBLE
            countEdit.isEnabled = false
            weightEdit.isEnabled = true
            "件"
        } else if (TransformUtil.isFixed(item.ifFixed)) {
            countGroup.visibility = View.VISIBLE
            weightGroup.visibility = View.VISIBLE
            countEdit.isEnabled = true
            weightEdit.isEnabled = false
            "件"
        } else {
            countGroup.visibility = View.VISIBLE
            weightGroup.visibility = View.VISIBLE
            countEdit.isEnabled = true
            weightEdit.isEnabled = true
            "件"
        }

        // The hint shows the returnable maximum with the unit chosen above. For example, a maximum
        // of 8 with unit "件" reads "最多8件".
        countEdit.hint = "最多" + item.max_return_package + unit

        // Only multi-unit items whose unit_level is not "1" may enter a count with two decimals.
        // All other items are limited to whole numbers.
        if (TransformUtil.isFixedMultiUnit (item.ifFixed) && item.unit_level != "1") {
            countEdit.filters = arrayOf(FloorValueFilter().setDigits(2))
        }else {
            countEdit.filters = arrayOf(IntegerValueFilter())
        }
        weightEdit.hint = "最多" + item.maxReturnWeightWithUnit + SystemSettingsUtils.weightUnit
        weightEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        priceEdit.hint = "最多" + item.max_return_amount + "元"
        priceEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        if (NumberUtils.toDouble(item.packageValue) > .0) {
            // Uses the same test as the filter choice, so a fractional count is kept as stored and
            // is not rounded to scale 0.
            if (TransformUtil.isFixedMultiUnit(item.ifFixed) && item.unit_level != "1") {
                countEdit.setText(item.packageValue)
            }else {
                countEdit.setText(NumberUtils.toString(item.packageValue, 0))
            }
        }

        // The test uses the raw weight, but the text written is weightWithUnit.
        if (NumberUtils.toDouble(item.weight) > .0) weightEdit.setText(item.weightWithUnit)

        if (NumberUtils.toDouble(item.amount) > .0) priceEdit.setText(item.amount)

        // This replaces the enabled state set in the branch above, so whether weight is editable
        // depends only on isFixed().
        weightEdit.isEnabled = !item.isFixed()

        // The product amount starts from the prefilled count and weight, before the watchers are
        // attached; the watchers then share and update it as the user types.
        val max = Ref.DoubleRef().apply { element = item.getProductAmount(weightEdit.text.toString(), countEdit.text.toString()) }
        // A mutable holder shared by ReturnAmountWatcher and ReturnOkKeyClick, so both read the
        // same unit string, and a change made through one is seen by the other.
        val unitRef = Ref.ObjectRef<String>().apply { element = unit }
        // Both watchers get the same max holder, so an update from either field is seen by the
        // other. They are attached after the prefill, so the initial values do not fire them.
        countEdit.addTextChangedListener(ReturnAmountWatcher(item, max, countEdit, weightEdit, priceEdit, unitRef))
        weightEdit.addTextChangedListener(ReturnWeightWatcher(item, max, weightEdit, countEdit, priceEdit))
        showDialog(view, ReturnOkKeyClick(item, countEdit, weightEdit, priceEdit, onReturnGoodsKeyClickListener, unitRef))
    }

    /**
     * Reuses the sales-return header, but always keeps all three fields and always uses "件" as the
     * count unit. isAgent and isFixed are read as properties on this type.
     */
    fun showDialogForBuyReturn(context: Context, item: GoodsBuyReturnItem, listener: OnReturnGoodsKeyClickListener) {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_goods_return, null)
        val flagView = view.findViewById<ImageView>(R.id.iv_flag)
        val agentView = view.findViewById<ImageView>(R.id.iv_agent)
        val goodsNameView = view.findViewById<TextView>(R.id.tv_goods_name)
        val numberView = view.findViewById<TextView>(R.id.tv_number)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        val weightEdit = view.findViewById<EditText>(R.id.et_weight)
        val priceEdit = view.findViewById<EditText>(R.id.et_price)

        GoodUtil.setGoodIcon(item.ifFixed, flagView)
        agentView.visibility = if (item.isAgent) View.VISIBLE else View.GONE
        goodsNameView.text = item.name?.trim()
        if (item.isAgent) {
            numberView.visibility = if (item.container_no == "") View.GONE else View.VISIBLE
            numberView.text = String.format("代卖批次：%s", item.container_no)
        } else {
            numberView.visibility = if (item.batch_number == "") View.GONE else View.VISIBLE
            numberView.text = String.format("自营批次：%s", item.batch_number)
        }

        countEdit.hint = "最多" + item.max_return_package + "件"
        countEdit.filters = arrayOf(IntegerValueFilter())
        weightEdit.hint = "最多" + item.maxReturnWeightWithBuyUnit + SystemSettingsUtils.weightUnit
        weightEdit.filters = arrayOf(FloorValueFilter().setDigits(2))
        priceEdit.hint = "最多" + item.max_return_amount + "元"
        priceEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        if (NumberUtils.toInt(item.packageValue) > 0) countEdit.setText(item.packageValue)
        if (NumberUtils.toDouble(item.weight) > .0) weightEdit.setText(item.weight)
        if (NumberUtils.toDouble(item.amount) > .0) priceEdit.setText(item.amount)

        // The watchers are attached after the prefill, so the initial values do not trigger them.
        countEdit.addTextChangedListener(BuyReturnCountWatcher(item, countEdit, weightEdit))
        // Weight is disabled only for fixed items. It is never re-enabled here, so otherwise the
        // layout's default applies.
        if (item.isFixed) weightEdit.isEnabled = false
        weightEdit.addTextChangedListener(BuyReturnWeightWatcher(weightEdit, item))
        priceEdit.addTextChangedListener(BuyReturnPriceWatcher(priceEdit, item))
        showDialog(view, BuyReturnKeyClick(item, countEdit, weightEdit, priceEdit, listener))
    }

    /**
     * The caps come straight from the item, with no deduction for other order lines, unlike
     * showDialogForGoods.
     */
    fun showDialogForGive(context: Context, item: GoodsItem, onGiveGoodsKeyClickListener: OnGiveGoodsKeyClickListener) {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_give, null)
        val flagView = view.findViewById<ImageView>(R.id.iv_flag)
        val agentView = view.findViewById<ImageView>(R.id.iv_agent)
        val goodsNameView = view.findViewById<TextView>(R.id.tv_goods_name)
        val numberView = view.findViewById<TextView>(R.id.tv_number)

        val countGroup = view.findViewById<LinearLayout>(R.id.vg_count)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        val weightGroup = view.findViewById<LinearLayout>(R.id.vg_weight)
        val weightEdit = view.findViewById<EditText>(R.id.et_weight)
        val weightUnitView = view.findViewById<TextView>(R.id.tv_weight_unit)

        // The filters are installed before the prefill, so the prefilled values pass through them
        // too.
        countEdit.filters = arrayOf(IntegerValueFilter())
        weightEdit.filters = arrayOf(FloorValueFilter().setDigits(2))

        GoodUtil.setGoodIcon(item.ifFixed, flagView)
        agentView.visibility = if (item.isAgent()) View.VISIBLE else View.GONE
        goodsNameView.text = item.name?.trim()
        if (item.isAgent()) {
            numberView.visibility = if (item.container_no == "") View.GONE else View.VISIBLE
            numberView.text = String.format("代卖批次：%s", item.container_no)
        } else {
            numberView.visibility = if (item.batch_number == "") View.GONE else View.VISIBLE
            numberView.text = String.format("自营批次：%s", item.batch_number)
        }

        // Prefilled whenever not blank, so a stored "0" still appears, unlike the positive-only
        // rule used by the sales dialog.
        if (StringUtils.isNotBlank(item.packageValue)) countEdit.setText(NumberUtils.toString(item.packageValue, 0))
        if (StringUtils.isNotBlank(item.weightWithUnit)) weightEdit.setText(NumberUtils.toString(item.weightWithUnit, Constant.DEFAULT_SCALE))
        weightUnitView.text = SystemSettingsUtils.weightUnit

        val maxCount = item.maxPackageValue
        countEdit.addTextChangedListener(GiveCountTextWatcher(maxCount, item, weightEdit))

        // Doubled under the same isOpenKg() rule as the sales dialog, and the doubled value also
        // goes to GiveInnerKeyClick.
        var maxWeight = item.maxWeight
        if(!SystemSettingsUtils.isOpenKg()){
            maxWeight *= 2
        }
        weightEdit.addTextChangedListener(GiveMaxWeightTextWatcher(maxWeight))

        // ifFixed!! throws if it is null. Multi-unit is checked before isFixed(), so a multi-unit
        // item hides the whole weight row. A bulk item that is not fixed hides the count row
        // instead. In the last branch weight is enabled and count keeps its default.
        if (TransformUtil.isFixedMultiUnit(item.ifFixed!!)) {
            weightGroup.visibility = View.GONE
            weightEdit.isEnabled = false
        }else if (item.isFixed()){
            weightEdit.isEnabled = false
        } else if (TransformUtil.isBulk(item.ifFixed!!)) {
            countGroup.visibility = View.GONE
            countEdit.isEnabled = false
        } else {
            weightEdit.isEnabled = true

        }
        showDialog(view, GiveInnerKeyClick(countEdit, weightEdit, item, maxCount, maxWeight, onGiveGoodsKeyClickListener))
    }

    /**
     * Unlike showDialogForBox, fractional counts with two decimals are accepted.
     */
    fun showDialogForBoxReturn(context: Context, box: PlasticBox, onBoxKeyClickListener: OnBoxKeyClickListener) {
        val view = View.inflate(context, R.layout.layout_custom_keyboard_header_box_return, null)
        val nameView = view.findViewById<TextView>(R.id.tv_name)
        val countEdit = view.findViewById<EditText>(R.id.et_count)
        countEdit.filters = arrayOf(FloorValueFilter().setDigits(2))
        // Any nonzero count is prefilled, including a negative one. Only exactly zero leaves the
        // field empty.
        if (NumberUtils.toDouble(box.count) != .0) {
            countEdit.setText(NumberUtils.toStringDecimal(box.count))
        }
        nameView.text = box.name
        showDialog(view, BoxReturnKeyClick(countEdit, onBoxKeyClickListener))
    }

    /**
     * Every dialog goes through here: the per-dialog handler is wrapped in DialogKeyClickListener,
     * and the Dialog returned by CustomKeyboard.show is passed back.
     */
    private fun showDialog(view: View, onInnerKeyClick: OnInnerKeyClick): Dialog {
        return CustomKeyboard.popup()
                .setOnKeyClickListener(DialogKeyClickListener(onInnerKeyClick))
                .show(view)
    }

    /**
     * The only result listener that also has onDismiss. count is an Int here, while the return,
     * give and box listeners use a String count.
     */
    interface OnGoodsKeyClickListener {
        fun onOkClick(count: Int, weight: Double, tare: Double, price: Double, commission: Double)
        fun onDismiss()
    }

    interface OnBuyKeyClickListener {
        fun onOkClick(count: Int, weight: Double, price: Double)
    }

    /**
     * Besides the commission amounts, this listener receives each commission's unit as a String.
     */
    interface OnAgentKeyClickListener {
        fun onOkClick(count: Int, weight: Double, price: Double, agentCom: Double, agentComUnit: String, sellCom: Double, sellComUnit: String)
    }

    interface OnBoxKeyClickListener {
        fun onOkClick(count: String)
    }
    interface OnOtherKeyClickListener {
        fun onOkClick(price: Double)
    }

    /**
     * Shared by the sales-return and purchase-return dialogs.
     */
    interface OnReturnGoodsKeyClickListener {
        fun onOkClick(count: String, weight: Double, price: Double)
    }

    interface OnGiveGoodsKeyClickListener {
        fun onOkClick(count: String, weight: Double)
    }

    /**
     * Implemented separately for each dialog type and called through DialogKeyClickListener.
     * onOkClick receives the keyboard view and the Dialog so the handler can read the fields and
     * close the popup.
     */
    interface OnInnerKeyClick {
        fun onOkClick(parent: CustomKeyboardView, dialog: Dialog)
        fun onDismiss()
    }
}
