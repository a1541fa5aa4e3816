/*
 * Binds each GoodsItem into one row of a sales goods list and decides, row by row, which sections
 * show and what text they hold. The rebate, tax and fixed-weight switches are read once in init.
 * The board, preview, template and weight-unit settings are read again on every bind. convert runs
 * in a fixed order: board headers from comparing board_id with neighbouring rows in data, then
 * price and unit per ifFixed, then the quantity, price and commission spans, then the agent or
 * batch line, and last the rebate, tax and remark box. Local flags set early (hasFixed,
 * isComputePrice, isGone) steer the later steps, so the sections must keep this order.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.sales

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.NumberUtil
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import com.blankj.utilcode.util.SpanUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Every row uses the single layout item_list_goods_self_new. The list passed in is the same data
 * that convert reads to look at neighbouring rows.
 */
class GoodsSalesAdapterNew(data: MutableList<GoodsItem>) : BaseQuickAdapter<GoodsItem, BaseViewHolder>(R.layout.item_list_goods_self_new, data) {

    /**
     * Gates the delete icon and also board grouping, so turning delete off also removes board
     * headers. setShowDelete only stores the flag, so rows already on screen change only when they
     * are bound again.
     */
    private var showDelete = true
    private val isShowRebate: Boolean
    private val isOpenTax: Boolean
    private val isOpenFixedWeight: Boolean

    init {
        // Read once per adapter, so later changes to the stored shop settings are not seen until a
        // new adapter is built. If nothing is stored, the entity is null and the comparison gives
        // false, so rebate info stays hidden.
        val settingsEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        isShowRebate = "1" == settingsEntity?.is_show_rebate
        isOpenTax = SystemSettingsUtils.isOpenTax()
        isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()
    }

    fun setShowDelete(showDelete: Boolean) {
        this.showDelete = showDelete
    }

    override fun convert(helper: BaseViewHolder, item: GoodsItem) {
        // The source-code text is set even when the view is gone, so an empty source_code never
        // shows on screen.
        helper.setVisible(R.id.iv_triangle, true)
                .setVisible(R.id.iv_delete, showDelete)
                .setGone(R.id.tv_source_code, TextUtils.isEmpty(item.source_code))
                .setText(R.id.tv_source_code, String.format("溯源码：%s", item.source_code))
                .setText(R.id.tv_amount, String.format("¥ %s", NumberUtil.numberDeal2(item.amount)))

        val viewLineClassify = helper.getView<View>(R.id.view_line_classify)
        val llBoardClassify = helper.getView<LinearLayout>(R.id.ll_board_classify)
        val tvBoardType = helper.getView<TextView>(R.id.tv_board_type)
        val viewLineNormal = helper.getView<View>(R.id.view_line_normal)
        val ivProduct = helper.getView<ImageView>(R.id.img_product)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val llBatchInfo = helper.getView<LinearLayout>(R.id.ll_batch_info)
        val tvBatchNumber = helper.getView<TextView>(R.id.tv_sales_info)
        val tvAgentInfo = helper.getView<TextView>(R.id.tv_agent_info)
        val tvAudit = helper.getView<TextView>(R.id.tv_audit)
        val tvWeight = helper.getView<TextView>(R.id.tv_weight)
        val tvSalesNumber = helper.getView<TextView>(R.id.tv_sales_volume)
        val tvSalesPrice = helper.getView<TextView>(R.id.tv_sales_price)
        val tvCommission = helper.getView<TextView>(R.id.tv_commission)
        val tvNoData = helper.getView<TextView>(R.id.tv_no_data)
        val llHasData = helper.getView<LinearLayout>(R.id.ll_has_data)

        // 返佣+税率+备注
        val llRebatePrice = helper.getView<RoundLinearLayout>(R.id.ll_rebate_tax)
        val llRebatePriceInfo = helper.getView<LinearLayout>(R.id.ll_rebate)
        val tvRebatePrice = helper.getView<TextView>(R.id.tv_rebate_price)
        val tvRebateAmount = helper.getView<TextView>(R.id.tv_rebate_amount)
        val llTaxInfo = helper.getView<LinearLayout>(R.id.ll_tax)
        val tvTax = helper.getView<TextView>(R.id.tv_tax)
        val tvTaxAmount = helper.getView<TextView>(R.id.tv_tax_amount)
        val tvTaxTotalAmount = helper.getView<TextView>(R.id.tv_tax_total_amount)
        val tvRemark = helper.getView<TextView>(R.id.tv_remark)

        // hasRebate and hasTax are shop-wide, so every row shows or hides those parts alike. Only
        // hasRemark depends on the item.
        val hasRebate = isShowRebate
        val hasTax = isOpenTax
        val hasRemark = !TextUtils.isEmpty(item.remark)
        // True when the quantity this row's mode needs is missing. Every when branch assigns it,
        // and later it swaps the figures for the no-data text and hides the rebate and tax box.
        val hasFixed: Boolean

        // 开启板块并且显示删除按钮
        if (SystemSettingsUtils.isOpenBoard() && showDelete) {
            tvBoardType.text = item.board_number
            // The first row has no previous row, so its header depends only on whether it has a
            // real board, meaning board_id is neither empty nor "0".
            if (helper.layoutPosition == 0) {
                //第一个有板块头的条目
                if (!TextUtils.isEmpty(item.board_id) && "0" != item.board_id) {
                    viewLineClassify.visibility = View.VISIBLE
                    llBoardClassify.visibility = View.VISIBLE
                    // The normal divider stays when the next row has no board or the same board,
                    // and is hidden when the next row starts another board, which draws its own
                    // header line. On the last row this check is skipped.
                    if (helper.layoutPosition + 1 < data.size) {
                        if (TextUtils.isEmpty(data[helper.layoutPosition + 1].board_id) || "0" == data[helper.layoutPosition + 1].board_id || item.board_id == data[helper.layoutPosition + 1].board_id) {
                            viewLineNormal.visibility = View.VISIBLE
                        } else {
                            viewLineNormal.visibility = View.GONE
                        }
                    }
                } else {
                    viewLineClassify.visibility = View.GONE
                    llBoardClassify.visibility = View.GONE
                    viewLineNormal.visibility = View.VISIBLE
                }
            } else {
                // A header is drawn when this row has a real board and the row before has no board
                // or a different board.
                if (!TextUtils.isEmpty(item.board_id) && "0" != item.board_id
                        && (TextUtils.isEmpty(data[helper.layoutPosition - 1].board_id)
                                || "0" == data[helper.layoutPosition - 1].board_id
                                || item.board_id != data[helper.layoutPosition - 1].board_id)) {
                    viewLineClassify.visibility = View.VISIBLE
                    llBoardClassify.visibility = View.VISIBLE
                    if (helper.layoutPosition + 1 < data.size) {
                        if (TextUtils.isEmpty(data[helper.layoutPosition + 1].board_id) || "0" == data[helper.layoutPosition + 1].board_id || item.board_id == data[helper.layoutPosition + 1].board_id) {
                            viewLineNormal.visibility = View.VISIBLE
                        } else {
                            viewLineNormal.visibility = View.GONE
                        }
                    }
                } else {
                    llBoardClassify.visibility = View.GONE
                    viewLineNormal.visibility = View.VISIBLE
                    // Reached for a row without a header. The classify line only marks the move
                    // from a boarded row to an unboarded one; rows inside a group show no extra
                    // line.
                    if (!TextUtils.isEmpty(data[helper.layoutPosition - 1].board_id) && "0" != data[helper.layoutPosition - 1].board_id
                            && (TextUtils.isEmpty(item.board_id) || "0" == item.board_id)) {
                        //上一条数据有板块信息，当前数据无板块信息
                        viewLineClassify.visibility = View.VISIBLE
                    } else {
                        viewLineClassify.visibility = View.GONE
                    }
                }
            }
        } else {
            // With boards off or delete hidden, the list is drawn flat: no headers, and only
            // normal dividers.
            viewLineClassify.visibility = View.GONE
            llBoardClassify.visibility = View.GONE
            viewLineNormal.visibility = View.VISIBLE
        }

        // 图片
        if (SalesSettingsUtils.isShowPreview()) {
            ivProduct.visibility = View.VISIBLE
            ImageLoader.getInstance()
                    .load(item.img_url)
                    .placeholderId(R.mipmap.ic_stock_image_default)
                    .errorId(R.mipmap.ic_stock_image_default)
                    .into(ivProduct)
        } else {
            ivProduct.visibility = View.GONE
        }

        // 商品名称
        tvName.text = if (!TextUtils.isEmpty(item.product_level_name)) {
            String.format("%s-%s", item.name, item.product_level_name)
        } else {
            item.name
        }
        // The plain name and the "-" separator passed here match the format used just above, so
        // changing one means changing the other.
        SpanUtil.setTextColorSpanAfter(tvName, item.name, ContextCompat.getColor(context, R.color.color_26), "-")

        // 包装信息/重量/单价
        val packageValue = item.packageValue
        val weight = item.weight
        // 件数单位
        var packageUnit = "件"
        // 单价单位
        var priceUnit: String? = ""
        // Default only; every when branch below sets price again before it is used.
        var price: String? = item.priceWithUnit
        // 是否启用计标计件模板
        val isComputePrice = "2" == SystemSettingsUtils.getSellTemplateId() && TransformUtil.isCalibration(item.ifFixed) && "0" != item.compute_price_unit_id
        // 0 普通 1 定包装 2 定重量 3 定标准
        when (item.ifFixed) {
            "1" -> {
                // In mode "1" the quantity is packageValue and the price unit is the package unit,
                // falling back to 件. Weight is shown only when the fixed-weight setting is on.
                tvAudit.visibility = View.VISIBLE
                tvWeight.visibility = if (isOpenFixedWeight) View.VISIBLE else View.GONE
                hasFixed = packageValue.isNullOrEmpty()
                price = item.priceWithUnit
                val packageUnitName = item.package_unit_name
                if (!packageUnitName.isNullOrEmpty()) {
                    packageUnit = packageUnitName
                }
                priceUnit = packageUnit
            }
            "2" -> {
                // In mode "2" only weight matters, so a missing weight means no data, and the
                // price is per system weight unit.
                tvAudit.visibility = View.GONE
                tvWeight.visibility = View.VISIBLE
                hasFixed = weight.isNullOrEmpty()
                price = item.priceWithUnit
                priceUnit = SystemSettingsUtils.getWeightUnit()
            }
            "3" -> {
                // In mode "3" the raw price is used instead of priceWithUnit, and the unit comes
                // from unit_name rather than package_unit_name.
                tvAudit.visibility = View.VISIBLE
                tvWeight.visibility = View.GONE
                hasFixed = packageValue.isNullOrEmpty()
                price = item.price
                val unitName = item.unit_name
                if (!unitName.isNullOrEmpty()) {
                    packageUnit = unitName
                }
                priceUnit = packageUnit
            }
            else -> {
                // Any other ifFixed value, including null, lands here. Both weight and package
                // count show, and missing weight alone decides hasFixed.
                tvAudit.visibility = View.VISIBLE
                tvWeight.visibility = View.VISIBLE
                hasFixed = weight.isNullOrEmpty()
                val packageUnitName = item.package_unit_name
                if (!packageUnitName.isNullOrEmpty()) {
                    packageUnit = packageUnitName
                }

                // 计标计件模板 获取销售单位（多商品单位/普通商品销售单位）
                if (isComputePrice) {
                    // Under the compute template the price is per compute unit. A null unit name
                    // gives an empty unit, so the price line ends with "元/".
                    priceUnit = item.compute_price_unit_name ?: ""
                    price = item.sales_price
                } else {
                    price = item.priceWithUnit
                    priceUnit = SystemSettingsUtils.getWeightUnit()
                }
            }
        }
        // 是否隐藏佣金
        var isGone = false
        // In the no-data case nothing below in this block runs: isGone stays false, and the
        // weight, package, price and commission text keep whatever an earlier bind left.
        if (hasFixed) {
            tvNoData.visibility = View.VISIBLE
            llHasData.visibility = View.GONE
        } else {
            tvNoData.visibility = View.GONE
            llHasData.visibility = View.VISIBLE

            // Number at 16 and unit at 12, the same pattern as the next spans. The weight unit
            // always comes from the system setting, whatever the mode.
            tvWeight.text = SpanUtils()
                    .append(NumberUtil.numberDeal2(item.netWeightWithUnit))
                    .setFontSize(16, true)
                    .append(SystemSettingsUtils.getWeightUnit())
                    .setFontSize(12, true)
                    .create()
            tvAudit.text = SpanUtils()
                    .append(NumberUtils.toStringDecimal(item.packageValue))
                    .setFontSize(16, true)
                    .append(packageUnit)
                    .setFontSize(12, true)
                    .create()

            // 计标计件模板
            if (isComputePrice) {
                // The sales count shows only under the compute template, in the same unit as the
                // price line.
                tvSalesNumber.visibility = View.VISIBLE
                val unitName = item.compute_price_unit_name ?: ""
                tvSalesNumber.text = StringBuilder().append(NumberUtils.toStringDecimal(item.sales_number)).append(unitName).toString()
            } else {
                tvSalesNumber.visibility = View.GONE
            }

            // Reads as the price followed by "元/" and priceUnit, so priceUnit from the when above
            // must already be set.
            tvSalesPrice.text = SpanUtils()
                    .append(NumberUtils.toStringDecimal(price))
                    .setFontSize(16, true)
                    .append(String.format("元/%s", priceUnit))
                    .setFontSize(12, true)
                    .create()

            // 多单位-佣金（多单位商品未设置佣金和单位等级和多单位商品没有单位时，所有单位佣金都显示为0）
            val commission = if (TransformUtil.isFixedMultiUnit(item.ifFixed)) {
                // item.unit_list.size 存在其他单位; item.unit_level 存在单位等级
                if (item.unit_list.size > 0 && !TextUtils.isEmpty(item.unit_level) && item.unit_level == "1") {
                    GoodUtil.getMultiUnitCommission(item)
                } else {
                    isGone = true
                    0.0
                }
            } else {
                // Goods that are not multi-unit use the item's own total commission.
                item.totalCommission
            }
            tvCommission.text = SpanUtils()
                    .append(NumberUtils.toString(commission, 2))
                    .setFontSize(16, true)
                    .append("元佣金")
                    .setFontSize(12, true)
                    .create()
        }


        // 佣金： 代销商品
        if (item.isAgent) {
            // Consigned goods show container and owner in place of the batch number. The line is
            // hidden only when both are empty.
            llBatchInfo.visibility = if (TextUtils.isEmpty(item.container_no) && TextUtils.isEmpty(item.owner_name)) View.GONE else View.VISIBLE
            tvBatchNumber.visibility = View.GONE
            tvAgentInfo.visibility = View.VISIBLE
            tvAgentInfo.text = String.format("%s  货主: %s", item.container_no, item.owner_name)
            // Visibility is decided by custom_commission, while the text shown came from
            // totalCommission or the multi-unit value. The INVISIBLE test runs first, so a
            // zero-commission compute-template row keeps its space instead of going GONE.
            tvCommission.visibility = if (NumberUtils.toDouble(item.custom_commission) <= 0 || isGone) {
                View.INVISIBLE
            } else {
                if (isComputePrice) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        } else {
            // Own goods use batch_number, and sell_commission decides commission visibility, by
            // the same INVISIBLE-then-GONE order as above.
            llBatchInfo.visibility = if (TextUtils.isEmpty(item.batch_number)) View.GONE else View.VISIBLE
            tvBatchNumber.visibility = View.VISIBLE
            tvAgentInfo.visibility = View.GONE
            tvBatchNumber.text = item.batch_number
            tvCommission.visibility = if (NumberUtils.toDouble(item.sell_commission) <= 0 || isGone) {
                View.INVISIBLE
            } else {
                if (isComputePrice) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

        // 返佣信息+税率+备注；计标计件商品仅在有备注时处理
        if (!isComputePrice || hasRemark) {
            // The box stays hidden on no-data rows even when a shop switch or the remark would
            // show it.
            llRebatePrice.visibility = if ((hasRebate || hasTax || hasRemark) && !hasFixed) View.VISIBLE else View.GONE
            llRebatePriceInfo.visibility = if (hasRebate) View.VISIBLE else View.GONE
            llTaxInfo.visibility = if (hasTax) View.VISIBLE else View.GONE
            tvRemark.visibility = if (hasRemark) View.VISIBLE else View.GONE
            if (hasRebate) {
                // Uses the same priceUnit as the price line, so the rebate unit matches the row's
                // selling unit.
                tvRebatePrice.text = String.format("返佣单价：%s元/%s", NumberUtils.toStringDecimal(item.rebate_price), priceUnit)
                tvRebateAmount.text = String.format("返佣金额：%s元", NumberUtils.toStringDecimal(item.rebate_amount))
            }
            if (hasTax) {
                tvTax.text = String.format("税率：%s%s", NumberUtils.toStringDecimal(item.tax), "%")
                tvTaxAmount.text = String.format("税额：%s元", NumberUtils.toStringDecimal(item.tax_amount))
                // The total with tax is set as a bare number with no prefix or currency.
                tvTaxTotalAmount.text = NumberUtils.toStringDecimal(item.amount_have_tax)
            }

            if (hasRemark) {
                tvRemark.text = "商品备注：" + item.remark
            }
        } else {
            // Only the outer box is hidden; the inner views keep the visibility from their last
            // bind.
            llRebatePrice.visibility = View.GONE
        }
    }

}
