/*
 * Shows a flat list of filter entries, using the reason row layout. Only the row whose layout
 * position equals checkPosition shows the selected icon.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ReasonYmmSelectAdapter(data: MutableList<CommonFilterSelectEntity>?) :
    BaseQuickAdapter<CommonFilterSelectEntity, BaseViewHolder>(R.layout.item_reason_select,data),LoadMoreModule {

    /**
     * -1 checks no row. A new value shows only on rows bound after it is set.
     */
    var checkPosition = -1

    override fun convert(helper: BaseViewHolder, item: CommonFilterSelectEntity) {

        helper.setText(R.id.tv_reason, item.name)
                .setImageResource(
                        R.id.iv_check_status,
                        if (checkPosition == helper.layoutPosition) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01
                )

    }
}
