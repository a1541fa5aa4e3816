/*
 * Renders one product line of a customer document: the name, a quantity or weight text, a unit
 * price text and the line amount. The two texts are chosen by the item's is_fixed kind, checked in
 * a fixed order, and weights use the unit-converted value with the system weight unit appended.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDocProductEntity
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomerProductAdapter(data: MutableList<CustomerDocProductEntity>?) : BaseQuickAdapter<CustomerDocProductEntity, BaseViewHolder>(R.layout.item_custom_log_product, data),
        LoadMoreModule {

    /**
     * Read once when the adapter is created, so a later change to the fixed-weight setting only
     * shows up in a new adapter.
     */
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()

    override fun convert(helper: BaseViewHolder, item: CustomerDocProductEntity) {
        helper.setText(R.id.tv_product_name, item.define_name)
        val tv_weight: TextView = helper.getView(R.id.tv_number)
        val tv_price: TextView = helper.getView(R.id.tv_price)
        val tv_amount: TextView = helper.getView(R.id.tv_amount)
        var weight: String
        var price: String
        // Branches are tried in order and the first match wins, so an item that matches more than
        // one check is shown by the earliest.
        when {
            TransformUtil.isFixedMultiUnit(item.is_fixed) -> {
                weight = NumberUtils.toStringDecimal(item.packageValue) + "件"
                price = NumberUtils.toStringDecimal(item.price) + "元/件"
            }
            TransformUtil.isFixed(item.is_fixed) -> {
                // For example, packageValue 3 with package_unit_name "box" gives "3box", followed
                // by a slash, the converted weight and the weight unit only when the fixed-weight
                // setting is on.
                weight = "${NumberUtils.toStringDecimal(item.packageValue)}${item.package_unit_name}${if (isOpenFixedWeight) "/" + NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) + SystemSettingsUtils.weightUnit else ""}"
                price = NumberUtils.toStringDecimal(item.price) + "元/" + item.package_unit_name
            }
            TransformUtil.isBulk(item.is_fixed) -> {
                weight = NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)) + SystemSettingsUtils.weightUnit
                price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, item.price)) + SystemSettingsUtils.weightUnit
            }
            else -> {
                // Any other kind shows both the package count and the converted weight, and prices
                // per weight unit as bulk does.
                weight = "${NumberUtils.toStringDecimal(item.packageValue)}${item.package_unit_name}/${NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight))}${SystemSettingsUtils.weightUnit}"
                price = NumberUtils.toStringDecimal(UnitUtils.getPriceWithUnit(false, item.price)) + SystemSettingsUtils.weightUnit
            }
        }
        tv_weight.text = weight
        tv_price.text = price
        // The amount always carries the currency sign and goes through NumberUtils.toString with
        // 2, while the other figures use toStringDecimal.
        tv_amount.text = "¥" + NumberUtils.toString(item.product_amount, 2)
    }
}
