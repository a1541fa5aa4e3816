/*
 * Shows reasons grouped under section headers. Header entries go through convertHeader with the
 * header layout, and all other entries go through convert. At most one reason row shows the
 * checked icon, chosen by comparing checkPosition with the row's layout position.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ReasonSelectMultiEntity

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ReasonSelectAdapter(data: MutableList<ReasonSelectMultiEntity>) :
    BaseSectionQuickAdapter<ReasonSelectMultiEntity, BaseViewHolder>(
        R.layout.item_reason_select_header, R.layout.item_reason_select,data),LoadMoreModule {

    /**
     * -1 matches no row, so nothing starts checked. Header rows count toward layoutPosition, so
     * callers must store that same position, not an index among reasons only.
     */
    var checkPosition = -1

    override fun convertHeader(helper: BaseViewHolder, item: ReasonSelectMultiEntity) {
        val tvHeader = helper.getView<TextView>(R.id.tv_header)
        tvHeader.text = item.header
    }

    override fun convert(helper: BaseViewHolder, item: ReasonSelectMultiEntity) {
        val reasonItem = item.item
        // Entries whose item is null get no text or icon set here.
        if (reasonItem != null) {
            helper.setText(R.id.tv_reason, reasonItem.name)
                .setImageResource(
                    R.id.iv_check_status,
                    if (checkPosition == helper.layoutPosition) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01
                )
        }
    }
}
