/*
 * Binds delivery addresses to item_address_select rows, showing each address's name and location
 * text. LoadMoreModule lets the list attach the library's load-more footer.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddressSelectAdapter(data: MutableList<CarServiceDeliverAddressEntity>?) :
    BaseQuickAdapter<CarServiceDeliverAddressEntity, BaseViewHolder>(
        R.layout.item_address_select,
        data
    ),
    LoadMoreModule {

    var selectId: String? = null

    override fun convert(holder: BaseViewHolder, item: CarServiceDeliverAddressEntity) {

        // Both texts come straight from name and addr with no formatting, so a null or empty value
        // shows as blank text.
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_location, item.addr)

    }

}
