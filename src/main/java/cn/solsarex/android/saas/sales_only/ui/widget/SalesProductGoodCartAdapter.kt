/*
 * Renders GoodsItem cart lines in a BaseQuickAdapter list. convert writes the name and amount,
 * then builds a quantity string and a price string from ifFixed through TransformUtil and from
 * SystemSettingsUtils. It also stripes rows by position and sends taps on the content area to the
 * adapter's item click listener.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesProductGoodCartAdapter(data: MutableList<GoodsItem>?) : BaseQuickAdapter<GoodsItem, BaseViewHolder>(R.layout.item_sales_product_good_cart, data) {

    override fun convert(helper: BaseViewHolder, item: GoodsItem) {
        val llContent = helper.getView<LinearLayout>(R.id.content)
        val tvNumber = helper.getView<TextView>(R.id.tv_number)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)

        helper.setText(R.id.tv_product_name, item.name)
                .setText(R.id.tv_amount, NumberUtils.toStringDecimal(item.amount))

        var number = ""
        var price: String? = ""
        // The first matching ifFixed check wins, and number can span two lines: the package count,
        // then after a newline the net weight with the settings weight unit.
        if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
            number = "${NumberUtils.toStringDecimal(item.packageValue)}${item.unit_name}"
            price = NumberUtils.toStringDecimal(item.price)
        } else if (TransformUtil.isBulk(item.ifFixed)) {
            number = NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
            // Bulk and default prices pass through UnitUtils.getPriceWithUnit before formatting,
            // while multi-unit and fixed prices format item.price directly.
            price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(item.price))
        } else if (TransformUtil.isFixed(item.ifFixed)) {
            number = "${NumberUtils.toStringDecimal(item.packageValue)}${item.package_unit_name}" +
                    if (SystemSettingsUtils.isOpenFixedWeight()) "\n" + NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit() else ""
            price = NumberUtils.toStringDecimal(item.price)
        } else {
            number = "${NumberUtils.toStringDecimal(item.packageValue)}${item.package_unit_name}" +
                    "\n" + NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
            // In the default branch, a template "2" calibration item whose pricing unit is not "0"
            // shows sales_price exactly as stored, with no number formatting.
            price = if (SystemSettingsUtils.getSellTemplateId() == "2"
                    && TransformUtil.isCalibration(item.ifFixed)
                    && "0" != item.compute_price_unit_id) {
                item.sales_price
            } else {
                NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(item.price))
            }
        }

        tvNumber.text = number
        tvPrice.text = price

        // Rows at positions 0 and 2 are transparent and position 1 is tinted; both colours are set
        // because bound views are reused.
        if (helper.layoutPosition % 2 == 0) {
            llContent.setBackgroundResource(R.color.transparent)
        } else {
            llContent.setBackgroundResource(R.color.color_F9FAFB)
        }

        // The position is read when the click happens rather than at bind time, so it stays
        // current after items shift.
        llContent.setOnClickListener {
            getOnItemClickListener()?.onItemClick(this, it, helper.layoutPosition)
        }
    }
}
