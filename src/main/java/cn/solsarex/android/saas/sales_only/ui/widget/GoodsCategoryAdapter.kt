/*
 * Shows GoodsCategory names in a left-hand list. GoodsLeftAdapter colours the selected row first,
 * and this subclass then sets the name, found through findViewById on the item view.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsCategoryAdapter(mData: MutableList<GoodsCategory>, selectIndex: Int) : GoodsLeftAdapter<GoodsCategory>(mData, selectIndex) {

    override fun convert(holder: BaseViewHolder, item: GoodsCategory) {
        super.convert(holder, item)
        val tv_categoryName = holder.itemView.findViewById<TextView>(R.id.tv_categoryName)
        tv_categoryName.text = item.name
    }

    /**
     * An empty list yields a new blank GoodsCategory rather than an index error. Otherwise this
     * returns the row at selectIndex.
     */
    fun getCurrentItem(): GoodsCategory? {
        return if (data.isEmpty()) {
            GoodsCategory()
        } else data[selectIndex]
    }
}
