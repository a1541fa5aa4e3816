/*
 * Binds one service order per row: platform label, time, price, remark, vehicle type, a status
 * color chosen from the order, pay and pay-type codes, a nested list of address entries, and the
 * visibility of the action buttons and the footer that holds them. Each bind builds a fresh nested
 * adapter whose item taps are sent to the single registered callback with both the outer row
 * position and the inner address position. The class also mixes in the adapter library's load-more
 * module for paging.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListEntity
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarServiceOrderListAdapter(data: MutableList<CarServiceOrderListEntity>) : BaseQuickAdapter<CarServiceOrderListEntity, BaseViewHolder>(R.layout.item_car_service_order_list, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: CarServiceOrderListEntity) {
        val tvServiceType = helper.getView<TextView>(R.id.tv_service_type)
        val tvOrderStatusText = helper.getView<TextView>(R.id.tv_order_status_text)
        val viewEnd = helper.getView<View>(R.id.view_end)
        val llEnd = helper.getView<LinearLayout>(R.id.ll_end)
        val tvCancel = helper.getView<RoundTextView>(R.id.tv_cancel)
        val tvOfflinePay = helper.getView<RoundTextView>(R.id.tv_offline_pay)
        val tvGoToPay = helper.getView<RoundTextView>(R.id.tv_go_to_pay)
        val tvAgain = helper.getView<RoundTextView>(R.id.tv_again)

        // Type "1" and "2" each map to a fixed platform label; any other value, null included,
        // leaves the label blank. The price goes through NumberUtils.toStringDecimal and then
        // formatMoneyText.
        helper.setText(R.id.tv_platform_name, if (item.type == "1") "货拉拉" else if (item.type == "2") "运满满" else "")
            .setText(R.id.tv_order_time, "用车时间：${item.order_time}")
            .setText(R.id.tv_total_price, NumberUtils.toStringDecimal(item.total_price).formatMoneyText())
            .setText(R.id.tv_remark, "订单备注：${item.remark.toTransform()}")


        tvServiceType!!.text = "车型：${item.vehicle_type_std_name}"
        tvOrderStatusText!!.text = item.order_status_text
        // A val assigned exactly once in every branch below, so a new branch that forgets to set
        // it will not compile.
        val colorId: Int
        // The "again" button is only offered for status "10" and for unknown statuses
        var isShowAgain = false

        // Checked first, so it wins over the plain "0" branch: status "6", or "0" with pay_status
        // "0", is colored by pay_type ("1" gives color_F40C0C, anything else color_FFAF1A).
        // Example: status "0" with pay_status "1" skips this and lands on the next branch.
        if (item.order_status == "6" || (item.order_status == "0" && item.pay_status == "0")){
            if (item.pay_type == "1"){
                colorId = R.color.color_F40C0C
            }else{
                colorId = R.color.color_FFAF1A
            }
        } else if (item.order_status == "0"){
            colorId = R.color.color_FFAF1A
        }else if (item.order_status == "1" || item.order_status == "15"){
            colorId = R.color.color_60
        }else if (item.order_status == "7" || item.order_status == "16"){
            colorId = R.color.color_0062ff
        }else if (item.order_status == "10"){
            colorId = R.color.color_0CC276
            isShowAgain = true
        }else if (item.order_status == "23"){
            colorId = R.color.color_0CC276
        }else if (item.order_status == "13"){
            colorId = R.color.color_F40C0C
        }else{
            colorId = R.color.color_9CA3AF
            isShowAgain = true
        }


        tvOrderStatusText.setTextColor(ContextCompat.getColor(context, colorId))
        // A new layout manager and nested adapter are created on every bind, so a recycled row
        // never keeps the previous order's addresses.
        val rvAddressInfo = helper.getView<RecyclerView>(R.id.rv_address_info)
        rvAddressInfo!!.layoutManager = LinearLayoutManager(context)
        val addressInfoAdapter = CarServiceConfirmAddressInfoAdapter(item.addr_info)
        // Set before attaching; the selection list sets 2 on the same adapter class.
        addressInfoAdapter.type = 3
        // layoutPosition is read when the tap happens, not at bind time, so it reflects the row's
        // current place; with no listener registered the tap does nothing.
        addressInfoAdapter.setOnItemClickListener { baseAdapter, view, position ->
            onItemChildClickListener?.onClick(helper.layoutPosition, position)
        }
        rvAddressInfo.adapter = addressInfoAdapter
        // Both branches set visibility because recycled rows keep whatever the last order left.
        if (!isShowAgain){
            tvAgain.visibility = View.GONE
        }else{
            tvAgain.visibility = View.VISIBLE
        }
        if (item.can_order_cancel == "1"){
            tvCancel.visibility = View.VISIBLE
        }else{
            tvCancel.visibility = View.GONE
        }
        if (item.can_order_pay == "1"){
            tvOfflinePay.visibility = View.VISIBLE
            tvGoToPay.visibility = View.VISIBLE
        }else{
            tvOfflinePay.visibility = View.GONE
            tvGoToPay.visibility = View.GONE
        }
        // Must run after the four buttons are set, since it reads their visibility back. Example:
        // status "1", can_order_cancel "0", can_order_pay "0" hides every button, so the divider
        // and button bar are hidden too.
        if (tvAgain.visibility == View.VISIBLE || tvCancel.visibility == View.VISIBLE
            || tvOfflinePay.visibility == View.VISIBLE || tvGoToPay.visibility == View.VISIBLE){
            viewEnd.visibility = View.VISIBLE
            llEnd.visibility = View.VISIBLE
        }else {
            viewEnd.visibility = View.GONE
            llEnd.visibility = View.GONE
        }
    }

    /**
     * Only one listener is held; a second call to the setter replaces the first.
     */
    private var onItemChildClickListener: OnItemChildClickListener? = null

    fun setOnItemChildClickListener(childClickListener: OnItemChildClickListener) {
        this.onItemChildClickListener = childClickListener
    }

    /**
     * parentPosition is the order row's layout position; position is the index inside that order's
     * address list.
     */
    interface OnItemChildClickListener {
        fun onClick(parentPosition: Int, position: Int)
    }
}
