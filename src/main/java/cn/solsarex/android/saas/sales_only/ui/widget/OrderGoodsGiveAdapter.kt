/*
 * Binds one goods line of an order into a row. The row shows the trimmed name, a remark line built
 * from the item's owner, batch, category and board fields, and a quantity text picked by
 * item.ifFixed. It also shows the market value and, only when isShowCostPriceAuth is true, the
 * cost unit price and subtotal. Settings are read from SystemSettingsUtils, some at construction
 * and some at each bind.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class OrderGoodsGiveAdapter(data: MutableList<GoodsItem>?) : BaseQuickAdapter<GoodsItem, BaseViewHolder>(R.layout.item_list_order_goods_give, data) {

    /**
     * 是否开启定重标识
     */
    private val isOpenFixedWeight: Boolean = SystemSettingsUtils.isOpenFixedWeight

    /**
     * 是否有查看成本价和小计的权限
     */
    var isShowCostPriceAuth: Boolean = true

    override fun convert(holder: BaseViewHolder, item: GoodsItem) {
        val nameTv = holder.getView<TextView>(R.id.tv_name)
        val remarkTv = holder.getView<TextView>(R.id.tv_remark)
        val numberTv = holder.getView<TextView>(R.id.tv_number)
        val priceTv = holder.getView<TextView>(R.id.tv_worth)
        val totalCostPriceTv = holder.getView<TextView>(R.id.tv_price)
        val totalCostTv = holder.getView<TextView>(R.id.tv_total_cost)

        nameTv.text = item.name?.trim()

        // Parts are joined with two spaces, and a separator is added only when text is already
        // present. For example, a non-agent item with cat_name "A" and batch_number "B1" gives
        // "分类：A  自营批次：B1".
        val remarkSpannableBuilder = StringBuilder()

        if (item.isAgent) {
            if (!item.owner_name.isNullOrEmpty()) {
                remarkSpannableBuilder.append("货主：").append(item.owner_name)
            }
            if (remarkSpannableBuilder.isNotEmpty()) remarkSpannableBuilder.append("  ")
            if (!item.container_no.isNullOrEmpty()) {
                remarkSpannableBuilder.append("代卖批次：").append(item.container_no)
            }
        } else {
            if (!item.cat_name.isNullOrEmpty()) {
                remarkSpannableBuilder.append("分类：").append(item.cat_name)
            }
            if (!item.batch_number.isNullOrEmpty()) {
                if (remarkSpannableBuilder.isNotEmpty()) remarkSpannableBuilder.append("  ")
                remarkSpannableBuilder.append("自营批次：").append(item.batch_number)
            }
        }
        // Appended for both agent and non-agent items, but only while the board setting is on and
        // the item has a board number.
        if (SystemSettingsUtils.isOpenBoard && !item.board_number.isNullOrEmpty()) {
            if (remarkSpannableBuilder.isNotEmpty()) remarkSpannableBuilder.append("  ")
            remarkSpannableBuilder.append("板号：").append(item.board_number)
        }

        // Recycled rows need visibility set in both branches, or a hidden remark from one item
        // could stay hidden, or shown, for the next.
        if (remarkSpannableBuilder.isNotEmpty()) {
            remarkTv.visibility = View.VISIBLE
            remarkTv.text = remarkSpannableBuilder
        } else {
            remarkTv.visibility = View.GONE
        }

        val sellSpec: String
        val price: String?
        when (item.ifFixed) {
            "1" -> {
                // Package count and package unit, followed by the weight only when fixed weight is
                // on. Cost price is shown unchanged.
                sellSpec = "${NumberUtils.toStringDecimal(item.packageValue)}${item.package_unit_name}${if (isOpenFixedWeight) "${NumberUtils.toStringDecimal(item.weightWithUnit)}${SystemSettingsUtils.getWeightUnit()}" else ""}"
                price = item.cost_price
            }
            "2" -> {
                // Only the net weight with the system weight unit is shown, and the cost price is
                // passed through UnitUtils.getPriceWithUnit.
                sellSpec = "${NumberUtils.toStringDecimal(item.netWeightWithUnit)}${SystemSettingsUtils.getWeightUnit()}"
                price = UnitUtils.getPriceWithUnit(item.cost_price)
            }
            "3" -> {
                // Count with unit_name, which falls back to "件" when null or empty.
                sellSpec = "${NumberUtils.toStringDecimal(item.packageValue)}${item.unit_name.let { if (it.isNullOrEmpty()) "件" else it }}"
                price = item.cost_price
            }
            else -> {
                // Any other value, including null, shows the package count and unit followed by
                // the net weight, and converts the price like case "2".
                sellSpec = "${NumberUtils.toStringDecimal(item.packageValue)}${item.package_unit_name}${NumberUtils.toStringDecimal(item.netWeightWithUnit)}${SystemSettingsUtils.getWeightUnit()}"
                price = UnitUtils.getPriceWithUnit(item.cost_price)
            }
        }

        numberTv.text = String.format("数量：%s", sellSpec)
        // Market value is shown whatever the permission flag says.
        priceTv.text = String.format("当天市值：¥%s", NumberUtils.toStringDecimal(item.market_value))

        //有权限时显示成本单价和小计
        if (isShowCostPriceAuth) {
            totalCostPriceTv.text = String.format("成本单价：¥%s", NumberUtils.toStringDecimal(price))
            totalCostTv.text = String.format("小计：¥%s", NumberUtils.toStringDecimal(item.totalCostAmount))
        } else {
            totalCostPriceTv.text = "成本单价：-"
            totalCostTv.text = "小计：-"
        }
    }
}
