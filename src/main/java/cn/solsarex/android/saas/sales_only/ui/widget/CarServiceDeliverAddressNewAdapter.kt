/*
 * Binds each stop of a delivery route to a row in the newer stop layout. An unnamed stop shows
 * only a question-style prompt; a named one shows its flag icon, its address and, if any contact
 * is set, a contact line. Row position decides the flag icon and the prompt wording, with the
 * first row as the loading stop, the last as the unloading stop and the rest as waypoints. The
 * delete icon appears only on rows after the first, and only when more than two stops exist.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarServiceDeliverAddressNewAdapter(data: MutableList<CarServiceDeliverAddressEntity>) : BaseQuickAdapter<CarServiceDeliverAddressEntity, BaseViewHolder>(R.layout.item_car_service_deliver_address_new, data) {

    override fun convert(helper: BaseViewHolder, item: CarServiceDeliverAddressEntity) {
        val iv_flag = helper.getView<ImageView>(R.id.iv_flag)

        val rl_address = helper.getView<RelativeLayout>(R.id.rl_address)
        val tv_no_address = helper.getView<TextView>(R.id.tv_no_address)
        val tv_address = helper.getView<TextView>(R.id.tv_address)
        val tv_contact = helper.getView<TextView>(R.id.tv_contact)
        val iv_delete = helper.getView<ImageView>(R.id.iv_delete)

        if (item.name.isNullOrEmpty()) {
            // The flag icon is hidden for unnamed stops, although its image is still set by
            // position further down.
            iv_flag.visibility = View.GONE
            tv_no_address.visibility = View.VISIBLE
            rl_address.visibility = View.GONE

            iv_delete.visibility = if (data.size > 2 && helper.layoutPosition != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            iv_flag.visibility = View.VISIBLE
            tv_no_address.visibility = View.GONE
            rl_address.visibility = View.VISIBLE

            iv_delete.visibility = if (data.size > 2 && helper.layoutPosition != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }

            tv_address.text = item.name

            // With both contact fields empty the line is hidden. Otherwise it reads the name, a
            // space, then the phone, each part added only if it is set.
            if (item.contacts_phone_no.isNullOrEmpty() && item.contacts_name.isNullOrEmpty()) {
                tv_contact.visibility = View.GONE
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
        }

        // Position 0 is checked before the last index, so a one-stop list gets the loading icon
        // and the loading prompt.
        when (helper.layoutPosition) {
            0 -> {
                iv_flag.setImageResource(R.mipmap.ic_load_flag)
                tv_no_address.text = "从哪里装货？"
            }
            data.size - 1 -> {
                iv_flag.setImageResource(R.mipmap.ic_unload_flag)
                tv_no_address.text = "去哪里卸货？"
            }
            else -> {
                iv_flag.setImageResource(R.mipmap.ic_way_flag)
                tv_no_address.text = "请选择途经点"
            }
        }
    }
}
