/*
 * Shows a paged timeline (LoadMoreModule) of financial log entries, each with its time and
 * description. The first row gets the selected flag icon and the rest get the unselected one. The
 * last row hides its bottom view.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomFinancialItemEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CustomFinancialListAdapter(data:MutableList<CustomFinancialItemEntity>?):BaseQuickAdapter<CustomFinancialItemEntity,BaseViewHolder>(R.layout.item_custom_financial_list,data),LoadMoreModule{

    override fun convert(helper: BaseViewHolder, item: CustomFinancialItemEntity) {
        val statusImg = helper.getView<ImageView>(R.id.iv_status_flag)
        val bottomLine = helper.getView<View>(R.id.view_bottom)
        helper.setText(R.id.tv_time,item.tdate)
            .setText(R.id.tv_log_desc,item.financial_log_desc)

        // Both branches set an image, so a recycled view at position 0 or elsewhere always gets
        // the right flag.
        if(helper.layoutPosition == 0){
            statusImg.setImageResource(R.mipmap.ic_progress_select_flag)
        }else{
            statusImg.setImageResource(R.mipmap.ic_progress_un_select_flag)
        }
        // data.size is read when the row binds. The check therefore reflects the list length at
        // that bind, and a single-item list shows row 0 flagged with no bottom view.
        bottomLine.visibility  = if(helper.layoutPosition == data.size - 1) View.GONE else View.VISIBLE
    }

}
