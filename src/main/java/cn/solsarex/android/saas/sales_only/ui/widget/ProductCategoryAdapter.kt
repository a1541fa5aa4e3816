/*
 * Binds product category rows, showing only the category name, in a list that can page in more
 * items.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductCategory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * LoadMoreModule gives this adapter the library's load-more support for paging.
 */
class ProductCategoryAdapter(data: MutableList<ProductCategory>?) : BaseQuickAdapter<ProductCategory, BaseViewHolder>(R.layout.item_list_text, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ProductCategory) {
        helper.getView<TextView>(R.id.name).text = item.name
    }
}
