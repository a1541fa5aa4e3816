/*
 * Binds the editable stop list of a delivery route, one stop per row. A stop with no name yet
 * shows a prompt on a grey background; a named stop shows its address and contact line on a
 * transparent background. The row's position picks the flag icon, the prompt wording and the
 * down-arrow: the first row is the loading stop, the last the unloading stop, and rows between are
 * waypoints. Deletion is offered only when the list holds more than two stops.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarServiceDeliverAddressAdapter(data: MutableList<CarServiceDeliverAddressEntity>?) : BaseQuickAdapter<CarServiceDeliverAddressEntity, BaseViewHolder>(R.layout.item_car_service_deliver_address, data) {

    override fun convert(helper: BaseViewHolder, item: CarServiceDeliverAddressEntity) {
        val iv_flag = helper.getView<ImageView>(R.id.iv_flag)

        val rl_no_address = helper.getView<RoundLinearLayout>(R.id.rl_no_address)
        val rl_address = helper.getView<RelativeLayout>(R.id.rl_address)
        val tv_no_address = helper.getView<TextView>(R.id.tv_no_address)
        val tv_address = helper.getView<TextView>(R.id.tv_address)
        val tv_contact = helper.getView<TextView>(R.id.tv_contact)
        val iv_delete = helper.getView<ImageView>(R.id.iv_delete)
        val iv_alignment_arrow_down = helper.getView<ImageView>(R.id.iv_alignment_arrow_down)

        if (item.name.isNullOrEmpty()) {
            rl_no_address.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_f5))
            tv_no_address.visibility = View.VISIBLE
            rl_address.visibility = View.GONE

            // With three stops, rows 1 and 2 show delete and row 0 never does; with two stops
            // neither row shows it, so a load row and an unload row always remain.
            iv_delete.visibility = if (data.size > 2 && helper.layoutPosition != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            rl_no_address.setRvBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            tv_no_address.visibility = View.GONE
            rl_address.visibility = View.VISIBLE

            iv_delete.visibility = if (data.size > 2 && helper.layoutPosition != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }

            tv_address.text = item.name

            // When neither contact field is set, a fill-in prompt takes the place of the contact
            // line.
            if (item.contacts_phone_no.isNullOrEmpty() && item.contacts_name.isNullOrEmpty()) {
                tv_contact.text = "请填写联系人"
            } else {
                val builder = StringBuilder()
                // The name is followed by a space even when no phone follows, so a name alone ends
                // with a trailing space.
                if (!item.contacts_name.isNullOrEmpty()) {
                    builder.append(item.contacts_name).append(" ")
                }
                if (!item.contacts_phone_no.isNullOrEmpty()) {
                    builder.append(item.contacts_phone_no)
                }
                tv_contact.text = builder.toString()
            }
        }

        // The prompt text and arrow are set on every bind, even while the prompt is hidden, so a
        // recycled view never keeps another position's wording. Position 0 is checked first, so a
        // single-stop list is treated as the loading stop.
        when (helper.layoutPosition) {
            0 -> {
                iv_flag.setImageResource(R.mipmap.ic_load_flag)
                iv_alignment_arrow_down.visibility = View.VISIBLE
                tv_no_address.text = "请输入装货地址"
            }
            data.size - 1 -> {
                iv_flag.setImageResource(R.mipmap.ic_unload_flag)
                iv_alignment_arrow_down.visibility = View.GONE
                tv_no_address.text = "请输入卸货地址"
            }
            else -> {
                iv_flag.setImageResource(R.mipmap.ic_way_flag)
                iv_alignment_arrow_down.visibility = View.VISIBLE
                tv_no_address.text = "请输入途经地址"
            }
        }
    }
}
