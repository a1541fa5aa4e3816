/*
 * Lists goods categories as selectable rows, each showing its name and a checked or unchecked icon
 * chosen by the item's select flag.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodCategoryAdapter(data: MutableList<GoodCategory>) :
    BaseQuickAdapter<GoodCategory, BaseViewHolder>(R.layout.item_good_categroy, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: GoodCategory) {
        val imgSelect = helper.getView<ImageView>(R.id.img_select)
        // The icon changes only on rebind, so after flipping select the caller must notify the
        // adapter before the row updates.
        if (item.select) {
            imgSelect.setImageResource(R.mipmap.ic_button_select_02)
        } else {
            imgSelect.setImageResource(R.mipmap.ic_button_select_01)
        }
        helper.getView<TextView>(R.id.name).text = item.name
    }
}
