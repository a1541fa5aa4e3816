/*
 * Binds each AreaItem to one item_area row by copying its name into the area-name text view, with
 * load-more support from the library.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AreaItem

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AreaAdapter(data: MutableList<AreaItem>) : BaseQuickAdapter<AreaItem, BaseViewHolder>(R.layout.item_area,data),
    LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: AreaItem) {
        helper.getView<TextView>(R.id.tv_area_name).text = item.name
    }
}
