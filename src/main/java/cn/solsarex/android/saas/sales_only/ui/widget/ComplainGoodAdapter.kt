/*
 * Lists goods attached to a complaint with name, batch, supplier and reason. The delete and modify
 * icons are shown only while editing is enabled through setEnable.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ComplainGood
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ComplainGoodAdapter(data: MutableList<ComplainGood>) : BaseQuickAdapter<ComplainGood, BaseViewHolder>(R.layout.item_complain_good, data) {
    private var mEnableEdit = true

    override fun convert(helper: BaseViewHolder, item: ComplainGood) {
        val tvBatchNo = helper.getView<TextView>(R.id.tv_batch_no)

        helper.getView<TextView>(R.id.tv_bottom_title).text = item.name

        val batchNo = if (item.batch_number.isNotEmpty()) item.batch_number else ""
        // The supplier suffix appears only when supplier_id is non-empty, e.g. batch B1 with
        // supplier S gives "B1    供应商：S"; an empty batch leaves just the suffix.
        val supplierName = if (item.supplier_id.isNullOrEmpty()) "" else "    供应商：${item.supplier_name}"

        tvBatchNo.text = "$batchNo$supplierName"

        helper.getView<TextView>(R.id.tv_complain_content).text = "投诉原因: ${item.reason}"

        // Both icons follow mEnableEdit on each bind.
        helper.setVisible(R.id.img_delete, mEnableEdit)
                .setVisible(R.id.img_modify, mEnableEdit)
    }

    /**
     * Does not notify the adapter, so the new state shows only on rows bound afterwards.
     */
    fun setEnable(isEnable: Boolean) {
        mEnableEdit = isEnable
    }
}
