/*
 * Binds each GoodsItem row of a paged settlement-price list. Each row gets a fixed tag, an agent
 * icon, a trimmed name, a batch line and two price lines built from settle_price and sold_price.
 * The batch line follows the same agent/own rule as the common-goods list: container_no for agent
 * items, batch_number otherwise. How the prices are formatted depends on the item's fixed state.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 设置 结算单价 适配器
 */

class SettlementPriceAdapter(data: MutableList<GoodsItem>?) : BaseQuickAdapter<GoodsItem, BaseViewHolder>(R.layout.item_list_settlement_price, data), LoadMoreModule {


    override fun convert(helper: BaseViewHolder, item: GoodsItem) {
        val tvGoodsFixed = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val ivAgent = helper.getView<ImageView>(R.id.iv_agent)
        val tvGoodsName = helper.getView<TextView>(R.id.tv_goods_name)
        val tvNumber = helper.getView<TextView>(R.id.tv_number)
        val tvSettlePrice = helper.getView<TextView>(R.id.tv_settle_price)
        val tvSoldPrice = helper.getView<TextView>(R.id.tv_sold_price)

        val ifFixed = item.ifFixed
        GoodUtil.setGoodFix(context, ifFixed, tvGoodsFixed)
        ivAgent.visibility = if (item.isAgent) View.VISIBLE else View.GONE

        // name is nullable here. With the safe call, a null name sets null text, which the
        // TextView shows as empty.
        tvGoodsName.text = item.name?.trim()
        if (item.isAgent) {
            tvNumber.visibility = if ("" == item.container_no) View.GONE else View.VISIBLE
            tvNumber.text = String.format("代卖批次：%s", item.container_no)
        } else {
            tvNumber.visibility = if ("" == item.batch_number) View.GONE else View.VISIBLE
            tvNumber.text = String.format("自营批次：%s", item.batch_number)
        }

        // Fixed items, and items TransformUtil reports as fixed multi-unit, get plain decimal
        // strings from NumberUtils. All others are formatted by UnitUtils.getPriceWithUnit with
        // false as the first argument. Both prices always use the same branch.
        val settlePrice: String?
        val soldPrice: String?
        if (item.isFixed || TransformUtil.isFixedMultiUnit(ifFixed!!)) {
            settlePrice = NumberUtils.toStringDecimal(item.settle_price)
            soldPrice = NumberUtils.toStringDecimal(item.sold_price)
        } else {
            settlePrice = UnitUtils.getPriceWithUnit(false, item.settle_price)
            soldPrice = UnitUtils.getPriceWithUnit(false, item.sold_price)
        }
        tvSettlePrice.text = String.format("结算单价：%s", settlePrice)
        tvSoldPrice.text = String.format("销售费用：%s", soldPrice)
    }
}
