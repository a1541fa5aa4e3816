/*
 * Binds each Stock row of a draggable, load-more list. The fixed tag is delegated to GoodUtil. The
 * agent icon and the batch line both follow isAgent. The name is shown trimmed.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.util.GoodUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * DraggableModule and LoadMoreModule only mix library behaviour into BaseQuickAdapter. convert
 * reads the item and never changes it.
 */
class SettingsCommonGoodsAdapter(data: MutableList<Stock>?) : BaseQuickAdapter<Stock, BaseViewHolder>(R.layout.item_list_common_goods, data), DraggableModule, LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Stock) {
        val tvGoodsFixed = holder.getView<RoundTextView>(R.id.tv_goods_fixed)
        val ivAgent = holder.getView<ImageView>(R.id.iv_agent)
        val tvGoodsName = holder.getView<TextView>(R.id.tv_goods_name)
        val tvBatch = holder.getView<TextView>(R.id.tv_batch)

        GoodUtil.setGoodFix(context, item.ifFixed, tvGoodsFixed)
        ivAgent.visibility = if (item.isAgent) View.VISIBLE else View.GONE
        tvGoodsName.text = item.name.trim()
        // Agent stock labels its batch line with container_no, and own stock uses batch_number.
        // Only an exactly empty value hides the line, so a value made of spaces still shows with
        // its label.
        if (item.isAgent) {
            tvBatch.visibility = if ("" == item.container_no) View.GONE else View.VISIBLE
            tvBatch.text = String.format("代卖批次：%s", item.container_no)
        } else {
            tvBatch.visibility = if ("" == item.batch_number) View.GONE else View.VISIBLE
            tvBatch.text = String.format("自营批次：%s", item.batch_number)
        }
    }


}
