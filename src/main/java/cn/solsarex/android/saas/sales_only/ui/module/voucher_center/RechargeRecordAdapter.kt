/*
 * Fills each item_recharge_record row from a RechargeRecordBean, showing the order number, status
 * text, package contents, payment method, creation time and amount. It then styles the status view
 * as a rounded badge whose colours depend on isPayed.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import androidx.core.content.ContextCompat
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargeRecordBean
import cn.solsarex.android.saas.sales_only.kotlin_ext.toNumber
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RechargeRecordAdapter : BaseQuickAdapter<RechargeRecordBean, BaseViewHolder>(R.layout.item_recharge_record) {

    override fun convert(helper: BaseViewHolder, item: RechargeRecordBean) {
        // setText returns the same holder, so all six label updates chain onto one expression.
        helper.setText(R.id.tv_order_num, "订单号:  ${item.order_sn}")
            .setText(R.id.tv_order_status, item.pay_state_text)
            .setText(R.id.tv_recharge_content, "套餐:  ${item.sign_num.toNumber()}份电子签名+${item.certification_num.toNumber()}个客户实名认证")
            .setText(R.id.tv_pay_way, "支付方式: ${item.pay_type_text}")
            .setText(R.id.tv_create_time, item.create_time)
            .setText(R.id.tv_price, "¥${item.pay_amount}")
        // Rows are recycled, so every bind restyles the badge; each branch sets both the
        // background and the text colour so no colours carry over from a previous item.
        helper.getView<RoundTextView>(R.id.tv_order_status).apply {
            // A radius of 30dp gives a pill-shaped badge at the usual row text sizes.
            getDelegate().cornerRadius = UiUtils.dp2px(30f)
            if (item.isPayed) {
                getDelegate().setBackgroundColor(ContextCompat.getColor(this@RechargeRecordAdapter.context, R.color.color_ffeeee))
                setTextColor(ContextCompat.getColor(this@RechargeRecordAdapter.context, R.color.color_F40C0C))
            } else {
                getDelegate().setBackgroundColor(ContextCompat.getColor(this@RechargeRecordAdapter.context, R.color.color_ececec))
                setTextColor(ContextCompat.getColor(this@RechargeRecordAdapter.context, R.color.color_88))
            }
            // Asks for layout again once the delegate's radius and background have changed.
            requestLayout()
        }
    }
}
