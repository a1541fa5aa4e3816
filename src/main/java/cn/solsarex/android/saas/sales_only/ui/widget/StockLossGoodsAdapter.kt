/*
 * Binds one stock-loss goods row in a BaseQuickAdapter list. convert looks up the row's views,
 * sets the goods-type badge and the trimmed name, builds a bill-info line, then formats quantity,
 * market value and cost according to item.ifFixed. The fixed-weight setting is read once when the
 * adapter is built, while the board setting is read on every bind. Callers set isShowCostPrice
 * before rows are bound; rows already on screen keep their old cost text until they are bound
 * again.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StockLossGoodsAdapter(data: MutableList<GoodsItem>?) : BaseQuickAdapter<GoodsItem, BaseViewHolder>(R.layout.item_list_stock_loss_goods, data) {

    /**
     * Read once at construction, so a later change to the setting only takes effect in a newly
     * created adapter.
     */
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()
    var isShowCostPrice = true

    override fun convert(helper: BaseViewHolder, item: GoodsItem) {

        val tvGoodsType = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvBillInfo = helper.getView<TextView>(R.id.tv_bill_info)
        val tvNumber = helper.getView<TextView>(R.id.tv_number)
        val tvWorth = helper.getView<TextView>(R.id.tv_worth)
        val tvCostPrice = helper.getView<TextView>(R.id.tv_cost_price)
        val tvCostTotal = helper.getView<TextView>(R.id.tv_cost_total)

        GoodUtil.setGoodFix(context, item.ifFixed, tvGoodsType)

        val tempName = item.name?.trim()

        tvName.text = tempName

        val billInfoBuilder = StringBuilder()

        // Agent goods show owner and consignment batch; other goods show category and own batch.
        // Example: owner "A" and container "B" give "货主：A  代卖批次：B"; a non-agent item with only
        // batch "7" gives "自营批次：7" with no leading gap, since the two-space separator is added
        // only after earlier text.
        if (item.isAgent) {
            if (!item.owner_name.isNullOrEmpty()) {
                billInfoBuilder.append("货主：")
                billInfoBuilder.append(item.owner_name)
            }
            if (billInfoBuilder.isNotEmpty()) {
                billInfoBuilder.append("  ")
            }
            if (!item.container_no.isNullOrEmpty()) {
                billInfoBuilder.append("代卖批次：")
                billInfoBuilder.append(item.container_no)
            }
        } else {
            if (!item.cat_name.isNullOrEmpty()) {
                billInfoBuilder.append("分类：")
                billInfoBuilder.append(item.cat_name)
            }
            if (!item.batch_number.isNullOrEmpty()) {
                if (billInfoBuilder.isNotEmpty()) {
                    billInfoBuilder.append("  ")
                }
                billInfoBuilder.append("自营批次：")
                billInfoBuilder.append(item.batch_number)
            }
        }

        // The board number is appended last, only when the board setting is on and the item has
        // one, with the same separator rule.
        if (SystemSettingsUtils.isOpenBoard() && !item.board_number.isNullOrEmpty()) {
            if (billInfoBuilder.isNotEmpty()) {
                billInfoBuilder.append("  ")
            }
            billInfoBuilder.append("板号：")
            billInfoBuilder.append(item.board_number)
        }

        // An empty builder hides the line with GONE so the row takes no space for it.
        if (billInfoBuilder.isNotEmpty()) {
            tvBillInfo.visibility = View.VISIBLE
            tvBillInfo.text = billInfoBuilder
        } else {
            tvBillInfo.visibility = View.GONE
        }

        // ifFixed "1" and "3" show cost_price unchanged, while "2" and any other value pass it
        // through UnitUtils.getPriceWithUnit. For "1" the weight part is added only when fixed
        // weight is on, so a package value rendered as 3 with unit 箱 shows "3箱" when it is off.
        var tempNum: String
        var costPrice: String?
        when (item.ifFixed) {
            "1" -> {
                tempNum = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name + if (isOpenFixedWeight) NumberUtils.toStringDecimal(item.weightWithUnit) + SystemSettingsUtils.getWeightUnit() else ""
                costPrice = item.cost_price
            }
            "2" -> {
                tempNum = NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
                costPrice = UnitUtils.getPriceWithUnit(item.cost_price)
            }
            "3" -> {
                tempNum = NumberUtils.toStringDecimal(item.packageValue) + item.unit_name
                costPrice = item.cost_price
            }
            else -> {
                tempNum = NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name + NumberUtils.toStringDecimal(item.netWeightWithUnit) + SystemSettingsUtils.getWeightUnit()
                costPrice = UnitUtils.getPriceWithUnit(item.cost_price)
            }
        }

        tvNumber.text = "数量：%s".format(tempNum)

        tvWorth.text = "当天市值：¥%s".format(NumberUtils.toStringDecimal(item.market_value))
        // Both branches write both cost fields, so a recycled row never keeps the previous item's
        // amounts.
        if (isShowCostPrice) {
            tvCostPrice.text = "成本单价：¥%s".format(NumberUtils.toStringDecimal(costPrice))
            tvCostTotal.text = "小计：¥%s".format(NumberUtils.toStringDecimal(item.cost_amount))
        } else {
            tvCostPrice.text = "成本单价：-"
            tvCostTotal.text = "小计：-"
        }


    }
}
