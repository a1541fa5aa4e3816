/*
 * Binds orders for a pick-from-list screen: price, remark, bare vehicle name, status text, a
 * nested address list, and a check image driven by the entity's is_check flag. It has no status
 * coloring or action buttons, and like the order list it rebuilds the nested adapter on every bind
 * and forwards address taps as an outer row position plus inner index to one registered callback.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListEntity
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarServiceOrderSelectAdapter(data: MutableList<CarServiceOrderListEntity>) : BaseQuickAdapter<CarServiceOrderListEntity, BaseViewHolder>(R.layout.item_car_service_order_select, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: CarServiceOrderListEntity) {
        val tvServiceType = helper.getView<TextView>(R.id.tv_service_type)
        val tvState = helper.getView<TextView>(R.id.tv_order_status_text)
        val ivSelect = helper.getView<ImageView>(R.id.iv_select)
        helper.setText(R.id.tv_total_price, NumberUtils.toStringDecimal(item.total_price).formatMoneyText())
            .setText(R.id.tv_remark, "订单备注：${item.remark.toTransform()}")
        // Shown without the label prefix the order list adds.
        tvServiceType!!.text = item.vehicle_type_std_name
        tvState!!.text = item.order_status_text
        val rvAddressInfo = helper.getView<RecyclerView>(R.id.rv_address_info)
        rvAddressInfo!!.layoutManager = LinearLayoutManager(context)
        // Rebuilt per bind so recycled rows show only this order's addresses.
        val addressInfoAdapter = CarServiceConfirmAddressInfoAdapter(item.addr_info)
        addressInfoAdapter.type = 2
        // The outer position is read at tap time through layoutPosition.
        addressInfoAdapter.setOnItemClickListener { baseAdapter, view, position ->
            onItemChildClickListener?.onClick(helper.layoutPosition, position)
        }
        rvAddressInfo.adapter = addressInfoAdapter
        // The adapter only reads is_check; toggling means changing the entity and rebinding the
        // row.
        ivSelect.setImageResource(if(item.is_check) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
    }

    /**
     * A single listener; setting another replaces it.
     */
    private var onItemChildClickListener: OnItemChildClickListener? = null

    fun setOnItemChildClickListener(childClickListener: OnItemChildClickListener) {
        this.onItemChildClickListener = childClickListener
    }

    interface OnItemChildClickListener {
        fun onClick(parentPosition: Int, position: Int)
    }
}
