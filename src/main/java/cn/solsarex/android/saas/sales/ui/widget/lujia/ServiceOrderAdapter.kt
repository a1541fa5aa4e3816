/*
 * Binds each service order in a paged list to a card that shows the customer, the status, the
 * refunded amount and one row per returned product. Paging comes from LoadMoreModule. convert runs
 * for every bound holder: it fills the header fields and colors the status by order_status. It
 * then clears the product rows and inflates them again, so a recycled view never keeps rows from
 * an earlier order.
 */
package cn.solsarex.android.saas.sales.ui.widget.lujia

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderData
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ServiceOrderAdapter(datas: MutableList<ServiceOrderData>)
    : BaseQuickAdapter<ServiceOrderData, BaseViewHolder>(R.layout.item_lujia_service_order, datas)
    , LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ServiceOrderData) {

        val tv_state = helper.getView<TextView>(R.id.tv_state)
        // An empty or missing custom_name shows the generic customer label, and a null phone
        // becomes an empty string. The actual-refund row is shown only when order_status is "1".
        helper.setText(R.id.tv_owner, "${if (item.custom_name.isNullOrEmpty()) "顾客" else item.custom_name}  ${item.user_phone ?: ""}")
            .setText(R.id.tv_state, item.order_status_name)
            .setGone(R.id.ll_actual_money, item.order_status != "1")
            .setText(R.id.tv_receive_amount, "实退金额 ¥" + NumberUtils.toStringDecimal(item.real_total_amount))

        // Status "1" both shows the actual-money row and greys the status text; other statuses use
        // the highlight color.
        if (item.order_status == "1") {
            tv_state.setTextColor(ContextCompat.getColor(context, R.color.color_88))
        } else {
            tv_state.setTextColor(ContextCompat.getColor(context, R.color.color_ed))
        }

        val ll_good = helper.getView<LinearLayout>(R.id.ll_good)
        // Without this clear, a recycled holder would keep the previous order's products and the
        // new rows would pile up beneath them.
        ll_good.removeAllViews()

        val product_list: List<OrderData.Product>? = item.product_list
        // A null product_list leaves the card with no product rows.
        if (product_list != null) {
            for (product in product_list) {

                // The view is inflated with a null parent, so the layout root's own params are
                // dropped and the params built below apply instead.
                val view = LayoutInflater.from(context).inflate(R.layout.item_lujia_order_good, null)
                val img_good = view.findViewById<ImageView>(R.id.img_good)
                val tv_good_name = view.findViewById<TextView>(R.id.tv_good_name)
                val tv_price = view.findViewById<TextView>(R.id.tv_price)
                val tv_number = view.findViewById<TextView>(R.id.tv_number)
                val tv_weight = view.findViewById<TextView>(R.id.tv_weight)
                val tv_payment = view.findViewById<TextView>(R.id.tv_payment)

                Glide.with(context)
                    .load(product.product_image)
                    .placeholder(R.mipmap.ic_mall_product_default)
                    .error(R.mipmap.ic_mall_product_default)
                    .into(img_good);

                tv_good_name.text = product.product_name
                tv_price.text = "¥${product.price_text}"
                tv_number.isVisible = NumberUtils.toDouble(product.packageValue) != 0.0
                tv_weight.isVisible = NumberUtils.toDouble(product.weight) != 0.0

                // Only the first matching type sets text. A calibration product gets both count
                // and weight, fixed and fixed multi-unit products get the count, and bulk products
                // get the weight.
                when {
                    TransformUtil.isCalibration(product.ifFixed) -> {
                        tv_number.text = "退货数量：${product.packageValue}件"
                        tv_weight.text = "退货重量：${product.weight}斤"
                    }
                    TransformUtil.isFixed(product.ifFixed) -> tv_number.text = "退货数量：${product.packageValue}件"
                    TransformUtil.isBulk(product.ifFixed) -> tv_weight.text = "退货重量：${product.weight}斤"
                    TransformUtil.isFixedMultiUnit(product.ifFixed) -> tv_number.text = "退货数量：${product.packageValue}件"
                }

                // The label follows the order's status: "1" reads as the actual refund, and any
                // other status reads as the refund amount.
                tv_payment.text = "${if (item.order_status == "1") "实退" else "退款"}：¥${product.amount}"

                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Every row gets a 15dp top margin, the first row included.
                layoutParams.topMargin = DensityUtil.dip2px(context, 15f)
                ll_good.addView(view, layoutParams)
            }
        }
    }
}
