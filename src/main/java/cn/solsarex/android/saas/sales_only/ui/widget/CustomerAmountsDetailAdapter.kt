/*
 * Binds each CustomerDoc of a customer's account history to one list row, choosing which parts of
 * the row appear from the document's type id and its amounts. convert runs top to bottom: the
 * selection icon, then the opening-balance layout or the order layout, the type badge, the owed or
 * settled amounts, the payment state, the people lines, and for sales and returns a nested product
 * list with package, weight and amount totals. isShowSelect is fixed when the adapter is built,
 * while isShowRelatedCustomer can be changed later; both are read on each bind. Each view's
 * visibility is set in both branches of its check, so a recycled row never keeps state from the
 * item it showed before.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocProductEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The list is the adapter's data, and LoadMoreModule lets it take part in load-more paging.
 * layoutResId lets a caller or subclass supply another row layout, which must contain each view id
 * that convert looks up.
 */
open class CustomerAmountsDetailAdapter(list: MutableList<CustomerDoc>, private var isShowSelect: Boolean, layoutResId: Int = R.layout.item_customer_amounts_detail)
    : BaseQuickAdapter<CustomerDoc, BaseViewHolder>(layoutResId, list), LoadMoreModule {

    /**
     * deal_type_id is compared to these strings exactly. "-1" marks an opening-balance row rather
     * than a real document, and it gets a separate layout.
     */
    val DOC_TYPE_INIT = "-1"

    val DOC_TYPE_SALES = "2"

    val DOC_TYPE_RETURN = "4"

    val DOC_TYPE_RECEIPT = "6"

    val DOC_TYPE_LOAN = "22"

    val DOC_TYPE_BOX = "12"

    val DOC_TYPE_OTHER_RECEIVABLE = "44"

    /**
     * Read on each bind. Rows that are already bound only show a change to this flag after they
     * are bound again, for example after notifyDataSetChanged.
     */
    var isShowRelatedCustomer: Boolean = false



    override fun convert(helper: BaseViewHolder, item: CustomerDoc) {
        val llInitBalance = helper.getView<LinearLayout>(R.id.ll_init_balance)
        val tvInitBalance = helper.getView<TextView>(R.id.tv_init)
        val llOrder = helper.getView<LinearLayout>(R.id.ll_order)
        val llEnd = helper.getView<ConstraintLayout>(R.id.ll_end)//所有单据的合计部分
        val ivSelect = helper.getView<ImageView>(R.id.iv_select)

        val tvDocType = helper.getView<TextView>(R.id.tv_doc_type)
        val tvDate = helper.getView<TextView>(R.id.tv_date)

        val tvSettled = helper.getView<TextView>(R.id.tv_settled)
        val tvAmountPayableTitle = helper.getView<TextView>(R.id.tv_amount_receivable_label)
        val tvAmountPayable = helper.getView<TextView>(R.id.tv_amount_receivable)
        val tvInvalidAmount = helper.getView<TextView>(R.id.tv_invalid_amount)
        val tvAmountPaid = helper.getView<TextView>(R.id.tv_amount_payable) // 实收

        val tvSupplier = helper.getView<TextView>(R.id.tv_seller_name)
        val tvMaker = helper.getView<TextView>(R.id.tv_order_maker_name)
        val tvBorrowUser = helper.getView<TextView>(R.id.tv_borrow_user_name)
        val tvRelatedCustomer = helper.getView<TextView>(R.id.tv_customer_name)
        val vLine = helper.getView<View>(R.id.v_line)
        val llProductLabel = helper.getView<LinearLayout>(R.id.ll_product_label)
        val rcyProduct = helper.getView<RecyclerView>(R.id.rcy_product)
        val tvMore = helper.getView<TextView>(R.id.tv_more)
        val vEndLine = helper.getView<View>(R.id.v_end_line)
        val rlTotal = helper.getView<RelativeLayout>(R.id.rl_total_label)
        val tvTotalPackageWeight = helper.getView<TextView>(R.id.tv_prom_surplus_amount)
        val tvTotalAmount = helper.getView<TextView>(R.id.tv_order_amount)

        // The icon shows item.isChecked as it is at bind time, so a caller that toggles isChecked
        // must rebind the row to update the icon.
        if (isShowSelect) {
            ivSelect.visibility = View.VISIBLE
            ivSelect.setImageResource(if (item.isChecked) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
        } else {
            ivSelect.visibility = View.GONE
        }

        val typeId = item.deal_type_id
        // An opening-balance row shows only the init line. The order block and the totals footer
        // are hidden here and shown again for any other type.
        if (typeId == DOC_TYPE_INIT) {
            llInitBalance.visibility = View.VISIBLE
            tvInitBalance.visibility = View.VISIBLE
            llOrder.visibility = View.GONE
            llEnd.visibility = View.GONE
            // For example, an owed_amount of 1200 passes through toStringDecimal and
            // formatMoneyText(false), then is wrapped as 期初欠款：…元.
            tvInitBalance.text = String.format("期初欠款：%s元", NumberUtils.toStringDecimal(item.owed_amount).formatMoneyText(false).toString())

        } else {
            llInitBalance.visibility = View.GONE
            tvInitBalance.visibility = View.GONE
            llOrder.visibility = View.VISIBLE
            llEnd.visibility = View.VISIBLE
        }
        tvDocType.text = item.deal_type_name
        tvDate.text = item.tdate

        // White is only a default; each known type below sets its own color and background, and
        // an unknown type gets the neutral style with deal_type_name as its label.
        tvDocType.setTextColor(Color.WHITE)
        if (DOC_TYPE_SALES == typeId) {
            tvDocType.setBackgroundResource(R.drawable.shape_r4_edfff8_stroke_0cc276)
            tvDocType.text = "销售"
            tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_0CC276))
        } else if (DOC_TYPE_BOX == typeId) {
            tvDocType.setBackgroundResource(R.drawable.shape_r4_fff5ef_stroke_ff6000)
            tvDocType.text = "退筐"
            tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_ff6000))
        } else if (DOC_TYPE_RETURN == typeId) {
            tvDocType.setBackgroundResource(R.drawable.shape_r4_fff5f5_stroke_eb4646)
            tvDocType.text = "销售退货"
            tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_EB4646))
        } else if (DOC_TYPE_RECEIPT == typeId) {
            tvDocType.setBackgroundResource(R.drawable.shape_r4_e7f0ff_stroke_0f67ff)
            tvDocType.text = "收款"
            tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_0f67ff))
        } else if (DOC_TYPE_LOAN == typeId) {
            tvDocType.setBackgroundResource(R.drawable.shape_r4_e7f0ff_stroke_0f67ff)
            tvDocType.text = "借款"
            tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_0f67ff))
        } else if (DOC_TYPE_OTHER_RECEIVABLE == typeId) {
            tvDocType.setBackgroundResource(R.drawable.shape_r4_f3f4f6_stroke_9ca3af)
            tvDocType.text = "其他应收"
            tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_4B5563))
        } else {
            tvDocType.setBackgroundResource(R.drawable.shape_r4_f3f4f6_stroke_9ca3af)
            tvDocType.setTextColor(ContextCompat.getColor(context, R.color.color_4B5563))
        }
        // A document counts as settled only when owed_amount parses to exactly 0.0. The
        // opening-balance row is excluded, so a zero opening balance still shows its amount
        // instead of the settled tag.
        if (NumberUtils.toDouble(item.owed_amount) == 0.0 && typeId != DOC_TYPE_INIT) {// 已结清
            tvSettled.visibility = View.VISIBLE
            tvAmountPayableTitle.visibility = View.GONE
            tvAmountPayable.visibility = View.GONE
            tvAmountPaid.visibility = View.GONE

        } else {
            tvSettled.visibility = View.GONE
            tvAmountPayableTitle.visibility = View.VISIBLE
            tvAmountPayable.visibility = View.VISIBLE
            // The owed amount goes to SpanUtil with 元 as the tag and 13f as the size. The full
            // text is the formatted amount followed by 元.
            SpanUtil.setTextSizeSpanContainTag(
                context,
                tvAmountPayable,
                "${NumberUtils.toStringDecimal(item.owed_amount).formatMoneyText(false)}元",
                "元",
                13f
            )
            // The received amount appears only when it is nonzero. For example, owed 300 with
            // received 0 shows only the owed figure.
            if (NumberUtils.toDouble(item.amount_received) == 0.0) {
                tvAmountPaid.visibility = View.GONE
            } else {
                tvAmountPaid.visibility = View.VISIBLE
                tvAmountPaid.text = "(实收：${NumberUtils.toStringDecimal(item.amount_received).formatMoneyText(false, 1.0f, false)}元)"
            }
        }

        // 支付状态
        if (item.pay_state.isNullOrEmpty()) {
            tvInvalidAmount.visibility = View.GONE
        } else {
            // The text is set before pay_state_id is checked, so a non-empty pay_state with an id
            // other than 1, 2 or 3 stays hidden. Ids 1 and 2 share grey, and id 3 is red.
            tvInvalidAmount.text = "(${item.pay_state})"
            if (item.pay_state_id == "1") {
                tvInvalidAmount.visibility = View.VISIBLE
                tvInvalidAmount.setTextColor(ContextCompat.getColor(context, R.color.color_6b7280))
            } else if (item.pay_state_id == "2") {
                tvInvalidAmount.visibility = View.VISIBLE
                tvInvalidAmount.setTextColor(ContextCompat.getColor(context, R.color.color_6b7280))
            } else if(item.pay_state_id == "3") {
                tvInvalidAmount.visibility = View.VISIBLE
                tvInvalidAmount.setTextColor(ContextCompat.getColor(context, R.color.color_F40C0C))
            } else {
                tvInvalidAmount.visibility = View.GONE
            }
        }

        //顾客
        if (isShowRelatedCustomer && typeId != DOC_TYPE_INIT) {
            // Shown only when the caller turned on isShowRelatedCustomer and the row is a real
            // document.
            tvRelatedCustomer.visibility = View.VISIBLE
            tvRelatedCustomer.text = String.format("客户：%s", item.custom_name)
        } else {
            tvRelatedCustomer.visibility = View.GONE
        }
        // The salesperson line belongs to sales documents only. Other types show the maker or
        // handler lines below instead.
        if (DOC_TYPE_SALES == typeId) {
            tvSupplier.visibility = View.VISIBLE
            tvSupplier.text = String.format("销售员：%s", item.create_user_name)
        } else {
            tvSupplier.visibility = View.GONE
        }
        // Other-receivable, return and box documents name their maker. When payment_type is "28",
        // payment_type_name is put in brackets before the maker.
        if (DOC_TYPE_OTHER_RECEIVABLE == typeId || DOC_TYPE_RETURN == typeId || DOC_TYPE_BOX == typeId) {
            tvMaker.visibility = View.VISIBLE
            if ("28" == item.payment_type) {
                tvMaker.text = String.format("【%s】 制单人：%s", item.payment_type_name, item.create_user_name)
            } else {
                tvMaker.text = String.format("制单人：%s", item.create_user_name)
            }
        } else {
            tvMaker.visibility = View.GONE
        }
        // A loan shows its handler only when borrow_user_name is present, and no other type shows
        // it.
        if (typeId == DOC_TYPE_LOAN) {
            if (!item.borrow_user_name.isNullOrEmpty()) {
                tvBorrowUser.visibility = View.VISIBLE
                tvBorrowUser.text = String.format("经办人：%s", item.borrow_user_name)
            } else {
                tvBorrowUser.visibility = View.GONE
            }
        } else {
            tvBorrowUser.visibility = View.GONE
        }


        //产品
        if (!item.products.isNullOrEmpty() && (DOC_TYPE_SALES == typeId || DOC_TYPE_RETURN == typeId)) {
            // The product section applies only to sales and returns that have at least one
            // product. For any other case the else branch hides the section together with its
            // totals.
            vLine.visibility = View.VISIBLE
            llProductLabel.visibility = View.VISIBLE
            rcyProduct.visibility = View.VISIBLE
            val size = item.products?.size ?: 0
            // tvMore is hidden when start reaches the last index. With 3 products, a start of "2"
            // gives 2 >= 2 and hides it, while "0" shows it.
            if (NumberUtils.toInt(item.start) >= size - 1) {
                tvMore.visibility = View.GONE
            } else {
                tvMore.visibility = View.VISIBLE
            }
            vEndLine.visibility = View.VISIBLE
            rlTotal.visibility = View.VISIBLE
            // Each bind builds a new product adapter over the item's own product list and gives
            // the nested RecyclerView a new LinearLayoutManager.
            val productAdapter = CustomerAmountsDetailProductAdapter(item.products as MutableList<CustomerDocProductEntity>)
            rcyProduct.layoutManager = LinearLayoutManager(context)
            rcyProduct.adapter = productAdapter
            // A tap inside the nested list is passed on as an item click on this adapter, with the
            // tapped child view. The position is layoutPosition in select mode and layoutPosition
            // - 1 otherwise, so row 5 reports 5 or 4.
            productAdapter.setOnItemClickListener(OnItemClickListener { _, view, _ ->
                getOnItemClickListener()?.onItemClick(this@CustomerAmountsDetailAdapter, view, if (isShowSelect) helper.layoutPosition else helper.layoutPosition - 1)
            })

            val sb = StringBuilder()
            // There are three cases. Weight only gives the converted weight plus the unit from
            // SystemSettingsUtils. Packages only gives the count plus 件. Anything else, including
            // both zero, gives the count, 件, the weight and the unit.
            if (NumberUtils.toDouble(item.total_package) == 0.0 && NumberUtils.toDouble(item.total_weight) != 0.0) {
                sb.append(NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.total_weight)))
                    .append(SystemSettingsUtils.getWeightUnit())
            } else if (NumberUtils.toDouble(item.total_package) != 0.0 && NumberUtils.toDouble(item.total_weight) == 0.0) {
                sb.append(NumberUtils.toStringDecimal(NumberUtils.toStringDecimal(item.total_package))).append("件")
            } else {
                sb.append(NumberUtils.toStringDecimal(NumberUtils.toStringDecimal(item.total_package))).append("件").append(NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(item.total_weight)))
                    .append(SystemSettingsUtils.getWeightUnit())
            }
            tvTotalPackageWeight.text = sb.toString()
            // The order total uses the same money formatting as the owed amount and ends with 元.
            tvTotalAmount.text = "${NumberUtils.toStringDecimal(item.order_amount).formatMoneyText(false)}元"
        } else {
            // Every part of the product section is hidden here, including the more link and the
            // totals row.
            vLine.visibility = View.GONE
            llProductLabel.visibility = View.GONE
            rcyProduct.visibility = View.GONE
            tvMore.visibility = View.GONE
            vEndLine.visibility = View.GONE
            rlTotal.visibility = View.GONE
        }
    }


}
