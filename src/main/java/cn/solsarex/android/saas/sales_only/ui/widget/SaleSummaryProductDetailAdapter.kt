/*
 * Binds one row of a sales-summary product detail list. Each SaleSummaryProductDetail becomes a
 * product image, an icon-prefixed name, a quantity line, a unit price, an amount, and labelled
 * customer, date, salesperson, warehouse and shop lines. The if_fixed code picks both the name
 * icon and how quantity and price unit are written. agent_sell_id decides whether the batch, owner
 * and agent views appear, and deal_type_id chooses between the return tag and the trace number.
 * LoadMoreModule lets the list page in more rows.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SaleSummaryProductDetail
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SaleSummaryProductDetailAdapter(data: MutableList<SaleSummaryProductDetail>?) :
    BaseQuickAdapter<SaleSummaryProductDetail, BaseViewHolder>(R.layout.item_list_sale_summary_product_detail, data),
    LoadMoreModule {
    /**
     * Read once when the adapter is built, so a change to the fixed-weight setting shows only in a
     * new adapter; the board setting is read again on every bind.
     */
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight

    /**
     * Runs for every bound row, and rows reuse their views, so each visibility below is set in
     * both branches; leaving one unset would let a recycled row keep the previous item's state.
     */
    override fun convert(
    helper: BaseViewHolder,
    item: SaleSummaryProductDetail
    ) {
        val tvReturnTag = helper.getView<TextView>(R.id.tv_return_tag)
        val tvBatchNumber = helper.getView<TextView>(R.id.tv_batch_number)
        val tvOwner = helper.getView<TextView>(R.id.tv_owner)
        val tvBoardNumber = helper.getView<TextView>(R.id.tv_board_number)
        val tvTraceNo = helper.getView<TextView>(R.id.tv_trace_no)
        val tvProductCount = helper.getView<TextView>(R.id.tv_product_count)
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        val tvAmount = helper.getView<TextView>(R.id.tv_amount)
        val tvTdate = helper.getView<TextView>(R.id.tv_tdate)
        val tvCustomName = helper.getView<TextView>(R.id.tv_custom_name)
        val tvWarehouse = helper.getView<TextView>(R.id.tv_warehouse)
        val tvShop = helper.getView<TextView>(R.id.tv_shop)
        val tvSalesName = helper.getView<TextView>(R.id.tv_sales_name)
        val tvAgentTag = helper.getView<TextView>(R.id.tv_agent_tag)
        // The same default stock image is used as both the placeholder and the error image.
        ImageLoader.getInstance().load(item.img_url)
            .placeholderId(R.mipmap.ic_stock_image_default)
            .errorId(R.mipmap.ic_stock_image_default)
            .into(helper.getView<View>(R.id.iv_pic) as ImageView)
        val tvDefineName = helper.getView<TextView>(R.id.tv_define_name)
        //商品名字前的图标
        var iconId = R.mipmap.ic_good_calibration_new
        // if_fixed "1", "2" and "3" pick the fixed, bulk and multi-unit icons; null, empty or any
        // other value keeps the calibration icon.
        if (!TextUtils.isEmpty(item.if_fixed)) {
            when (item.if_fixed) {
                "1" -> iconId = R.mipmap.ic_good_fixed_new
                "2" -> iconId = R.mipmap.ic_good_bulk_new
                "3" -> iconId = R.mipmap.ic_good_multi_unit_new
                else -> {}
            }
        } else iconId = R.mipmap.ic_good_calibration_new
        // The chosen drawable, define_name and a two-space string go into one span, so the icon
        // and the name share the single TextView.
        val span = SpanUtil.getImageSpan(
            item.define_name,
            ContextCompat.getDrawable(context, iconId),
            "  "
        )
        tvDefineName.text = span
        // The batch view hides only when agent_sell_id is "0" and there is no batch number; any
        // other agent id, null included, shows it even when it is empty.
        if ("0" == item.agent_sell_id && TextUtils.isEmpty(item.batch_number)) {
            tvBatchNumber.visibility = View.GONE
        } else {
            tvBatchNumber.visibility = View.VISIBLE
        }
        if ("0" != item.agent_sell_id) {
            tvOwner.visibility = View.VISIBLE
            tvOwner.text = String.format("%s", item.owner_name)
        } else {
            tvOwner.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(item.board_number) and SystemSettingsUtils.isOpenBoard) {
            tvBoardNumber.visibility = View.VISIBLE
            tvBoardNumber.text = String.format("板号:%s", item.board_number)
        } else {
            tvBoardNumber.visibility = View.GONE
        }
        tvBatchNumber.text = item.batch_number
        tvTraceNo.text = String.format("流水号:%s", item.trace_no)
        var sales = ""
        var unit = ""
        // Chooses the sales text and the unit used on the price line. For example, with package_
        // 2, package_unit_name 箱, weight 20 and weight_unit_str 斤, and if toStringDecimal gives
        // "2": code "1" gives "2箱/20斤" with the fixed-weight setting on and "2箱" with it off, unit
        // 箱; "2" gives "20斤", unit 斤; "3" uses unit_name in place of the package unit; anything
        // else, null included, gives "2箱/20斤" with unit 斤.
        when (item.if_fixed) {
            "1" -> {
                // toString() on a null package_unit_name yields "null", which then appears after
                // 元/ on the price line.
                unit = item.package_unit_name.toString()
                if (isOpenFixedWeight) {
                sales = String.format(
                    "%s%s/%s%s",
                    NumberUtils.toStringDecimal(item.package_),
                    item.package_unit_name,
                    item.weight,
                    item.weight_unit_str
                ).toString()
                } else {
                sales = String.format("%s%s", NumberUtils.toStringDecimal(item.package_),
                    item.package_unit_name).toString()
                }
            }
            "2" -> {
                unit = item.weight_unit_str
                sales = String.format(
                "%s%s",
                item.weight,
                item.weight_unit_str
            ).toString()
            }
            "3" -> {
                unit = item.unit_name.toString()
                sales = String.format(
                "%s%s",
                NumberUtils.toStringDecimal(item.package_),
                item.unit_name
            ).toString()
            }
            else -> {
                unit = item.weight_unit_str
                sales = String.format(
                "%s%s/%s%s",
                NumberUtils.toStringDecimal(item.package_),
                item.package_unit_name,
                item.weight,
                item.weight_unit_str
            ).toString()
            }
        }
        SpanUtil.setTextColorSpanAfter(
            tvProductCount,
            ContextCompat.getColor(context, R.color.color_111928),
            "销量:$sales", ":"
        )
        // The price reads as 单价: plus the money-formatted price plus 元/ and the unit from the when
        // above, e.g. 元/箱 for a fixed item but 元/斤 for a bulk one.
        SpanUtil.setTextColorSpanAfter(
            tvPrice, context.resources.getColor(R.color.color_111928),
            "单价:" + NumberUtils.toStringDecimal(item.price)
                .formatMoneyText().toString() + "元/" + unit, ":"
        )
        // The amount has no caption, only the money-formatted value followed by 元.
        tvAmount.text = NumberUtils.toStringDecimal(item.amount)
            .formatMoneyText().toString() + "元"
        SpanUtil.setTextColorSpanAfter(
            tvCustomName,
            context.resources.getColor(R.color.color_111928),
            "客户:" + item.custom_name, ":"
        )
        SpanUtil.setTextColorSpanAfter(
            tvTdate,
            context.resources.getColor(R.color.color_111928),
            "业务日期:" + item.tdate, ":"
        )
        SpanUtil.setTextColorSpanAfter(
            tvSalesName, context.resources.getColor(R.color.color_111928),
            "销售员:" + item.sell_user_name, ":"
        )
        SpanUtil.setTextColorSpanAfter(
            tvWarehouse,
            context.resources.getColor(R.color.color_111928),
            "仓库:" + item.warehouse_name, ":"
        )
        SpanUtil.setTextColorSpanAfter(
            tvShop,
            context.resources.getColor(R.color.color_111928),
            "门店:" + item.shop_name, ":"
        )
        tvAgentTag.visibility =
            if (TransformUtil.isAgent(item.agent_sell_id)) View.VISIBLE else View.GONE
        // Deal type "4" shows the return tag and hides the trace number; every other type hides
        // the return tag and shows the trace number.
        if (item.deal_type_id != "4") {
            // The return tag's text and its shape_rec_eb4646_r4 background are set only in the
            // return branch; other rows simply hide the tag.
            tvReturnTag.visibility = View.GONE
            tvTraceNo.visibility = View.VISIBLE
        } else if (item.deal_type_id == "4") {
            tvReturnTag.visibility = View.VISIBLE
            tvReturnTag.text = "退货"
            tvReturnTag.setBackgroundResource(R.drawable.shape_rec_eb4646_r4)
            tvTraceNo.visibility = View.GONE
        }
    }
}
