/*
 * Binds each row of the return cart: the item's name and amount, a quantity label, a background
 * that alternates by row, and a click handler. The form of the quantity label depends on the
 * item's ifFixed kind, which is tested through TransformUtil checks in a fixed order. Weights pass
 * through UnitUtils.getWeightWithUnit and are followed by the unit from SystemSettingsUtils.
 * Clicks on a row are forwarded to the item-click listener set on the adapter.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesReturnGoodCartAdapter(data: MutableList<GoodsReturnItem>?) : BaseQuickAdapter<GoodsReturnItem, BaseViewHolder>(R.layout.item_sales_return_good_cart, data) {

    override fun convert(helper: BaseViewHolder, item: GoodsReturnItem) {
        val contentView: LinearLayout = helper.getView(R.id.content)
        val tvNumber: TextView = helper.getView(R.id.tv_number)
        helper
            .setText(R.id.name, item.name)
            .setText(R.id.tv_price, NumberUtils.toStringDecimal(item.amount))
        // The branches are tested from top to bottom, so a kind that matches more than one check
        // takes the first branch. The multi-unit branch pairs packageValue with unit_name, while
        // the other branches use package_unit_name.
        tvNumber.text = when {
            TransformUtil.isFixedMultiUnit(item.ifFixed) -> NumberUtils.toStringDecimal(item.packageValue) + item.unit_name
            TransformUtil.isBulk(item.ifFixed) -> NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) + SystemSettingsUtils.getWeightUnit()
            // For the fixed kind, the weight line is added only when the fixed-weight setting is
            // on; otherwise only the package count is shown.
            TransformUtil.isFixed(item.ifFixed) -> if (SystemSettingsUtils.isOpenFixedWeight()) {
                NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name +
                        "\n" +
                        NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) + SystemSettingsUtils.getWeightUnit()
            } else {
                NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name
            }
            else -> NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name +
                    "\n" + NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) + SystemSettingsUtils.getWeightUnit()
        }

        // Even positions get a transparent background and odd positions the F9FAFB colour. Both
        // paths set a background because a reused view would otherwise keep its old one.
        if (helper.layoutPosition % 2 == 0) {
            contentView.setBackgroundResource(R.color.transparent)
        } else {
            contentView.setBackgroundResource(R.color.color_F9FAFB)
        }

        // The listener is attached to the content view and reads layoutPosition when the tap
        // happens, so it reports the row's current index. If no item-click listener is set, a tap
        // does nothing.
        contentView.setOnClickListener {
            getOnItemClickListener()?.onItemClick(this, it, helper.layoutPosition)
        }
    }
}
