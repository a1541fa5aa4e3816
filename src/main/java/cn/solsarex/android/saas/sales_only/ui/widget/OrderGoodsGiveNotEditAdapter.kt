/*
 * Renders each order goods row exactly as OrderGoodsGiveAdapter does, because its convert only
 * calls the parent.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class OrderGoodsGiveNotEditAdapter(data: MutableList<GoodsItem>?) : OrderGoodsGiveAdapter(data) {

    override fun convert(holder: BaseViewHolder, item: GoodsItem) {
        super.convert(holder, item)
    }
}
