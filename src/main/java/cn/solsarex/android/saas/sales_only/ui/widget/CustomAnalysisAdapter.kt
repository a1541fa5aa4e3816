/*
 * Renders one row per CustomAnalysisEntity: a date, then amount and count pairs for sales, owed
 * and repayment. Amounts go through NumberUtils.toStringDecimal, while counts are set as stored.
 * Rows alternate background colour by position.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.widget.LinearLayout

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomAnalysisEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomAnalysisAdapter(data: MutableList<CustomAnalysisEntity>) : BaseQuickAdapter<CustomAnalysisEntity, BaseViewHolder>(R.layout.item_custom_analysis, data) {


    override fun convert(helper: BaseViewHolder, item: CustomAnalysisEntity) {

        helper.setText(R.id.tv_day,item.date)
            .setText(R.id.tv_sell_amount,NumberUtils.toStringDecimal(item.sell_amount))
            .setText(R.id.tv_sell_count,item.sell_num)
            .setText(R.id.tv_owed_amount,NumberUtils.toStringDecimal(item.owed_amount))
            .setText(R.id.tv_owed_count,item.owed_num)
            .setText(R.id.tv_repayment_amount,NumberUtils.toStringDecimal(item.payback_amount))
            .setText(R.id.tv_repayment_count,item.payback_num)

        val container = helper.getView<LinearLayout>(R.id.ll_container)
        // Even layout positions (0, 2, 4…) are transparent and odd ones get color_F9FAFB. Both
        // branches set a colour, so a recycled view never keeps the previous row's stripe.
        if(helper.layoutPosition % 2 == 0){
            container.setBackgroundColor(Color.TRANSPARENT)
        }else{
            container.setBackgroundColor(context.resources.getColor(R.color.color_F9FAFB))
        }
    }
}
