/*
 * Renders one option per row of a pop-up selection list, showing its name with a selected or
 * unselected style taken from the item's select flag.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ItemSelect
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ItemSelectAdapter(datas: MutableList<ItemSelect>) : BaseQuickAdapter<ItemSelect, BaseViewHolder>(R.layout.item_pop_select, datas) {

    override fun convert(helper: BaseViewHolder, item: ItemSelect) {
        val tvContent = helper.getView<TextView>(R.id.tv_content)
        val imgSelect = helper.getView<ImageView>(R.id.img_select)
        tvContent.text = item.name
        // Both branches set the text color and the check-mark visibility, so a recycled row cannot
        // keep the selected style of a different item.
        if (item.select) {
            tvContent.setTextColor(Color.parseColor("#f40c0c"))
            imgSelect.visibility = View.VISIBLE
        } else {
            tvContent.setTextColor(Color.parseColor("#2f2f2f"))
            imgSelect.visibility = View.GONE
        }
    }
}
