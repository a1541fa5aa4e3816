/*
 * Binds each plastic basket entity to a sort-list row that shows only its name. Implementing
 * DraggableModule turns on the adapter library's drag-to-reorder support for this list.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonPlasticBasketSortAdapter(list: MutableList<CommonPlasticBasketEntity>) : BaseQuickAdapter<CommonPlasticBasketEntity, BaseViewHolder>(R.layout.item_common_plastic_basket_sort, list), DraggableModule {
    override fun convert(helper: BaseViewHolder, item: CommonPlasticBasketEntity) {
        helper.setText(R.id.tv_bottom_title, item.name)
    }
}
