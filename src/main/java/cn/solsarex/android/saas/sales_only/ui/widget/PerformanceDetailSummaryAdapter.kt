/*
 * Binds one customer summary row per entity with paging from LoadMoreModule. It shows the
 * customer's name, origin and phone, the sell count and quantity text, and the sales, cost and
 * profit amounts. Money values go through NumberUtils.toStringDecimal and formatMoneyText.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PerformanceDetailSummaryEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PerformanceDetailSummaryAdapter(data: MutableList<PerformanceDetailSummaryEntity>?) : BaseQuickAdapter<PerformanceDetailSummaryEntity, BaseViewHolder>(R.layout.item_performance_detail_summary, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PerformanceDetailSummaryEntity) {
        // Origin and phone are hidden when null or empty, so no blank labels take up space. The
        // chained setters run in order, so a later setText on the same view replaces an earlier
        // one.
        holder.setText(R.id.tv_custom_name, item.custom_name)
                .setText(R.id.tv_custom_origin, item.native)
                .setGone(R.id.tv_custom_origin, item.native.isNullOrEmpty())
                .setText(R.id.tv_custom_phone, item.phone)
                .setGone(R.id.tv_custom_phone, item.phone.isNullOrEmpty())
                .setText(R.id.tv_count, item.sell_count)
                .setText(R.id.tv_number, item.sell_num_text)
                .setText(R.id.tv_sell_amount, formatMoneyText(NumberUtils.toStringDecimal(item.total_amount), false))
                .setText(R.id.tv_sell_cost, formatMoneyText(NumberUtils.toStringDecimal(item.cost), false))
                .setText(R.id.tv_profit, formatMoneyText(NumberUtils.toStringDecimal(item.total_profit), false))
                .setText(R.id.tv_sell_amount, item.total_amount)
    }
}
