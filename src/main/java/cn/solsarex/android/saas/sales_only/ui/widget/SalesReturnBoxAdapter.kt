/*
 * Shows the crates being returned, one PlasticBox per row, with its name, returned count and
 * return amount.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesReturnBoxAdapter(list: MutableList<PlasticBox>) : BaseQuickAdapter<PlasticBox, BaseViewHolder>(R.layout.item_sales_return_box, list) {

    /**
     * This flag is read inside convert, so changing it affects only rows bound afterwards; false
     * hides the delete icon.
     */
    var isCanEdit: Boolean = true
    override fun convert(helper: BaseViewHolder, item: PlasticBox) {
        helper.setText(R.id.tv_box_name, item.name)
                .setGone(R.id.iv_delete, !isCanEdit)
                .setText(R.id.tv_box_re_count, "退筐数量：${NumberUtils.toStringDecimal(item.count)}")
                .setText(R.id.tv_amount, "退筐金额：${NumberUtils.toStringDecimal(item.totalPrice)}")
    }

}
