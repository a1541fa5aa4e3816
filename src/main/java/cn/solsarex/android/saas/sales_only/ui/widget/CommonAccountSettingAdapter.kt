/*
 * Binds account setting rows in one of two modes chosen by isSettleDefaultAccount. In the first,
 * the select icon follows isChecked; in the second, the background and icon follow state. In both
 * modes the default tag shows only for checked items.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonAccountSettingEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonAccountSettingAdapter(data: MutableList<CommonAccountSettingEntity>): BaseQuickAdapter<CommonAccountSettingEntity, BaseViewHolder>(R.layout.item_owner_setting,data)  {

    /**
     * Read on every bind, so after changing it the caller must refresh the rows for the new mode
     * to appear.
     */
    var isSettleDefaultAccount = false

    override fun convert(helper: BaseViewHolder, item: CommonAccountSettingEntity) {
        helper.setText(R.id.tv_name,item.name)
        helper.getView<TextView>(R.id.tv_default).visibility = if (item.isChecked) View.VISIBLE else View.GONE
        val rlLayout = helper.getView<RelativeLayout>(R.id.rl_layout)
        val ivStatus = helper.getView<ImageView>(R.id.iv_status)
        if (isSettleDefaultAccount){
            rlLayout.setBackgroundResource(R.drawable.shape_rect_fill_white_radius_8)
            ivStatus.setImageResource(if (item.isChecked) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
        }else{
            // state 0 gets the dc-filled background and the hide icon. Every other state value
            // gets the white background and the open icon.
            rlLayout.setBackgroundResource(if (item.state == 0) R.drawable.shape_rect_fill_dc_r8 else R.drawable.shape_rect_fill_white_radius_8)
            ivStatus.setImageResource(if (item.state == 0) R.mipmap.ic_sale_hide else R.mipmap.ic_sale_open)
        }

    }
}
