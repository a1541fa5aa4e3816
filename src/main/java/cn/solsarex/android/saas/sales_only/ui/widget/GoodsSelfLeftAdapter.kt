/*
 * Left-hand list of batches built on GoodsLeftAdapter; the base bind runs first, then the category
 * name view shows the batch name.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsSelfLeftAdapter(data: MutableList<BatchInfo>, selectIndex: Int) : GoodsLeftAdapter<BatchInfo>(data, selectIndex) {

    override fun convert(holder: BaseViewHolder, item: BatchInfo) {
        super.convert(holder, item)
        holder.getView<TextView>(R.id.tv_categoryName).text = item.name
    }

    /**
     * Returns the batch at selectIndex, or a new empty BatchInfo when the list is empty.
     */
    val currentItem: BatchInfo
        get() = if (data.isEmpty()) {
            BatchInfo()
        } else data[selectIndex]
}
