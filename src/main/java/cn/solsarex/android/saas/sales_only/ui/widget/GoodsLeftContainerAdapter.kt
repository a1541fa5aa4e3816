/*
 * Binds Container rows in a left category list: the parent's convert first styles the row by its
 * selected state, then this adapter fills in the container's name.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsLeftContainerAdapter(data: MutableList<Container>, selectIndex: Int, styleType: Int) :
        GoodsLeftNewAdapter<Container>(data, selectIndex, styleType) {

    override fun convert(holder: BaseViewHolder, item: Container) {
        super.convert(holder, item)
        holder.getView<TextView>(R.id.tv_goods_category_name)?.text = item.name
    }

    fun getCurrentItem(): Container {
        // With no data, a new Container is returned. Otherwise the item at selectIndex is
        // returned, and setCurrentSelectIndex may have shifted that index by the header count.
        if (data.isEmpty()) return Container()
        return data[selectIndex]
    }

}
