/*
 * Binds the product batches to choose from. An entry with no batch number stands for a catch-all
 * option rather than a real batch. Real batches show their batch number and, when allowed, the
 * owner name. The highlight comes from each entity's isChecked flag, so the selection is held in
 * the data, and the caller changes the flags and refreshes the rows.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.StockProductBatchEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectBatchListAdapter(data : MutableList<StockProductBatchEntity>?) : BaseQuickAdapter<StockProductBatchEntity, BaseViewHolder>(R.layout.item_store_product_batch_list, data), LoadMoreModule {

    /**
     * When false, owner names stay hidden and the batch text may use two lines. A change takes
     * effect only on the next bind.
     */
    var openOwnerName:Boolean = true

    override fun convert(helper: BaseViewHolder, item: StockProductBatchEntity) {
        val rllBackground = helper.getView<RoundLinearLayout>(R.id.rll_bg_storeProductBatchListItem)
        val llNormal = helper.getView<LinearLayout>(R.id.ll_normal_storeProductBatchListItem)
        val tvBatch = helper.getView<TextView>(R.id.tv_batch_name_storeProductBatchListItem)    //批次名称
        tvBatch.text = item.batch_number
        val tvOwner = helper.getView<TextView>(R.id.tv_owner_name_storeProductBatchListItem)    //所属人
        tvOwner.text = item.owner_name
        val tvDefaultBatch = helper.getView<TextView>(R.id.tv_default_storeProductBatchListItem) //默认批次 全部|非批次

        // A null batch number and an empty one mean different things here: null is the all-batches
        // entry, and empty is the non-batch entry.
        if (item.batch_number.isNullOrEmpty()) {
            tvDefaultBatch.text = if (item.batch_number == null) "全部批次" else "非批次"
            tvDefaultBatch.visibility = View.VISIBLE
            llNormal.visibility = View.GONE
        } else {
            tvDefaultBatch.visibility = View.GONE
            llNormal.visibility = View.VISIBLE
            // When the owner line is shown, the batch name is limited to one line. Otherwise it
            // may take two lines and the owner view is hidden.
            if (!item.owner_name.isNullOrEmpty()&&openOwnerName) {
                tvBatch.maxLines = 1
                tvOwner.text = item.owner_name
                tvOwner.visibility = View.VISIBLE
            } else {
                tvBatch.maxLines = 2
                tvOwner.visibility = View.GONE
            }
        }

        // Unchecked rows use the same white for stroke and background, so no border shows.
        if (item.isChecked) {
            rllBackground.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_FFF5F5))
            rllBackground.setRvStrokeColor(ContextCompat.getColor(context, R.color.color_F40C0C))
        } else {
            rllBackground.setRvBackgroundColor(ContextCompat.getColor(context, R.color.white))
            rllBackground.setRvStrokeColor(ContextCompat.getColor(context, R.color.white))
        }
    }

}
