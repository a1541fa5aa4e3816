/*
 * Binds owner setting rows with paging support from LoadMoreModule. A state of 0 selects one
 * background drawable and one status icon, and any other state value selects the other pair.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.ImageView
import android.widget.RelativeLayout
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OwnerSettingAdapter(data: MutableList<OwnerSettingEntity>?) : BaseQuickAdapter<OwnerSettingEntity, BaseViewHolder>(R.layout.item_owner_setting, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OwnerSettingEntity) {
        holder.setText(R.id.tv_name, item.name);
        // The background and the icon are both set on every bind, so a recycled row never keeps
        // the other state's look.
        holder.getView<RelativeLayout>(R.id.rl_layout)
            .setBackgroundResource(if (item.state == 0) R.drawable.shape_rect_fill_dc_r8 else R.drawable.shape_rect_fill_white_radius_8)
        holder.getView<ImageView>(R.id.iv_status).setImageResource(if (item.state == 0) R.mipmap.ic_sale_hide else R.mipmap.ic_sale_open)
    }
}
