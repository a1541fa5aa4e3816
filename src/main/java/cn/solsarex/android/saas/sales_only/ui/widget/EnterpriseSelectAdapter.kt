package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.EnterpriseEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Enterprise picker that highlights the row whose company_id equals selectId.
 */
class EnterpriseSelectAdapter(list: MutableList<EnterpriseEntity>?) : BaseQuickAdapter<EnterpriseEntity, BaseViewHolder>(R.layout.item_enterprise_select, list),
        LoadMoreModule {

    /**
     * Null means no row is highlighted, unless an item's company_id is null too, since == counts
     * two nulls as equal.
     */
    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = null
    fun setSelectId(id: String?) { selectId = id }

    override fun convert(helper: BaseViewHolder, item: EnterpriseEntity) {
        val mTextView = helper.getView<TextView>(R.id.tv_name)
        val mImageView = helper.getView<ImageView>(R.id.ivSelect)

        mTextView.text = item.name
        // Text color, tick visibility and background are all set on both branches, because
        // recycled rows would otherwise keep the selected look.
        if (selectId == item.company_id){
            mTextView.setTextColor(ContextCompat.getColor(context,R.color.color_F40C0C))
            mImageView.visibility = View.VISIBLE
            helper.itemView.setBackgroundResource(R.color.color_ffeeee)
        }else{
            mTextView.setTextColor(ContextCompat.getColor(context,R.color.color_2f))
            helper.itemView.setBackgroundResource(R.color.transparent)
            mImageView.visibility = View.GONE
        }
    }
}
