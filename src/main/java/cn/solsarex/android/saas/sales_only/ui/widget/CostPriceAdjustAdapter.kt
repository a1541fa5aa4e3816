/*
 * Binds each GoodsItem row of a cost-price adjustment list. Each row shows the current cost price
 * with a per-unit suffix, and has an input field whose text is written back into the item's
 * cost_price_adjust. TransformUtil's reading of ifFixed picks both the price source and the unit.
 * Because the holder and its EditText are reused, convert replaces the old watcher and listeners
 * on each bind. It then resets the field from the item's own stored adjustment, so a row never
 * shows text typed into another item.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.InputFilter
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.ExtendedEditText
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CostPriceAdjustAdapter(list: MutableList<GoodsItem>?) : BaseQuickAdapter<GoodsItem, BaseViewHolder>(R.layout.item_cost_price_adjust, list) {

    override fun convert(helper: BaseViewHolder, item: GoodsItem) {
        val tvCostPrice: TextView = helper.getView(R.id.tv_cost_price)
        val llInput: LinearLayout = helper.getView(R.id.ll_input)
        val etCostPrice: ExtendedEditText = helper.getView(R.id.et_cost_price)
        val costPrice :String
        val costUnit :String
        // Fixed and fixed-multi-unit goods show cost_price unconverted. A fixed item uses its
        // package_unit_name as the unit, and a fixed-multi-unit item always uses the piece unit.
        if (TransformUtil.isFixedMultiUnit(item.ifFixed) || TransformUtil.isFixed(item.ifFixed)) {
            costPrice = NumberUtils.toStringDecimal(item.cost_price)
            costUnit = "元/" + if (TransformUtil.isFixed(item.ifFixed)) item.package_unit_name else "件"
        } else {
            // All other goods have their price converted through UnitUtils.getPriceWithUnit, and
            // the suffix takes the weight unit from system settings. The input row's unit label
            // reuses this suffix.
            costPrice = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, item.cost_price))
            costUnit = "元/" + SystemSettingsUtils.getWeightUnit()
        }
        tvCostPrice.text = "当前成本单价：¥" + costPrice + costUnit
        SpanUtil.setTextColorSpan(tvCostPrice, ContextCompat.getColor(context, R.color.color_ed), "¥")

        helper.setText(R.id.tv_goods_name, item.name)
                .setText(R.id.tv_cost_price_unit, costUnit)
        // setFilters swaps the field's whole filter array for this one FloorValueFilter with two
        // digits, so filters from earlier binds do not pile up.
        val inputFilters: Array<InputFilter?> = arrayOfNulls(1)
        inputFilters[0] = FloorValueFilter().setDigits(2)
        etCostPrice.setFilters(inputFilters)
        // Without this, watchers from earlier binds of this holder would stay attached and keep
        // writing into the items they captured.
        etCostPrice.clearTextChangedListeners()
        etCostPrice.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                item.cost_price_adjust = s.toString()
            }
        })
        // Assigning the focus listener replaces the previous one, so no clearing is needed. Focus
        // only swaps the border drawable of the input row.
        etCostPrice.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    llInput.setBackgroundResource(R.drawable.shape_rec_str_f40c0c_r6)
                } else {
                    llInput.setBackgroundResource(R.drawable.shape_rec_str_1_c2_r6)
                }
            }
        }

        // An adjustment that converts to 0.0 clears the field instead of showing zero. For
        // example, "12.5" is shown reformatted by NumberUtils.toStringDecimal, while "0" leaves
        // the field empty.
        if (NumberUtils.toDouble(item.cost_price_adjust) != 0.0) {
            etCostPrice.setText(NumberUtils.toStringDecimal(item.cost_price_adjust))
        } else {
            etCostPrice.text = null
        }
    }
}
