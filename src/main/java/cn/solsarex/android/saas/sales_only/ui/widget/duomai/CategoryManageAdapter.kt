/*
 * Lists goods categories for management, showing each name and styling the row from the category's
 * state so that rows whose state is not "0" stand apart.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CategoryManageAdapter(data: MutableList<GoodCategory>) :
    BaseQuickAdapter<GoodCategory, BaseViewHolder>(R.layout.item_category_manager, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: GoodCategory) {
        val tvName = helper.getView<TextView>(R.id.name)
        val imgHide = helper.getView<ImageView>(R.id.img_invisiable)
        tvName.setText(item.name)
        // State "0" gives dark text and removes the icon. Any other value, null included, gives
        // grey text with the icon shown. Both branches set the colour and the visibility, so a
        // recycled row never keeps the previous item's look.
        if (item.state == "0") {
            tvName.setTextColor(Color.parseColor("#2f2f2f"))
            imgHide.visibility = View.GONE
        } else {
            tvName.setTextColor(Color.parseColor("#888888"))
            imgHide.visibility = View.VISIBLE
        }
    }
}
