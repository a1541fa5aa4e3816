/*
 * Shows Container names in a left-hand list built on GoodsLeftAdapter, which sets the selected-row
 * background before the name is filled in.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsAgentLeftAdapter(mData: MutableList<Container>, selectIndex: Int) : GoodsLeftAdapter<Container>(mData, selectIndex) {

    override fun convert(holder: BaseViewHolder, item: Container) {
        super.convert(holder, item)
        holder.getView<TextView>(R.id.tv_categoryName).text = item.name
    }

    /**
     * Returns a blank Container when there is no data. Otherwise it returns data[selectIndex],
     * which throws if selectIndex is out of range.
     */
    fun getCurrentItem(): Container? {
        return if (data.isEmpty()) {
            Container()
        } else data[selectIndex]
    }
}
