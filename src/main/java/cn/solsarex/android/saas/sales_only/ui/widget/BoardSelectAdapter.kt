/*
 * Binds product boards into a selection list, highlighting the board that matches selectId and, in
 * summary mode, showing its batch and owner.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardSelectAdapter(list: MutableList<ProductBoardEntity>?) : BaseQuickAdapter<ProductBoardEntity, BaseViewHolder>(R.layout.item_product_board_select, list) {
    var isSummary: Boolean = false
    var selectId: String? = null
    override fun convert(helper: BaseViewHolder, item: ProductBoardEntity) {
        // In summary mode selectId is compared with item.id, otherwise with board_number. Because
        // && binds tighter than ||, each mode's test stands alone, and a null or empty selectId
        // selects nothing.
        val isSelect = isSummary && !selectId.isNullOrEmpty() && selectId == item.id || !isSummary && !selectId.isNullOrEmpty() && selectId == item.board_number
        helper.setText(R.id.tv_board_number, item.board_number)
            .setTextColor(R.id.tv_board_number, ContextCompat.getColor(context, if (isSelect) R.color.color_F40C0C else R.color.color_30))
            .setGone(R.id.iv_selected, !isSelect)
            .setGone(R.id.tv_good_info, !(isSummary && (!item.batch_number.isNullOrEmpty() || !item.owner_name.isNullOrEmpty())))
            .setText(R.id.tv_good_info, item.batch_number + "   " + item.owner_name)
    }
}
