/*
 * Binds each priced bill item to a row showing its bill type name and its amount, so the list
 * reads as a price breakdown. The amount is formatted by NumberUtils.toStringDecimal and prefixed
 * with the yuan sign.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CalculatePriceInfoEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CarServiceOrderAmountAdapter(data: MutableList<CalculatePriceInfoEntity>?) : BaseQuickAdapter<CalculatePriceInfoEntity, BaseViewHolder>(R.layout.item_car_service_order_amount, data) {

    override fun convert(helper: BaseViewHolder, item: CalculatePriceInfoEntity) {
        helper.setText(R.id.tv_name, item.bill_type_name)
                .setText(R.id.tv_num, "¥" + NumberUtils.toStringDecimal(item.amount))
    }
}
