/*
 * Binds loss-report cart goods to rows. Each row shows the name, an optional extra-info line, a
 * quantity string and the cost price with the total. The extra-info text depends on whether the
 * item is an agent (consignment) item and on the board setting. The quantity and price format is
 * picked from ifFixed through the TransformUtil checks. The cost columns can be masked by setting
 * isShowCostPrice.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

@SuppressLint("SetTextI18n")
class LossGoodCartAdapter(data: MutableList<GoodsItem>) :
    BaseQuickAdapter<GoodsItem, BaseViewHolder>(R.layout.item_loss_good_cart, data) {
    /**
     * Read once when the adapter is created, so a later change to the fixed-weight setting is not
     * seen by this adapter instance.
     */
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()
    /**
     * Public switch. When it is false, both the price and the total columns show "-" instead of
     * numbers.
     */
    var isShowCostPrice = true

    override fun convert(helper: BaseViewHolder, item: GoodsItem) {
        val tvExtraInfo = helper.getView<TextView>(R.id.tv_extra_info)
        val tvGoodsNumber = helper.getView<TextView>(R.id.tv_goods_number)
        val tvGoodsPrice = helper.getView<TextView>(R.id.tv_goods_price)
        val tvTotalAmount = helper.getView<TextView>(R.id.tv_total_amount)

        helper.setText(R.id.tv_name, item.name)

        // Agent items list owner and container number. Other items list category and self-operated
        // batch. Parts are separated by two spaces.
        val stringBuilder = StringBuilder()
        if (item.isAgent) {
            if (!item.owner_name.isNullOrEmpty()) {
                stringBuilder.append("货主：")
                stringBuilder.append(item.owner_name)
            }
            // The separator is added whenever an owner was written, no matter whether a container
            // number follows.
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("  ")
            }
            if (!item.container_no.isNullOrEmpty()) {
                stringBuilder.append("代卖批次：")
                stringBuilder.append(item.container_no)
            }
        } else {
            if (!item.cat_name.isNullOrEmpty()) {
                stringBuilder.append("分类：")
                stringBuilder.append(item.cat_name)
            }
            if (!item.batch_number.isNullOrEmpty()) {
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append("  ")
                }
                stringBuilder.append("自营批次：")
                stringBuilder.append(item.batch_number)
            }
        }
        // The board number is added for both kinds of item, but only when the board setting is on
        // and the item has one.
        if (SystemSettingsUtils.isOpenBoard() && !item.board_number.isNullOrEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("  ")
            }
            stringBuilder.append("板号：")
            stringBuilder.append(item.board_number)
        }

        // When no part applied, the extra-info line is hidden instead of being shown empty.
        if (stringBuilder.isNotEmpty()) {
            tvExtraInfo.visibility = View.VISIBLE
            tvExtraInfo.text = stringBuilder
        } else {
            tvExtraInfo.visibility = View.GONE
        }

        // The when branches are tested in order and the first match wins, so the fixed multi-unit
        // check runs before the plain fixed check.
        val goodsNumber: String
        val costPrice: String?
        when {
            // 固定多单位
            TransformUtil.isFixedMultiUnit(item.ifFixed) -> {
                // For a fixed multi-unit item, the quantity is packageValue followed by unit_name,
                // or by 件 when unit_name is null or empty. The cost price is used as stored.
                goodsNumber =
                    String.format(
                        "%s%s",
                        NumberUtils.toStringDecimal(item.packageValue),
                        if (item.unit_name.isNullOrEmpty()) "件" else item.unit_name
                    )
                costPrice = item.cost_price
            }
            // 固定重量
            TransformUtil.isFixed(item.ifFixed) -> {
                // This local builder shadows the extra-info builder above. Only the quantity text
                // is built here.
                val stringBuilder = StringBuilder()
                stringBuilder.append(NumberUtils.toStringDecimal(item.packageValue))
                stringBuilder.append(item.package_unit_name)
                // When fixed weight is enabled, the converted weight and the weight unit are added
                // directly after the package unit, with no separator.
                if (isOpenFixedWeight) {
                    stringBuilder.append(
                        String.format(
                            "%s%s",
                            NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)),
                            SystemSettingsUtils.getWeightUnit()
                        )
                    )
                }
                goodsNumber = stringBuilder.toString()
                costPrice = item.cost_price
            }
            // 散货
            TransformUtil.isBulk(item.ifFixed) -> {
                // Bulk goods show only the weight in the configured unit. Their cost price is
                // converted through UnitUtils.getPriceWithUnit.
                goodsNumber =
                    String.format(
                        "%s%s",
                        NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.weight)),
                        SystemSettingsUtils.getWeightUnit()
                    )
                costPrice = UnitUtils.getPriceWithUnit(false, item.cost_price)
            }
            // 其他
            else -> {
                // Any other kind shows both the package count and the weight, with the price
                // converted the same way as for bulk goods.
                goodsNumber =
                    NumberUtils.toStringDecimal(item.packageValue) + item.package_unit_name + NumberUtils.toStringDecimal(
                        UnitUtils.getWeightWithUnit(item.weight)
                    ) + SystemSettingsUtils.getWeightUnit()
                costPrice = UnitUtils.getPriceWithUnit(false, item.cost_price)
            }
        }
        tvGoodsNumber.text = goodsNumber
        // The total uses item.totalCostAmount as given, not a value computed from quantity and
        // price.
        if (isShowCostPrice) {
            tvGoodsPrice.text = NumberUtils.toStringDecimal(costPrice)
            tvTotalAmount.text = String.format(
                "¥%s", NumberUtils.toStringDecimal(
                    item.totalCostAmount
                )
            )
        } else {
            tvGoodsPrice.text = "-"
            tvTotalAmount.text = "-"
        }
    }
}
