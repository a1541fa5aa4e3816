/*
 * Binds each SalesOrder to a row of item_rv_sales_order through BaseQuickAdapter's convert, with
 * LoadMoreModule for paged loading. convert fills the text fields and switches the return marker,
 * the flag badges and the payment-status badge on or off from the order's fields. The public
 * showLeftView flag is read on every bind, so changing it only affects rows bound afterwards.
 * Because row views are recycled, each visibility decision sets both the shown and the hidden
 * case, so a reused row cannot keep a previous order's state.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesOrderAdapter(list: MutableList<SalesOrder>) : BaseQuickAdapter<SalesOrder, BaseViewHolder>(R.layout.item_rv_sales_order, list), LoadMoreModule {

    /**
     * When false, the payment-status container and its label are hidden for every row.
     */
    var showLeftView = false

    override fun convert(helper: BaseViewHolder, item: SalesOrder) {
        helper.getView<TextView>(R.id.tv_name).text = item.custom_name
        helper.getView<TextView>(R.id.tv_trace_no).text = item.trace_no
        var packageNumWeight = ""
        // The package count and the weight are each added only when positive and are joined with
        // no separator. For example, 3 packages plus a positive weight gives "3件" followed by the
        // converted weight and the unit. If neither is positive, the text is empty.
        if (NumberUtils.toDouble(item.total_package) > 0) {
            packageNumWeight = NumberUtils.toStringDecimal(item.total_package) + "件"
        }
        if (NumberUtils.toDouble(item.total_net_weight) > 0) {
            // The weight goes through UnitUtils.getWeightWithUnit before formatting, and the unit
            // suffix comes from SystemSettingsUtils.getWeightUnit.
            packageNumWeight +=
                    NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.total_net_weight)) +
                            SystemSettingsUtils.getWeightUnit()
        }
        helper.getView<TextView>(R.id.tv_number_weight).text = packageNumWeight
        helper.getView<TextView>(R.id.tv_account_name).text = item.account_name

        val orderReturnView = helper.getView<View>(R.id.orderReturn)
        if (item.isReturn) {
            orderReturnView.visibility = View.VISIBLE
        } else {
            orderReturnView.visibility = View.GONE
        }

        val flagView = helper.getView<LinearLayout>(R.id.view_flag)
        val onlinePayFlagView = helper.getView<RoundTextView>(R.id.tv_flag_online_pay)
        val signFlagView = helper.getView<RoundTextView>(R.id.tv_flag_sign)
        // An order counts as online only when both pay_status and is_online_order equal "1".
        val isOnlineOrder = item.pay_status == "1" && item.is_online_order == "1"
        // The flag container is shown if either badge applies, and each badge inside it is toggled
        // on its own. When neither applies, the container is hidden and the badges are left
        // unchanged.
        if (item.isSign || isOnlineOrder) {
            flagView.visibility = View.VISIBLE
            onlinePayFlagView.visibility = if (isOnlineOrder) View.VISIBLE else View.GONE
            signFlagView.visibility = if (item.isSign) View.VISIBLE else View.GONE
        } else {
            flagView.visibility = View.GONE
        }

        // The warehouse name is passed as the tag argument, alongside the full labelled string it
        // appears in.
        helper.getView<TextView>(R.id.tv_warehouse).text = SpanUtil.setTextColorSpanToTag(
            Color.parseColor("#2f2f2f"),
            "仓库: " + item.warehouse_name,
            item.warehouse_name
        )
        helper.getView<TextView>(R.id.tv_number).text = NumberUtils.toStringDecimal(item.total_amount)
        helper.getView<TextView>(R.id.tv_seller).text = SpanUtil.setTextColorSpanToTag(
            Color.parseColor("#2f2f2f"),
            "销售员: " + item.sell_user_name,
            item.sell_user_name
        )
        helper.getView<TextView>(R.id.tv_money).text = NumberUtils.toStringDecimal(item.total_owed_amount)
        var ds = item.deliveryStatusText
        // A delivery status of "无" is shown as blank text.
        if (ds == "无") {
            ds = ""
        }
        helper.getView<TextView>(R.id.delivery_status).text = ds
        helper.getView<TextView>(R.id.tv_time).text = "业务日期: " + item.tdate
        val paymentStatusContainerView = helper.getView<View>(R.id.paymentStatusContainer)
        val paymentStatusTv = helper.getView<TextView>(R.id.payment_status)
        if (showLeftView) {
            paymentStatusContainerView.visibility = View.VISIBLE
            paymentStatusTv.visibility = View.VISIBLE
            // State "0" splits on received_state, where only "1" gives the received badge. States
            // "3" and "10" have their own badges. Any other state, including null, gets the revoke
            // badge.
            if (item.state == "0") {
                if (item.received_state == "1") {
                    paymentStatusTv.text = "已收款"
                    paymentStatusTv.setBackgroundResource(R.mipmap.ic_payment_status_received)
                } else {
                    paymentStatusTv.text = "欠款"
                    paymentStatusTv.setBackgroundResource(R.mipmap.ic_payment_status_debt)
                }
            } else if (item.state == "3") {
                paymentStatusTv.text = "草稿"
                paymentStatusTv.setBackgroundResource(R.mipmap.ic_payment_status_draft)
            } else if (item.state == "10") {
                paymentStatusTv.text = "预售"
                paymentStatusTv.setBackgroundResource(R.mipmap.ic_payment_status_pre)
            } else {
                paymentStatusTv.text = "已撤销"
                paymentStatusTv.setBackgroundResource(R.mipmap.ic_payment_status_revoke)
            }
        } else {
            paymentStatusContainerView.visibility = View.GONE
            paymentStatusTv.visibility = View.GONE
        }
        // Names of the first five products, comma separated
        var productName = ""
        for ((index, item) in item.products.withIndex()) {
            // The loop walks every product but appends only the first five names, each followed by
            // a comma.
            if (index < 5) {
                productName += item.define_name + ","
            }
        }
        // This drops the trailing comma. For example, products A and B build "A,B," and display
        // "A,B". With no products the text stays empty.
        if (productName.isNotEmpty()) {
            productName = productName.substring(0, productName.length - 1)
        }
        helper.getView<TextView>(R.id.tv_product).text = productName
        helper.setText(R.id.tv_print_num, item.print_num)
            .setText(R.id.tv_share_num, item.share_num)
    }
}
