/*
 * Binds each customer document in a bill-share list into one row. A row shows a check mark, the
 * order number, date and amounts, a coloured type badge and the matching staff name. When
 * mOrderType is 2 and the document is not a box document, the row also shows a nested product list
 * that collapses to two items. What a row shows depends on the public fields isNew,
 * isShowRelatedCustomer and mOrderType, and on each item's isChecked and showAlProduct flags, so
 * the adapter must be refreshed after they change. LoadMoreModule gives the list the library's
 * load-more paging.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocProductEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/* 账单分享 单据*/
class BillShareAdapter(data: MutableList<CustomerDoc>?) : BaseQuickAdapter<CustomerDoc, BaseViewHolder>(R.layout.item_bill_share, data), LoadMoreModule {

    /**
     * When true, each row shows the document's customer name; the value is read only while a row
     * is being bound.
     */
    var isShowRelatedCustomer: Boolean = false

    /**
     * Type codes compared with deal_type_id; they pick which amount line, badge colour and staff
     * label a row gets.
     */
    private val TYPE_SALES = "2" // 销售
    private val TYPE_RETURN = "4" // 销售退货
    private val TYPE_RECEIPT = "6" // 收款
    private val TYPE_LOAN = "22" // 订款
    private val TYPE_BOX = "12"//装箱
    private val DOC_TYPE_OTHER_RECEIVABLE = "44"//其他应收



    /**
     * Any other value, including the default 1, hides the product list, and box documents (type
     * 12) never show it.
     */
    var mOrderType = 1//为 2 时显示商品列表
    /**
     * Only picks between the two check-box icon sets; the checked state itself comes from
     * item.isChecked.
     */
    var isNew: Boolean = true

    override fun convert(helper: BaseViewHolder, item: CustomerDoc) {
        val type = item.deal_type_id
        val isCheck = item.isChecked

        val checkbox = helper.getView<ImageView>(R.id.iv_selected)

        if (isNew) {
            checkbox.setImageResource(if (isCheck) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
        } else {
            checkbox.setImageResource(if (isCheck) R.mipmap.ic_check_box_selected2 else R.mipmap.ic_check_box_unselected2)
        }

        helper.setText(R.id.tv_order_no, String.format("单号：%s", item.deal_order_no))
                .setText(R.id.tv_time, String.format("业务日期：%s", item.tdate))
                .setText(R.id.tv_amount_receivable, String.format("应收：%s", item.amount_receivable))
                .setText(R.id.tv_amount_payable, String.format("实收：%s", item.amount_received))
                .setGone(R.id.tv_balance_receivable, type == TYPE_RECEIPT)
                .setText(R.id.tv_balance_receivable, String.format("应收余额：%s", item.owed_amount))
                .setGone(R.id.tv_discount_amount, type != TYPE_RECEIPT)
                .setText(R.id.tv_discount_amount, String.format("优惠金额：%s", item.discount_amount))

        val tvType = helper.getView<TextView>(R.id.tv_type)
        val tvSalesman = helper.getView<TextView>(R.id.tv_salesman)
        val tvRelatedCustomer = helper.getView<TextView>(R.id.tv_related_customer)
        tvType.text = item.deal_type_name
        // Both branches set visibility, so a recycled row does not keep the previous item's
        // customer line.
        if (isShowRelatedCustomer){
            tvRelatedCustomer.visibility = View.VISIBLE
            tvRelatedCustomer.text = String.format("客户：%s", item.custom_name)
        }else{
            tvRelatedCustomer.visibility = View.GONE

        }
        val viewProducts = helper.getView<View>(R.id.view_products)
        val rvProducts = helper.getView<RecyclerView>(R.id.rv_products)
        val viewShowAll = helper.getView<View>(R.id.view_show_more)
        val tvExpandCollapse = helper.getView<TextView>(R.id.tv_show_more)
        val ivExpandCollapse = helper.getView<ImageView>(R.id.img_show_more)
        if(mOrderType==2&&type!=TYPE_BOX){
            viewProducts.visibility = View.VISIBLE
            // A new layout manager and a new product adapter are attached on every bind, replacing
            // whatever the recycled row held.
            rvProducts.layoutManager = LinearLayoutManager(context)
            val productsEntities = ArrayList<CustomerDocProductEntity>()
            // A null product list counts as zero: the row shows an empty list and no expand
            // control. With two or fewer products, all are listed. With three products and
            // showAlProduct false, only the first two are listed and 展开更多 is shown.
            if ((item.products?.size ?: 0) <= 2) {
                viewShowAll.visibility = View.GONE
              item.products?.let {
                  productsEntities.addAll(it)
              }
            } else {
                viewShowAll.visibility = View.VISIBLE
                // The expanded state is stored on the item rather than the view, so it stays with
                // its document when rows are recycled.
                if (item.showAlProduct) {
                    tvExpandCollapse.text = "收起"
                    ivExpandCollapse.setImageResource(R.mipmap.ic_arrow_up)
                    item.products?.let {
                        productsEntities.addAll(it)
                    }
                } else {
                    tvExpandCollapse.text = "展开更多"
                    ivExpandCollapse.setImageResource(R.mipmap.ic_arrow_down)
                    // Indexes 0 and 1 exist here because this branch is reached only when products
                    // has more than two entries.
                    productsEntities.add(item.products!![0])
                    productsEntities.add(item.products!![1])

                }
            }

            rvProducts.adapter = CustomerProductAdapter(productsEntities)
        }else{
            viewProducts.visibility = View.GONE
        }
        // Types not listed below fall back to a neutral label and the document creator, so no
        // recycled state is left over.
        if (TYPE_SALES == type) {
            tvType.setTextColor(Color.WHITE)
            tvType.setBackgroundResource(R.drawable.shape_rec_0cc276_r4)
            tvSalesman.text = String.format("销售员：%s", item.create_user_name)
        } else if (TYPE_BOX ==type){
            tvType.setTextColor(Color.WHITE)
            tvType.setBackgroundResource(R.drawable.shape_rec_ff8237_r4)
            tvSalesman.text = String.format("制单人：%s", item.create_user_name)
        } else if (TYPE_RETURN == type) {
            tvType.setTextColor(Color.WHITE)
            tvType.setBackgroundResource(R.drawable.shape_rec_eb4646_r4)
            tvSalesman.text = String.format("制单人：%s", item.create_user_name)
        } else if (TYPE_RECEIPT == type) {
            tvType.setTextColor(Color.WHITE)
            tvType.setBackgroundResource(R.drawable.shape_rec_3f85ff_r4)
            // Receipts name the payee from receipt_user_name; every other type uses
            // create_user_name.
            tvSalesman.text = String.format("收款人：%s", item.receipt_user_name)
        } else if (TYPE_LOAN == type) {
            tvType.setTextColor(Color.WHITE)
            tvType.setBackgroundResource(R.drawable.shape_rec_3f85ff_r4)
            tvSalesman.text = String.format("经办人：%s", item.create_user_name)
        }else if (DOC_TYPE_OTHER_RECEIVABLE == type) {
            tvType.setTextColor(Color.WHITE)
            tvType.setBackgroundResource(R.drawable.shape_rec_8c939f_r4)
            tvSalesman.text = String.format("制单人: %s", item.create_user_name)
        } else {
            tvType.setTextColor(Color.WHITE)
            tvType.setBackgroundResource(R.drawable.shape_rec_8c939f_r4)
            tvSalesman.text = String.format("制单人：%s", item.create_user_name)
        }
    }
}
