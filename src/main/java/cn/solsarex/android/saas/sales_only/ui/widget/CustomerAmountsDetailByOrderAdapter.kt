/*
 * Binds one customer account document per row, picking one of two layouts inside the same item
 * view. DOC_TYPE_INIT documents show a single opening-balance line, and every other type shows a
 * detail block. In that block, deal_type_id drives the type badge and decides which person line
 * appears (seller, order maker or borrower). The owed_amount and pay_state values decide the
 * settled tag and the colours. The layout resource, the selection flag and isShowRelatedCustomer
 * come from the inherited CustomerAmountsDetailAdapter.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText

import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @desc 按单据分类
 */
class CustomerAmountsDetailByOrderAdapter(
    list: MutableList<CustomerDoc>,
    private var isShowSelect: Boolean
) : CustomerAmountsDetailAdapter(list, isShowSelect, R.layout.item_customer_amounts_detail_by_order) {

    /**
     * Every view this method touches gets its visibility set in both branches, so a recycled
     * holder never shows leftovers from a document of another type.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: CustomerDoc) {
        val llInit = helper.getView<LinearLayout>(R.id.ll_doc_data)
        val tvInit = helper.getView<TextView>(R.id.tv_init)
        val llNormal = helper.getView<LinearLayout>(R.id.ll_doc_normal_data)
        val ivSelect = helper.getView<ImageView>(R.id.iv_select)
        val tvDocType = helper.getView<TextView>(R.id.tv_doc_type)
        val tvTdate = helper.getView<TextView>(R.id.tv_tdate)
        val tvSettled = helper.getView<TextView>(R.id.tv_settled)
        val tvReceivable = helper.getView<TextView>(R.id.tv_receivable)
        val tvOwed = helper.getView<TextView>(R.id.tv_owed)
        val tvPayState = helper.getView<TextView>(R.id.tv_pay_state)
        val tvReceived = helper.getView<TextView>(R.id.tv_received)
        val tvSellerName = helper.getView<TextView>(R.id.tv_seller_name)
        val tvOrderMakerName = helper.getView<TextView>(R.id.tv_order_maker_name)
        val tvBorrowUser = helper.getView<TextView>(R.id.tv_borrow_user)
        val tvCustomer = helper.getView<TextView>(R.id.tv_customer)

        // The icon is read from item.isChecked on each bind, so a changed selection only shows
        // once the row is rebound.
        if (isShowSelect) {
            ivSelect.visibility = View.VISIBLE
            ivSelect.setImageResource(if (item.isChecked) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
        } else {
            ivSelect.visibility = View.GONE
        }

        when (item.deal_type_id) {
            DOC_TYPE_INIT -> {
                // An opening-balance document hides the whole normal block, and only tvInit gets
                // text; none of the badge, amount or person views are written.
                llInit.visibility = View.VISIBLE
                tvInit.visibility = View.VISIBLE
                llNormal.visibility = View.GONE
                // The amount goes through toStringDecimal and formatMoneyText, and toString then
                // flattens the result into plain text inside the template.
                tvInit.text = "期初欠款：${NumberUtils.toStringDecimal(item.owed_amount).formatMoneyText(false, isBold = false).toString()}元"
            }
            else -> {

                // Both opening-balance views are hidden here to undo what a previous DOC_TYPE_INIT
                // binding may have left on this holder.
                llInit.visibility = View.GONE
                tvInit.visibility = View.GONE
                llNormal.visibility = View.VISIBLE

                tvTdate.text = "业务日期：${item.tdate}"
                // White is only a default: each known type below overrides it, and an unlisted type
                // gets the neutral style with deal_type_name as its label.
                tvDocType.setTextColor(Color.WHITE)

                // Receipts and loans share the blue style and differ only in label, while other
                // receivables share the grey style used for unlisted types.
                when (item.deal_type_id) {
                    DOC_TYPE_SALES -> {
                        tvDocType.setBackgroundResource(R.drawable.shape_r4_edfff8_stroke_0cc276)
                        tvDocType.text = "销售"
                        tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_0CC276))
                    }
                    DOC_TYPE_BOX -> {
                        tvDocType.setBackgroundResource(R.drawable.shape_r4_fff5ef_stroke_ff6000)
                        tvDocType.text = "退筐"
                        tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_ff6000))
                    }
                    DOC_TYPE_RETURN -> {
                        tvDocType.setBackgroundResource(R.drawable.shape_r4_fff5f5_stroke_eb4646)
                        tvDocType.text = "销售退货"
                        tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_EB4646))
                    }
                    DOC_TYPE_RECEIPT -> {
                        tvDocType.setBackgroundResource(R.drawable.shape_r4_e7f0ff_stroke_0f67ff)
                        tvDocType.text = "收款"
                        tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_0f67ff))
                    }
                    DOC_TYPE_LOAN -> {
                        tvDocType.setBackgroundResource(R.drawable.shape_r4_e7f0ff_stroke_0f67ff)
                        tvDocType.text = "借款"
                        tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_0f67ff))
                    }
                    DOC_TYPE_OTHER_RECEIVABLE -> {
                        tvDocType.setBackgroundResource(R.drawable.shape_r4_f3f4f6_stroke_9ca3af)
                        tvDocType.text = "其他应收"
                        tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_4B5563))
                    }
                    else -> {
                        tvDocType.setBackgroundResource(R.drawable.shape_r4_f3f4f6_stroke_9ca3af)
                        tvDocType.text = item.deal_type_name
                        tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_4B5563))
                    }
                }

                tvReceivable.text = "应收:" + NumberUtils.toStringDecimal(item.amount_receivable) + "元"

                tvReceived.text = "实收:" + NumberUtils.toStringDecimal(item.amount_received) + "元"

                // Unlike receivable and received, the owed amount has no label, only the unit.
                tvOwed.text = NumberUtils.toStringDecimal(item.owed_amount) + "元"

                // The comparison is made on a double, so any text that parses to zero counts as
                // settled. For example, "0.00" gives 0.0, which shows the settled tag with dark
                // text, while "12.5" hides the tag and turns the amount red.
                if (NumberUtils.toDouble(item.owed_amount) == 0.0) {
                    tvSettled.visibility = View.VISIBLE
                    tvOwed.setTextColor(ContextCompat.getColor(context, R.color.color_111928))
                } else {
                    tvSettled.visibility = View.GONE
                    tvOwed.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                }

                // 支付状态
                if (item.pay_state.isNullOrEmpty()) {
                    tvPayState.visibility = View.GONE
                } else {
                    // The text is set before the id check, so an id other than "1", "2" or "3"
                    // leaves the text written but hidden. Ids "1" and "2" show grey text and "3"
                    // shows red.
                    tvPayState.text = "(" + item.pay_state + ")"
                    if (item.pay_state_id == "1") {
                        tvPayState.visibility = View.VISIBLE
                        tvPayState.setTextColor(ContextCompat.getColor(context, R.color.color_6b7280))
                    } else if (item.pay_state_id == "2") {
                        tvPayState.visibility = View.VISIBLE
                        tvPayState.setTextColor(ContextCompat.getColor(context, R.color.color_6b7280))
                    } else if (item.pay_state_id == "3") {
                        tvPayState.visibility = View.VISIBLE
                        tvPayState.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
                    } else {
                        tvPayState.visibility = View.GONE
                    }
                }

                // 客户
                if (isShowRelatedCustomer) {
                    // Whether this line appears depends on the inherited isShowRelatedCustomer
                    // flag, not on the document.
                    tvCustomer.visibility = View.VISIBLE
                    tvCustomer.text = String.format("客户：%s", item.custom_name)
                } else {
                    tvCustomer.visibility = View.GONE
                }

                // 销售单
                if (item.deal_type_id == DOC_TYPE_SALES) {
                    // create_user_name feeds the seller line for sales and the order-maker line
                    // for other receivables, returns and box returns.
                    tvSellerName.visibility = View.VISIBLE
                    tvSellerName.text = String.format("销售员：%s", item.create_user_name)
                } else {
                    tvSellerName.visibility = View.GONE
                }

                // 其他应收、销售退货和退筐 制单人
                if (item.deal_type_id == DOC_TYPE_OTHER_RECEIVABLE
                    || item.deal_type_id == DOC_TYPE_RETURN
                    || item.deal_type_id == DOC_TYPE_BOX) {
                    tvOrderMakerName.visibility = View.VISIBLE
                    // When payment_type equals "28", payment_type_name is put in brackets ahead of
                    // the maker. Any other value shows only the maker.
                    if ("28" == item.payment_type) {
                        tvOrderMakerName.text = String.format("【%s】 制单人：%s", item.payment_type_name, item.create_user_name)
                    } else {
                        tvOrderMakerName.text = String.format("制单人：%s", item.create_user_name)
                    }
                } else {
                    tvOrderMakerName.visibility = View.GONE
                }

                // 借款单
                if (item.deal_type_id == DOC_TYPE_LOAN && !item.borrow_user_name.isNullOrEmpty()) {
                    // A loan with a null or empty borrow_user_name hides this line, just as a
                    // non-loan document does.
                    tvBorrowUser.visibility = View.VISIBLE
                    tvBorrowUser.text = String.format("经办人：%s", item.borrow_user_name)
                } else {
                    tvBorrowUser.visibility = View.GONE
                }
            }
        }
    }
}
