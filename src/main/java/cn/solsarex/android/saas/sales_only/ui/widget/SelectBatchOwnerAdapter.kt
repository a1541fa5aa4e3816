/*
 * Binds the owners to choose from when picking a batch, showing each owner's name and styling the
 * row from its isChecked flag. The selection is held in each OwnerInfo, so the caller changes the
 * flags and refreshes the rows; the adapter keeps no selection state of its own.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectBatchOwnerAdapter(data : MutableList<OwnerInfo>?) : BaseQuickAdapter<OwnerInfo, BaseViewHolder>(R.layout.item_store_product_batch_owner, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: OwnerInfo) {
        val llBackground = helper.getView<LinearLayout>(R.id.ll_bg_storeProductBatchOwnerItem)
        val tvSelect = helper.getView<TextView>(R.id.tv_select_storeProductBatchOwnerItem)
        val tvOwner = helper.getView<TextView>(R.id.tv_owner_name_storeProductBatchOwnerItem)
        tvOwner.text = item.name
        // A checked owner gets the select mark, the medium font weight and a tinted background.
        // The else branch resets all three, so a recycled row loses the checked style.
        if (item.isChecked) {
            tvSelect.visibility = View.VISIBLE
            tvOwner.typeface = ResourcesCompat.getFont(context, R.font.din_pro_500_medium)
            llBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_F3F4F6))
        } else {
            tvSelect.visibility = View.GONE
            tvOwner.typeface = ResourcesCompat.getFont(context, R.font.din_pro_400_regular)
            llBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
    }

}
