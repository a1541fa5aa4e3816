/*
 * Shows BatchInfo names in a list built on GoodsLeftNewAdapter, running the base binding first and
 * then setting the name text.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsLeftBatchAdapter(mData: MutableList<BatchInfo>, selectIndex: Int, styleType: Int) : GoodsLeftNewAdapter<BatchInfo>(mData, selectIndex, styleType) {

    override fun convert(holder: BaseViewHolder, item: BatchInfo) {
        super.convert(holder, item)
        holder.getView<TextView>(R.id.tv_goods_category_name).text = item.name
    }

    /**
     * An empty list yields a fresh BatchInfo. Otherwise this returns the row at selectIndex.
     */
    fun getCurrentItem(): BatchInfo? {
        return if (data.isEmpty()) {
            BatchInfo()
        } else data[selectIndex]
    }
}
