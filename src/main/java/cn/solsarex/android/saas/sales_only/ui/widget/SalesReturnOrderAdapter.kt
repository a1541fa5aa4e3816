/*
 * Binds one sales-return order per row. Customer, order number and warehouse go through string
 * resources, and return quantity, weight, refund state, business date and total amount are shown
 * as labelled text. The status badge takes its text from the order's getStatus, and its text and
 * stroke colour from the state code. Being a LoadMoreModule adapter, it can use the library's
 * paged loading.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SalesOrderReturn
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesReturnOrderAdapter(list: MutableList<SalesOrderReturn>) : BaseQuickAdapter<SalesOrderReturn, BaseViewHolder>(R.layout.item_rv_sales_order_return,list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SalesOrderReturn) {
        holder.setText(R.id.name, item.custom_name)
        //订单编号
        val concatS = context.getString(R.string.str_order_sn)
        // The string resource serves as a format pattern, with order_no as its only argument.
        val format = String.format(concatS, item.order_no)
        holder.setText(R.id.orderSn,format)
        //仓库名称
        val concatStr = context.getString(R.string.str_warehouse_name)
        val format1 = String.format(concatStr, item.warehouse_name)
        holder.setText(R.id.orderStock ,format1)

        //总共件数
        val totalPackage = "退货数量：${NumberUtils.toStringDecimal(item.total_package)}"
        holder.setText(R.id.totalPackage ,totalPackage)

        //总共重量
        val weightUnit = SystemSettingsUtils.getWeightUnit()
        // Positional arguments put the weight first and the system weight unit second. For
        // example, 12.5 and kg give "退货重量：12.5 kg ", which ends with a space.
        val totalWeight = "退货重量：%1\$s %2\$s ".format(item.totalWeightWithUnit, weightUnit)
        holder.setText(R.id.totalWeight ,totalWeight)
        //退款状态
        val paySate = "退款状态：%s".format(item.pay_state_text)
        holder.setText(R.id.tv_return_state ,paySate)

        //业务日期
        val createTime = "业务日期："+item.tdate
        holder.setText(R.id.orderCreateTime ,createTime)

        //订单价格
        val orderTotalPrice = "¥" + item.total_amount
        holder.setText(R.id.orderPrice ,orderTotalPrice)
        val roundTextView = holder.getView<RoundTextView>(R.id.tv_order_status)
        // States "0" and "3" get their own colours; every other code falls to the default colour.
        val color: Int = when (item.state) {
            "0" -> R.color.color_0CC276
            "3" -> R.color.color_FFAF1A
            else -> R.color.color_9CA3AF//其它状态
        }
        // The text and both colours are set on every bind, so a recycled badge never keeps another
        // order's state.
        roundTextView.text = item.getStatus(item.state)
        roundTextView.setTextColor(ContextCompat.getColor(context, color))
        roundTextView.setRvStrokeColor(ContextCompat.getColor(context, color))
    }


}
