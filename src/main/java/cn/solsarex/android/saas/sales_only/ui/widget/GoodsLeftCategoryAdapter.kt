package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsLeftCategoryAdapter(mData: MutableList<GoodsCategory>, selectIndex: Int, styleType: Int) : GoodsLeftNewAdapter<GoodsCategory>(mData, selectIndex, styleType) {

    override fun convert(holder: BaseViewHolder, item: GoodsCategory) {
        super.convert(holder, item)
        val tv_categoryName = holder.itemView.findViewById<TextView>(R.id.tv_goods_category_name)
        tv_categoryName.text = item.name
    }

    /**
     * With no data a new empty GoodsCategory is returned; otherwise selectIndex must be within
     * data.
     */
    fun getCurrentItem(): GoodsCategory? {
        return if (data.isEmpty()) {
            GoodsCategory()
        } else data[selectIndex]
    }
}
