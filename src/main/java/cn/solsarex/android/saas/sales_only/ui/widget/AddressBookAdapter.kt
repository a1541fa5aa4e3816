/*
 * Lists saved delivery addresses with their name and location, plus a flag badge whose text
 * depends on the address type. LoadMoreModule lets the list attach the library's load-more footer
 * for paged data.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddressBookAdapter(data: MutableList<CarServiceDeliverAddressEntity>) :
    BaseQuickAdapter<CarServiceDeliverAddressEntity, BaseViewHolder>(
        R.layout.item_address_book,
        data
    ),
    LoadMoreModule {

    var selectId: String? = null

    override fun convert(holder: BaseViewHolder, item : CarServiceDeliverAddressEntity) {
        val tvDefaultFlag = holder.getView<RoundTextView>(R.id.tv_default_flag)
        // Name and location are set in one chained call, because setText returns the holder.
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_location, item.addr)

        //1=装货地址2=卸货地址
        when (item.type) {
            "1" -> {
                tvDefaultFlag.visibility = View.VISIBLE
                tvDefaultFlag.text = "默认装货地"
            }
            "2" -> {
                tvDefaultFlag.visibility = View.VISIBLE
                tvDefaultFlag.text = "默认卸货地"
            }
            else -> {
                // Any other type, including null, hides the badge; without this, a recycled row
                // would keep the previous row's badge.
                tvDefaultFlag.visibility = View.GONE
            }
        }

    }

}
