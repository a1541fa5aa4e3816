/*
 * Shows each delivery route with its name, vehicle type and a nested list of its addresses. Every
 * bind builds a fresh LinearLayoutManager and CarServiceConfirmAddressInfoAdapter for the inner
 * RecyclerView, so a recycled row never keeps the previous route's addresses.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonRouteEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.widget.TextView

class CommonRouteAdapter(data: MutableList<CommonRouteEntity>) : BaseQuickAdapter<CommonRouteEntity, BaseViewHolder>(R.layout.item_common_route, data),LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: CommonRouteEntity) {
        val rcy_route_detail = helper.getView<RecyclerView>(R.id.rcy_route_detail)
        val tvVehicleType = helper.getView<TextView>(R.id.tv_vehicle_type)
        helper.setText(R.id.tv_bottom_title, "路线名称：${item.way_name}")
        rcy_route_detail.layoutManager = LinearLayoutManager(context)
        val carServiceConfirmAddressInfoAdapter = CarServiceConfirmAddressInfoAdapter(item.address)
        // type is set before the inner adapter is attached to the RecyclerView; its effect on
        // rendering belongs to CarServiceConfirmAddressInfoAdapter.
        carServiceConfirmAddressInfoAdapter.type = 1
        rcy_route_detail.adapter = carServiceConfirmAddressInfoAdapter
        tvVehicleType.text = "车型：${item.order_vehicle_name}"
    }
}
