/*
 * Binds each shipping stop of a route to a read-only row showing the stop's name and a flag icon
 * chosen by position. The first row gets the load icon, the last the unload icon, and rows between
 * get the waypoint icon. Every row except the last also gets a separator below it. The public type
 * field, set by the owner before rows are bound, decides whether that separator is a drawn line or
 * an invisible spacer.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 收发货地址信息
 */
class CarServiceConfirmAddressInfoAdapter(data: MutableList<CarServiceDeliverAddressEntity>?) : BaseQuickAdapter<CarServiceDeliverAddressEntity, BaseViewHolder>(R.layout.item_car_service_confirm_address_info, data) {

    /**
     * 3 显示分隔线；0 使用 8dp 间距，1、2 使用 4dp 间距
     */
    var type = 0

    override fun convert(helper: BaseViewHolder, item: CarServiceDeliverAddressEntity) {
        val iv_flag = helper.getView<ImageView>(R.id.iv_flag)
        val tv_name = helper.getView<TextView>(R.id.tv_name)
        val line = helper.getView<View>(R.id.line)

        tv_name.text = item.name

        // The last row never gets a separator, so a two-stop list shows exactly one, between its
        // two rows.
        if (helper.layoutPosition != data.size - 1) {
            if (type == 3) {
                line.visibility = View.VISIBLE
            } else {
                line.visibility = View.INVISIBLE
                // Only types 0, 1 and 2 change the spacer height; any other value leaves whatever
                // height the recycled view already had.
                val layoutParams = line.layoutParams as RelativeLayout.LayoutParams
                when (type) {
                    0 -> {
                        layoutParams.height = SizeUtils.dp2px(8f)
                    }
                    1, 2 -> {
                        layoutParams.height = SizeUtils.dp2px(4f)
                    }
                }
            }
        } else {
            line.visibility = View.GONE
        }

        // Position 0 is matched before data.size - 1, so a one-stop list shows the load icon
        // rather than the unload icon.
        when (helper.layoutPosition) {
            0 -> {
                iv_flag.setImageResource(R.mipmap.ic_load_flag)
            }
            data.size - 1 -> {
                iv_flag.setImageResource(R.mipmap.ic_unload_flag)
            }
            else -> {
                iv_flag.setImageResource(R.mipmap.ic_way_flag)
            }
        }
    }
}
