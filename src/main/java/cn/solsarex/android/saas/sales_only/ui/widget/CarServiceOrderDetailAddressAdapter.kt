/*
 * Binds each stop of a finished order's route to a read-only detail row with its name, a contact
 * line and a flag icon picked by position: load for the first, unload for the last, waypoint
 * between. A connecting line shows below every row except the last.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarServiceOrderDetailAddressAdapter(data: MutableList<CarServiceDeliverAddressEntity>?) : BaseQuickAdapter<CarServiceDeliverAddressEntity, BaseViewHolder>(R.layout.item_car_service_order_detail_address, data) {

    override fun convert(helper: BaseViewHolder, item: CarServiceDeliverAddressEntity) {
        val iv_flag = helper.getView<ImageView>(R.id.iv_flag)
        val tv_contact = helper.getView<TextView>(R.id.tv_contact)
        val line = helper.getView<View>(R.id.line)

        helper.setText(R.id.tv_name, item.name)

        if (item.contacts_phone_no.isNullOrEmpty() && item.contacts_name.isNullOrEmpty()) {
            // An empty contact is made INVISIBLE on every row but the last, so those rows keep the
            // line's space. On the last row it is GONE and the space collapses.
            tv_contact.visibility = if (helper.layoutPosition == data.size - 1) View.GONE else View.INVISIBLE
        } else {
            tv_contact.visibility = View.VISIBLE
            val builder = StringBuilder()
            if (!item.contacts_name.isNullOrEmpty()) {
                builder.append(item.contacts_name).append(" ")
            }
            if (!item.contacts_phone_no.isNullOrEmpty()) {
                builder.append(item.contacts_phone_no)
            }
            tv_contact.text = builder.toString()
        }

        // Position 0 is matched before the last index, so a one-stop route shows the load icon
        // with its line still visible.
        when (helper.layoutPosition) {
            0 -> {
                iv_flag.setImageResource(R.mipmap.ic_load_flag)
                line.visibility = View.VISIBLE
            }
            data.size - 1 -> {
                iv_flag.setImageResource(R.mipmap.ic_unload_flag)
                line.visibility = View.GONE
            }
            else -> {
                iv_flag.setImageResource(R.mipmap.ic_way_flag)
                line.visibility = View.VISIBLE
            }
        }
    }
}
