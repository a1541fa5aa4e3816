/*
 * Binds each Stock_New row of a paged product list into the item_list_stock_new layout, and mixes
 * in LoadMoreModule for paging. For each row, convert fills the image, name and code, then
 * rebuilds the FlowLayout tag chips from scratch. It then picks the stock and price strings by
 * if_fixed and writes them, along with the off-shelf and pre-sale rows. The fixed-weight switch is
 * read once, when the adapter is built. The board switch and the weight unit are read again on
 * every bind. Row views are recycled, so each shown-or-hidden view is set on both paths rather
 * than left at its layout default.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Stock_New
import cn.solsarex.android.saas.sales_only.ui.view.FlowLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @Description: 商品adapter
 */
class StockAdapter_New(data: MutableList<Stock_New>?) : BaseQuickAdapter<Stock_New, BaseViewHolder>(
    R.layout.item_list_stock_new, data), LoadMoreModule {
    /**
     * Captured once at construction, so a later change to the fixed-weight setting only shows in a
     * newly created adapter. It only decides whether fixed products append their weight to the
     * stock text.
     */
    private val isOpenFixedWeight: Boolean = SystemSettingsUtils.isOpenFixedWeight()

    override fun convert(helper: BaseViewHolder, stock: Stock_New) {
        // The source code row is hidden when the code is empty or when either merge flag is
        // exactly "1". The text is still set while hidden.
        helper.setGone(
            R.id.tv_source_code,
            TextUtils.isEmpty(stock.source_code) || stock.is_merge == "1" || stock.is_agent_merge == "1"
        )
            .setText(R.id.tv_source_code, String.format("溯源码：%s", stock.source_code))
        val ivImage = helper.getView<ImageView>(R.id.iv_stock)
        val tvFixed = helper.getView<RoundTextView>(R.id.tv_goods_fixed)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val floatLayout = helper.getView<FlowLayout>(R.id.floatLayout)

        val tvCode = helper.getView<TextView>(R.id.tv_code)
        val tvStock = helper.getView<TextView>(R.id.tv_stock)
        val tvSellBookingShow = helper.getView<TextView>(R.id.tv_sell_booking_package_show)

        val tvUnitInfo = helper.getView<TextView>(R.id.tv_unit_info)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)//成本价
        val tvStateSell = helper.getView<TextView>(R.id.tv_unsale_tag)//下架标签

        ImageLoader.getInstance().load(stock.img_url)
            .placeholderId(R.mipmap.ic_stock_image_default)
            .errorId(R.mipmap.ic_stock_image_default)
            .into(ivImage)
        // GoodUtil sets the fixed-product badge from if_fixed.
        GoodUtil.setGoodFix(context, stock.if_fixed, tvFixed)

        //商品名
        tvName.text = stock.name
        // Chip spacing is applied on every bind, before the chips are rebuilt.
        floatLayout.SetMarginHorizontal(UiUtils.dp2px(8f))
        floatLayout.SetMarginVertical(UiUtils.dp2px(4f))
        // 批次号 / 板号
        if ((!stock.isAgent && TextUtils.isEmpty(stock.batch_number)) &&
            (!SystemSettingsUtils.isOpenBoard() || stock.board_number.isNullOrEmpty())
        ) {
            // The chip row is hidden only when a non-agent row has no batch number and no board
            // number would show (board off or empty). Agent rows keep it visible because they
            // always get an owner chip.
            floatLayout.visibility = View.GONE
        } else {
            floatLayout.visibility = View.VISIBLE
        }
        // Chips from the previous item bound to this recycled holder must be cleared, or they
        // would pile up.
        floatLayout.removeAllViews()
        // The two leading spaces separate the board text from the batch text, because both share
        // one chip.
        val tvBoard = if (SystemSettingsUtils.isOpenBoard() && !stock.board_number.isNullOrEmpty()) {
            "  板号：" + stock.board_number
        } else ""
        // Agent rows merged by agent get no batch label. Own merged rows show the fixed label
        // "自营批". All other rows show the batch number.
        val tvBatch = if (stock.isAgent) {
            if (stock.is_agent_merge == "1") {
                ""
            } else {
                "批次号：${stock.batch_number}"
            }
        } else {
            if (stock.is_merge == "1") {
                "自营批"
            } else {
                "批次号：${stock.batch_number}"
            }
        }
        // Batch and board are joined into one green chip. For example, batch "B01" with board on
        // and board number "7" gives "批次号：B01  板号：7".
        if (tvBatch.isNotEmpty() || tvBoard.isNotEmpty()) {
            val tv = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setBackgroundResource(R.drawable.shape_rec_eafaf2_str_0_null_r4)
                maxLines = 1
                isSingleLine = true
                setTextColor(ContextCompat.getColor(context, R.color.color_1dc07c))
                setPadding(
                    SizeUtils.dp2px(4f),
                    SizeUtils.dp2px(2f),
                    SizeUtils.dp2px(4f),
                    SizeUtils.dp2px(2f)
                )
                textSize = 12f
                ellipsize = TextUtils.TruncateAt.END
                text = "${tvBatch}${tvBoard}"
            }
            floatLayout.addView(tv)
        }

        // Agent rows get a second, blue chip with the owner name.
        if (stock.isAgent) {
            val tvProductKey = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setBackgroundResource(R.drawable.shape_rec_ebf5ff_str_0_null_r4)
                maxLines = 1
                isSingleLine = true
                setTextColor(ContextCompat.getColor(context, R.color.color_13a8d9))
                setPadding(
                    SizeUtils.dp2px(4f),
                    SizeUtils.dp2px(2f),
                    SizeUtils.dp2px(4f),
                    SizeUtils.dp2px(2f)
                )
                textSize = 12f
                ellipsize = TextUtils.TruncateAt.END
                val content = String.format("货主：%s", stock.owner_name)
                text = content
            }
            floatLayout.addView(tvProductKey)
        }
        // For bulk and unmatched types this stays empty, so the fallback below prices them per
        // weight unit.
        var strPrice = ""
        // Builds the stock text by product type and sets the unit-ratio row's visibility in each
        // branch. Numbers appear as NumberUtils.toStringDecimal formats them.
        var strStock: String? = when (stock.if_fixed) {
            "1" -> {//定装商品
                tvUnitInfo.visibility = View.GONE
                // Fixed products are priced per package unit. Their stock is the package count
                // plus the unit, with "/weight+unit" added only when the fixed-weight switch is
                // on.
                strPrice = String.format("¥%s/%s", stock.cost_price, stock.package_unit_name)
                "${
                    NumberUtils.toStringDecimal(stock.package_).toString()
                }${stock.package_unit_name}${
                    if (isOpenFixedWeight) "/${
                        NumberUtils.toStringDecimal(stock.weight).toString()
                    }${SystemSettingsUtils.getWeightUnit()}" else ""
                }"
            }
            "2" -> {//散装商品
                // Bulk products show weight only.
                tvUnitInfo.visibility = View.GONE
                "${NumberUtils.toStringDecimal(stock.weight)}${SystemSettingsUtils.getWeightUnit()}"
            }
            "3" -> {//多单位商品
                // Multi-unit products are priced per "件". Their stock text is taken as-is from
                // stock_package_show, and the unit ratio is shown on its own row.
                strPrice = String.format("¥%s/%s", stock.cost_price, "件")
                tvUnitInfo.visibility = View.VISIBLE
                val builder = StringBuilder()
                // A null unit_list leaves the builder empty, which hides the ratio row.
                stock.unit_list?.apply {
                    // Index 0 opens "(1<name>". Index 1 adds "=<value><name>" and either closes
                    // the bracket or, with more than two units, starts "，1<name>=". Index 2 adds
                    // "<value><name>)". Units past the third are ignored. For example, 件, then 袋
                    // with value 10, then 克 with value 500, gives "(1件=10袋,1袋=500克)".
                    forEachIndexed { index, unitInfo ->
                        when (index) {
                            0 -> {
                                builder.append("(")
                                builder.append("1")
                                builder.append(unitInfo.name)
                            }
                        }
                        when (index) {
                            1 -> {
                                builder.append("=")
                                builder.append(NumberUtils.toStringDecimal(unitInfo.relation_value))
                                builder.append(unitInfo.name)
                                if (this.size > 2) {
                                    builder.append(",")
                                    builder.append("1")//1件/11千克
                                    builder.append(unitInfo.name)
                                    builder.append("=")
                                } else {
                                    builder.append(")")
                                }
                            }
                        }
                        when (index) {
                            2 -> {
                                builder.append(NumberUtils.toStringDecimal(unitInfo.relation_value))
                                builder.append(unitInfo.name)
                                builder.append(")")
                            }
                        }
                    }
                }

                // The ratio row is shown only when at least one unit was appended.
                if (builder.isNotEmpty()) {
                    tvUnitInfo.visibility = View.VISIBLE
                    tvUnitInfo.text = String.format("单位比例：%s", builder)
                } else {
                    tvUnitInfo.visibility = View.GONE
                }
                stock.stock_package_show
            }
            else -> {
                // Any other if_fixed value, including null, shows both the package count and the
                // weight, regardless of the fixed-weight switch.
                tvUnitInfo.visibility = View.GONE
                "${
                    NumberUtils.toStringDecimal(stock.package_).toString()
                }${
                    stock.package_unit_name
                }/${
                    NumberUtils.toStringDecimal(stock.weight).toString()
                }${SystemSettingsUtils.getWeightUnit()}"
            }
        }
        val stockText = String.format("剩余库存：%s", strStock)
        tvStock.text = stockText
        // The full-width colon in the label is passed to SpanUtil as the split point for the
        // colour span.
        SpanUtil.setTextColorSpanAfter(
            tvStock, ContextCompat.getColor(context, R.color.color_2f), "："
        )
        // Bulk and unmatched types reach here with no price, so they are priced per system weight
        // unit.
        if (TextUtils.isEmpty(strPrice)) {
            //默认按重量单位展示
            strPrice = String.format(
                "¥%s/%s",
                stock.cost_price,
                SystemSettingsUtils.getWeightUnit()
            )
        }
        //成本价
        if (!TextUtils.isEmpty(stock.cost_price) && stock.cost_price == "-") {
            // A cost price of exactly "-" leaves the price blank instead of rendering "¥-/unit".
            tvPrice.text = ""
        } else {
            tvPrice.text = strPrice
        }
        //判断是否下架
        if (stock.status == "0") tvStateSell.visibility = View.GONE else tvStateSell.visibility =
            View.VISIBLE
        //商品编号
        val productKey = String.format("商品编号：%s", stock.sku)
        tvCode.text = productKey
        //预售库存
        if (TextUtils.isEmpty(stock.sell_booking_package_show)) {
            // The pre-sale row appears only when sell_booking_package_show is non-empty.
            tvSellBookingShow.visibility = View.GONE
        } else {
            tvSellBookingShow.visibility = View.VISIBLE
            val sellBookingStock = String.format("预售库存：%s", stock.sell_booking_package_show)
            tvSellBookingShow.text = sellBookingStock
            // Uses the same colon split as the stock line, so both rows are styled alike.
            SpanUtil.setTextColorSpanAfter(
                tvSellBookingShow, ContextCompat.getColor(context, R.color.color_2f), "："
            )
        }
    }
}
