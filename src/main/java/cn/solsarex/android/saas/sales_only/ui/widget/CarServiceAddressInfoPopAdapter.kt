/*
 * Renders a list of delivery addresses as a vertical route. Each row shows a name, an address and
 * an optional contact line. A flag icon is chosen by position: the load flag for the first row,
 * the unload flag for the last and the way flag in between. The connecting line is hidden only on
 * the last row.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarServiceAddressInfoPopAdapter(data: MutableList<CarServiceDeliverAddressEntity>?) : BaseQuickAdapter<CarServiceDeliverAddressEntity, BaseViewHolder>(R.layout.item_car_service_address_info_pop, data) {
    override fun convert(helper: BaseViewHolder, item: CarServiceDeliverAddressEntity) {
        val ivFlag: ImageView = helper.getView(R.id.iv_flag)
        val tvPersonInfo: TextView = helper.getView(R.id.tv_person_info)
        val viewLine: View = helper.getView(R.id.view_line)

        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_info_address, item.addr)

        val tel = item.contacts_phone_no
        val name = item.contacts_name
        // The contact line is hidden only when both values are empty. With just a phone it shows
        // the phone alone, and with both it shows "name phone".
        if (tel.isNullOrEmpty() && name.isNullOrEmpty()) {
            tvPersonInfo.visibility = View.GONE
        } else {
            tvPersonInfo.visibility = View.VISIBLE
            val builder = StringBuilder()
            if (!name.isNullOrEmpty()) {
                builder.append(item.contacts_name).append(" ")
            }
            if (!tel.isNullOrEmpty()) {
                builder.append(item.contacts_phone_no)
            }
            tvPersonInfo.text = builder.toString()
        }
        //起点有线 终点没线  其他两端有线
        when (helper.layoutPosition) {
            0 -> {
                ivFlag.setImageResource(R.mipmap.ic_load_flag)
                viewLine.visibility = View.VISIBLE
            }
            data.size - 1 -> {
                ivFlag.setImageResource(R.mipmap.ic_unload_flag)
                viewLine.visibility = View.GONE
            }
            else -> {
                ivFlag.setImageResource(R.mipmap.ic_way_flag)
                viewLine.visibility = View.VISIBLE
            }
        }
    }
}
