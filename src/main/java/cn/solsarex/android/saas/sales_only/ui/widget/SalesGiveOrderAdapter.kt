/*
 * Binds rows of giveaway orders showing the customer, a coloured state tag, product names, order
 * number, warehouse, given quantity with weight, business date and creator. Each field is
 * formatted into a captioned string, and LoadMoreModule lets the list page in more rows.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesGiveOrderAdapter(list: MutableList<SalesOrder>) :
    BaseQuickAdapter<SalesOrder, BaseViewHolder>(R.layout.item_rv_give_order, list),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: SalesOrder) {
        helper.setText(R.id.name, String.format("客户: %s", item.custom_name))
        val stateTag = helper.getView<RoundTextView>(R.id.tag_state)
        // Each state code maps to a label and colour pair; any code other than "0", "3" or "7"
        // gives an empty tag in the grey color_9CA3AF.
        val state = when (item.state) {
            // 0:已赠送  3:草稿  7:已撤销
            "0" -> Pair("已赠送", R.color.color_0CC276)
            "3" -> Pair("草稿", R.color.color_FFAF1A)
            "7" -> Pair("已撤销", R.color.color_9CA3AF)
            else -> Pair("", R.color.color_9CA3AF)
        }
        stateTag.text = state.first
        // The text and the stroke take the same colour, so the label and its border always match
        // the state.
        stateTag.setTextColor(ContextCompat.getColor(context, state.second))
        stateTag.setRvStrokeColor(ContextCompat.getColor(context, state.second))

        val tvProducts = helper.getView<TextView>(R.id.tv_products)
        tvProducts.text = String.format("商品: %s", item.product_name)

        helper.setText(R.id.tv_sn, String.format(context.getString(R.string.str_order_sn), item.order_no))
            .setText(R.id.orderStock, String.format(context.getString(R.string.str_warehouse_name), item.warehouse_name))

        val tvTotalPackage = helper.getView<TextView>(R.id.totalPackage)
        // The quantity joins the package count with 件, then UnitUtils' text for total_weight, then
        // the weight unit from system settings.
        tvTotalPackage.text = String.format("赠送数量: %s件%s%s", NumberUtils.toStringDecimal(item.total_package),
            UnitUtils.getWeightWithUnit(item.total_weight), SystemSettingsUtils.weightUnit)

        val tvCreateTime = helper.getView<TextView>(R.id.orderCreateTime)
        // The business date and the creator share one line, separated by three spaces.
        tvCreateTime.text = String.format("业务日期: %s   制单人: %s", item.tdate, item.create_user_name)
    }
}
