/*
 * Binds each CommonBatchInfo to a list row, showing its batch number and a tag that depends on
 * whether the batch carries an agent_sell_id.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 类描述：批次
 */
class BatchInfoAdapter(list: MutableList<CommonBatchInfo>) : BaseQuickAdapter<CommonBatchInfo, BaseViewHolder>(R.layout.item_list_common_batch_info, list) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: CommonBatchInfo) {
        val name = helper.getView<TextView>(R.id.name)
        val tvSellTag = helper.getView<TextView>(R.id.tv_sell_tag)
        name.text = item.batch_number
        // An empty id and the literal "0" both count as absent and give the "自营" tag; any other
        // value gives "代卖".
        if (!TextUtils.isEmpty(item.agent_sell_id) && item.agent_sell_id != "0") {
            tvSellTag.text = "代卖"
        } else {
            tvSellTag.text = "自营"
        }

    }

}
