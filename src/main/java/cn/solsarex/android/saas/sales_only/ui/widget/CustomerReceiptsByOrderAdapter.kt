/*
 * Renders a receipt as fixed labelled lines for date, payee, receivable, received, discount and
 * prepaid write-off, with amounts suffixed in yuan, plus a waiting-payment flag and an
 * online-order icon.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The layout can be swapped through layoutResId, but any layout passed must contain every view id
 * looked up in convert.
 */
class CustomerReceiptsByOrderAdapter(data: MutableList<CustomerDoc>, layoutResId: Int =R.layout.item_custom_receipt_by_order_list) : BaseQuickAdapter<CustomerDoc, BaseViewHolder>(layoutResId, data),
        LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: CustomerDoc) {
        // Same rule as the other receipt list: expire_time in seconds times 1000 against the
        // clock, so the flag shows only while the expiry is still ahead.
        val isWait = NumberUtils.toLong(item.expire_time) * 1000 - System.currentTimeMillis() > 0
        helper.setGone(R.id.tv_wait_pay_flag, !isWait)
        val tvBusinessDate: TextView = helper.getView(R.id.tv_business_date)
        val tvReceivePerson : TextView = helper.getView(R.id.tv_receiver_name)
        val tvReceivable : TextView = helper.getView(R.id.tv_receivable_amount)
        val tvRealReceive: TextView = helper.getView(R.id.tv_received_amount)
        val tvDiscount: TextView = helper.getView(R.id.tv_discount_amount)
        val tvPrePay: TextView = helper.getView(R.id.tv_pre_pay)
        val ivOnlinePay: ImageView = helper.getView(R.id.iv_online_flag)
        tvBusinessDate.text = "业务日期：${item.tdate}"
        tvReceivePerson.text = "收款人：${item.receipt_user_name}"
        tvReceivable.text = "应收：${NumberUtils.toStringDecimal(item.amount_receivable)}元"
        tvRealReceive.text = "实收：${NumberUtils.toStringDecimal(item.amount_received)}元"
        tvDiscount.text = "优惠金额：${NumberUtils.toStringDecimal(item.discount_amount)}元"
        tvPrePay.text = "预收核销：${NumberUtils.toStringDecimal(item.prepare_receipt_amount)}元"
        // Unlike the wait flag, the online icon depends only on is_online_order being "1", so a
        // waiting online order shows both.
        ivOnlinePay.visibility = if (item.is_online_order == "1") View.VISIBLE else View.GONE
    }
}
