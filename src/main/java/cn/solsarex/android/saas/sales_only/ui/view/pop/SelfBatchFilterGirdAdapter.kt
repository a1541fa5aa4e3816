/*
 * Grid adapter for batch filter choices that shows each BatchInfo name. The item matching selectId
 * gets the highlighted shape, and every other item gets the plain one.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.BatchInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelfBatchFilterGirdAdapter(
        data: MutableList<BatchInfo>
) : BaseQuickAdapter<BatchInfo, BaseViewHolder>(R.layout.item_self_batch_filter_gird, data) {
    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = null
    /**
     * Only stores the id; rows repaint on their next bind, so callers need to notify the adapter.
     */
    fun setSelectId(id: String?) { selectId = id }
    override fun convert(
            helper: BaseViewHolder,
            item: BatchInfo
    ) {
        val tvName = helper.getView<TextView>(R.id.tv_name)
        tvName.text = item.name
        // With selectId null, the item named 全部 is highlighted; with selectId "B01", only the item
        // whose batch_number is "B01" is highlighted.
        if (selectId == item.batch_number || (selectId == null && item.name == "全部")) {
            tvName.setBackgroundResource(R.drawable.shape_rec_str_f40c0c_center)
        } else {
            tvName.setBackgroundResource(R.drawable.shape_rec_str_1_6d)
        }
    }
}
