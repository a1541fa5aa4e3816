/*
 * Binds each CustomerDoc into a selectable row of a print-selection list that supports load-more
 * paging. convert chooses the checkbox icon pair from isNew and the checked state from
 * item.isChecked. It fills in the order number, date and amounts, and shows either the
 * receivable-balance line or the discount line depending on whether the document is a receipt. The
 * deal_type_id string then picks the coloured badge for tv_type and which person label fills
 * tv_seller. isNew and isShowRelatedCustomer are mutable flags read on every bind, so rows already
 * on screen keep their old look until they are bound again.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 客情打印选单 列表
 */
class CustomerLogPrintSelectAdapter : BaseQuickAdapter<CustomerDoc, BaseViewHolder>
, LoadMoreModule {

    /**
     * Type codes are compared as strings against item.deal_type_id, so only an exact match such as
     * "2" reaches its branch; any other value falls to the default style.
     */
    private val TYPE_SALES = "2"//卖货单
    private val TYPE_RETURN = "4" //退货单
    private val TYPE_RECEIPT = "6"//收款单
    private val TYPE_LOAN = "22"//贷款单
    private val TYPE_BOX = "12"//空箱结算单

    private val DOC_TYPE_OTHER_RECEIVABLE = "44"//其他应收单


    /**
     * 是否显示相关客户
     */
    var isShowRelatedCustomer = false

    /**
     * Passes the row layout and the backing list to BaseQuickAdapter; rows are bound from this
     * list, so toggling isChecked on its items and refreshing redraws the checkboxes.
     */
    constructor(data: MutableList<CustomerDoc>) :super(R.layout.item_customer_log_print_select,data )

    /**
     * 是否是新样式
     */
    var isNew = false

    /**
     * Views are recycled, so every branch that sets visibility or text must also reset it; types
     * with no matching branch fall back to a neutral tv_type style and the creator label.
     */
    override fun convert(helper: BaseViewHolder, item: CustomerDoc) {
        // level_id also drives the receipt check in the text chain below: a receipt hides the
        // receivable-balance line and shows the discount line, and every other type does the
        // opposite, so exactly one of the two is visible.
        val level_id = item.deal_type_id
        val iv_select = helper.getView<ImageView>(R.id.iv_select)
        // Kept so the ¥ can be coloured red after the chain sets its text; the span call must run
        // after that setText, because a later setText would replace the spanned text.
        val tv_amount_payable = helper.getView<TextView>(R.id.tv_amount_payable)
        if(isNew){
            // isNew only swaps which icon pair is used; item.isChecked picks the selected or
            // unselected icon within the pair.
            iv_select.setImageResource(if(item.isChecked) R.mipmap.ic_button_select_02 else  R.mipmap.ic_button_select_01)
        }else{
            iv_select.setImageResource(if(item.isChecked) R.mipmap.ic_check_box_selected2 else  R.mipmap.ic_check_box_unselected2)
        }

        //单号
        helper.setText(R.id.tv_oid, String.format("单号：%s", item.deal_order_no))
            //单据日期
            .setText(R.id.tv_time, String.format("业务日期：%s", item.tdate))
            //应收金额
            .setText(R.id.tv_amount_receivable, String.format("应收金额：¥%s", item.amount_receivable))
            //实收金额
            .setText(
                R.id.tv_amount_payable,
                String.format("实收金额：¥%s", item.amount_received)
            )
            .setGone(R.id.tv_balance_receivable, level_id == TYPE_RECEIPT)
            .setText(R.id.tv_balance_receivable, String.format("应收余额：¥%s", item.owed_amount))
            .setGone(R.id.tv_discount_amount, level_id != TYPE_RECEIPT)
            .setText(R.id.tv_discount_amount, String.format("优惠金额：¥%s", item.discount_amount))


        val tv_type = helper.getView<TextView>(R.id.tv_type)
        val tv_seller = helper.getView<TextView>(R.id.tv_seller)
        val tv_related_customer = helper.getView<TextView>(R.id.tv_related_customer)
        // The badge text always comes from the item's own type name; only the text colour,
        // background and person label below depend on the type code.
        tv_type.text = item.deal_type_name
        // Both branches set visibility, so a recycled row never keeps a customer line from an
        // earlier item.
        if(isShowRelatedCustomer){
            tv_related_customer.visibility = View.VISIBLE
            tv_related_customer.text = String.format("客户：%s", item.custom_name)
        } else{
            tv_related_customer.visibility = View.GONE
        }

        //金额符号标红色
        SpanUtil.setTextColorSpan(
            tv_amount_payable,
            ContextCompat.getColor(context, R.color.color_ff0000),
            "¥"
        )


        //根据类型显示不同的类型
        if (TYPE_SALES == level_id) {//商品销售单 0CC276
            //标题背景
            tv_type.setTextColor(Color.WHITE)
            // Sales orders get the green badge and are the only type labelled with a salesperson.
            tv_type.setBackgroundResource(R.drawable.shape_rec_0cc276_r4)
            tv_seller.text = String.format("销售员：%s", item.create_user_name)
        } else if (TYPE_BOX == level_id) {  //空箱结算 FF8237
            //标题背景
            tv_type.setTextColor(Color.WHITE)
            tv_type.setBackgroundResource(R.drawable.shape_rec_ff8237_r4)
            tv_seller.text = String.format("制单人：%s", item.create_user_name)
        } else if (TYPE_RETURN == level_id) {  //商品退货 EB4646
            //标题背景
            tv_type.setTextColor(Color.WHITE)
            tv_type.setBackgroundResource(R.drawable.shape_rec_eb4646_r4)
            tv_seller.text = String.format("制单人：%s", item.create_user_name)
        } else if (TYPE_RECEIPT == level_id) {  //回款单 3F85FF
            //标题背景
            tv_type.setTextColor(Color.WHITE)
            tv_type.setBackgroundResource(R.drawable.shape_rec_3f85ff_r4)
            // Receipts are the only branch that reads receipt_user_name; every other branch shows
            // create_user_name.
            tv_seller.text = String.format("收款人：%s", item.receipt_user_name)
        } else if (TYPE_LOAN == level_id) {  //贷款单 3F85FF
            //标题背景
            tv_type.setTextColor(Color.WHITE)
            // Loans reuse the receipt's blue badge but label the creator as the handler.
            tv_type.setBackgroundResource(R.drawable.shape_rec_3f85ff_r4)
            tv_seller.text = String.format("经办人：%s", item.create_user_name)
        } else if (DOC_TYPE_OTHER_RECEIVABLE == level_id) {  //其他应收单 #8C939F
            //标题背景
            tv_type.setTextColor(Color.WHITE)
            tv_type.setBackgroundResource(R.drawable.shape_rec_8c939f_r4)
            tv_seller.text = String.format("制单人: %s", item.create_user_name)
        } else {
            //标题背景
            tv_type.setTextColor(Color.WHITE)
            // The fallback shares the grey badge with other-receivable documents, so an unlisted
            // code such as "99" still gets a white-on-grey badge and a creator label. Every branch
            // resets the text colour for recycled views.
            tv_type.setBackgroundResource(R.drawable.shape_rec_8c939f_r4)
            tv_seller.text = String.format("制单人：%s", item.create_user_name)
        }

    }
}
