/*
 * Binds goods categories into grid cells and highlights the one whose cat_id equals categoryId
 * with a tinted background, red text and bold type. convert reads categoryId only when a cell is
 * bound, so changing it affects only cells bound afterwards.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.graphics.Typeface

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductTypeFilterGirdAdapter(data: MutableList<GoodsCategory>?) : BaseQuickAdapter<GoodsCategory, BaseViewHolder>(R.layout.item_gird_category_sell_add, data) {
    /**
     * cat_id of the selected category. Null highlights nothing, not even an item whose cat_id is
     * null, because of the explicit null check.
     */
    var categoryId: String? = null

    override fun convert(helper: BaseViewHolder, item: GoodsCategory) {
        val tv = helper.getView<RoundTextView>(R.id.tv_category)
        tv.text = item.name
        // Both branches set background, text color and typeface, so a recycled cell never keeps
        // the previous item's highlight.
        if (categoryId != null && categoryId == item.cat_id) {
            tv.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_ffeeee), ContextCompat.getColor(context, R.color.transparent))
            tv.setTextColor(context.resources.getColor(R.color.color_F40C0C))
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tv.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_F3F4F6), ContextCompat.getColor(context, R.color.transparent))
            tv.setTextColor(context.resources.getColor(R.color.color_line_title))
            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
