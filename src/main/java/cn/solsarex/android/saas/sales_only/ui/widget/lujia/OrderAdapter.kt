/*
 * Binds each order row of a load-more list, showing a name and phone, a return marker, status
 * text, one inflated child view per product, the total and the action buttons. The mutable
 * orderType field is set by the host and read on every bind. It picks which name, phone and
 * product-name fields are shown and gates the status colour and the return button. Four status
 * buttons are hidden on every bind, then shown from order_type, the linked-sale flag, order_status
 * and a pending-payment check. A fixed set of action ids is then shown only if registered as child
 * click ids.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.lujia

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderData
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.TransformUtil

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderAdapter(datas: MutableList<OrderData>) : BaseQuickAdapter<OrderData, BaseViewHolder>(R.layout.item_lujia_order, datas), LoadMoreModule {
    /**
     * In mode 0 the row shows custom_name and product_name and colours the status. In mode 2 it
     * shows the received_user fields. Any non-zero mode shows relay_product_name. A change reaches
     * only rows bound after it.
     */
    var orderType = 0

    override fun convert(helper: BaseViewHolder, item: OrderData) {
        // The elvis applies only to custom_name, so in mode 2 name can be null. The null case is
        // handled below: mode 2 with a null name and phone "138" gives "顾客 138".
        val name = if (orderType == 2) item.received_user_name else item.custom_name ?:""
        val phone = (if (orderType == 2) item.received_user_phone else item.user_phone) ?: ""
        helper.getView<TextView>(R.id.hpo_tv_name).text =
            (if (name.isNullOrEmpty()) "顾客" else name) + " " + phone
        val ivHaveReturn = helper.getView<ImageView>(R.id.iv_have_return)
        // Only the exact string "1" shows the icon. Both branches set visibility because recycled
        // rows keep the previous row's state.
        if (item.have_return == "1") {
            ivHaveReturn.visibility = View.VISIBLE
        } else {
            ivHaveReturn.visibility = View.GONE
        }
        val tvStatus = helper.getView<TextView>(R.id.tv_order_status)
        tvStatus.text = item.order_status_name
        // In mode 0, statuses "2" and "3" are grey and all others are red. Other modes set no
        // colour here.
        if (orderType == 0) {
            if (item.order_status == "2" || item.order_status == "3") {
                tvStatus.setTextColor(Color.parseColor("#888888"))
            } else {
                tvStatus.setTextColor(Color.parseColor("#e30d0d"))
            }
        }
        val lvProductContainter = helper.getView<LinearLayout>(R.id.lv_product_container)
        // Clears product views left from a previously bound order before adding this order's
        // products, since the holder is reused.
        lvProductContainter.removeAllViews()
        item.product_list?.forEach {
            val childView = LayoutInflater.from(context).inflate(R.layout.item_lujia_order_good, null)
            val imgGood = childView.findViewById<ImageView>(R.id.img_good)
            val goodName = childView.findViewById<TextView>(R.id.tv_name)
            val goodPrice = childView.findViewById<TextView>(R.id.holg_tv_price)
            val tvNumber = childView.findViewById<TextView>(R.id.tv_number)
            val tvGoodTotalMoney = childView.findViewById<TextView>(R.id.tv_good_total_money)
            Glide.with(context).load(it.product_image).placeholder(R.mipmap.ic_mall_product_default)
                .error(R.mipmap.ic_mall_product_default).into(imgGood)
            goodName.text = if (orderType == 0) it.product_name else it.relay_product_name
            goodPrice.text = "¥" + it.price_text

            // The quantity text follows ifFixed and shows pieces, weight or both. If no check
            // matches, the freshly inflated view keeps its layout text.
            if (TransformUtil.isCalibration(it.ifFixed)) {
                tvNumber.text = "数量:" + it.packageValue + "件/" + it.weight + "斤"
            } else if (TransformUtil.isFixed(it.ifFixed)) {
                tvNumber.text = "数量:" + it.packageValue + "件"
            } else if (TransformUtil.isBulk(it.ifFixed)) {
                tvNumber.text = "数量:" + it.weight + "斤"
            } else if (TransformUtil.isFixedMultiUnit(it.ifFixed)) {
                tvNumber.text = "数量:" + it.packageValue + "件"
            }
            tvGoodTotalMoney.text = "¥" + it.amount

            // Each product line is 72dp tall with a 15dp top margin, converted to pixels.
            val myParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 72f)
            )
            myParams.topMargin = (DensityUtil.dip2px(context, 15f))
            lvProductContainter.addView(childView, myParams)
        }
        helper.getView<TextView>(R.id.hplo_tv_total_amount).text = "¥" + item.total_amount
        val btnUpdate = helper.getView<TextView>(R.id.btn_update_order)
        val btnReceiveDriver = helper.getView<TextView>(R.id.btn_receive_driver_order)
        val btnReceive = helper.getView<TextView>(R.id.btn_receive_order)
        val btnReturn = helper.getView<TextView>(R.id.btn_stock_return)
        // All four buttons start hidden, so only the branches below can reveal them on this bind.
        val hide = View.GONE
        btnUpdate.visibility = hide
        btnReceiveDriver.visibility = hide
        btnReceive.visibility = hide
        btnReturn.visibility = hide

        // 待 支付类型 & 支付状态 未支付
        val isNotPayAwait =
            item.pay_status == "0" && (item.pay_type == "2" || item.pay_type == "17")
        // Each button shown below is hidden again when payment is pending. For example, order_type
        // "2" with no linked sale, status "1", pay_status "0" and pay_type "17" leaves every
        // button hidden.
        if (item.order_type == "1") {

            // For order_type "1", a linked-sale order gets none of these buttons.
            if (!item.hasRelateSell()) {
                if (item.order_status == "0") {
                    btnUpdate.visibility =
                        if (isNotPayAwait) View.GONE else View.VISIBLE
                    btnReceive.visibility =
                        if (isNotPayAwait) View.GONE else View.VISIBLE

                } else if (item.order_status == "3" && orderType == 0) {
                    btnReturn.visibility =
                        if (isNotPayAwait) View.GONE else View.VISIBLE
                }
            }
        } else {
            // For other order types, a linked order only offers driver receipt while status is
            // "0".
            if (item.hasRelateSell()) {
                if (item.order_status == "0") {
                    btnReceiveDriver.visibility =
                        if (isNotPayAwait) View.GONE else View.VISIBLE
                }
            } else {
                // Status "3" offers return only in mode 0. Every other status offers receive, and
                // status "0" also adds update and driver receipt.
                if (item.order_status == "3") {
                    if (orderType == 0) {
                        btnReturn.visibility =
                            if (isNotPayAwait) View.GONE else View.VISIBLE
                    }
                } else {
                    btnReceive.visibility =
                        if (isNotPayAwait) View.GONE else View.VISIBLE
                    if (item.order_status == "0") {
                        btnUpdate.visibility =
                            if (isNotPayAwait) View.GONE else View.VISIBLE
                        btnReceiveDriver.visibility =
                            if (isNotPayAwait) View.GONE else View.VISIBLE
                    }
                }
            }
        }


        // The row's action buttons are the ones the hosting screen registered for clicks; the others
        // stay hidden.
        ACTION_IDS.forEach { helper.setGone(it, !getChildClickViewIds().contains(it)) }

        // 是否接龙单
        helper.setGone(R.id.tv_solitaire_flag, item.type != "2")
        // 是否联销单
        helper.setGone(R.id.view_link_sale, !item.hasRelateSell())
    }

    companion object {
        /**
         * These eleven ids are hidden in every row unless the host added them as child click ids.
         * The four status buttons above are not among them.
         */
        private val ACTION_IDS = listOf(R.id.tv_detail, R.id.img_action1, R.id.tv_cancel, R.id.tv_del, R.id.tv_delete,
            R.id.tv_service, R.id.tv_send, R.id.tv_send_product, R.id.img_action2, R.id.tv_order_to_sale, R.id.tv_deal_after_sales)
    }
}
