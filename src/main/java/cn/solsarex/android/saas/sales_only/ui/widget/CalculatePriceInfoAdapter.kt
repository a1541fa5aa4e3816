/*
 * Lists price parts as a name and an amount with a "元" (yuan) suffix. The tip block appears only
 * on the first row, and only when isAdditionalFee is false.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CalculatePriceInfoEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CalculatePriceInfoAdapter(data: MutableList<CalculatePriceInfoEntity>?) : BaseQuickAdapter<CalculatePriceInfoEntity, BaseViewHolder>(R.layout.item_calculate_price_info, data) {


    //是否是附加费用子单
    var isAdditionalFee  = false

    override fun convert(helper: BaseViewHolder, item: CalculatePriceInfoEntity) {

        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_price, "${item.amount}元")
        //非附加费用时，仅第一个子单展示提示
        helper.setGone(R.id.rl_tip,!(helper.layoutPosition == 0 && !isAdditionalFee))
    }
}
