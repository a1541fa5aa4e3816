/*
 * Lists date choices, highlighting the row whose position equals currentIndex and drawing a
 * divider under every row except the last.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DateAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_customer_date_select, data) {

    /**
     * Starts at 0, so the first row is highlighted until a caller changes this and rebinds the
     * affected rows.
     */
    var currentIndex: Int = 0

    override fun convert(helper: BaseViewHolder, item: String) {

        val name = helper.getView<TextView>(R.id.tv_name)
        name.text = item
        if (helper.layoutPosition == currentIndex){
            name.setTextColor(Color.parseColor("#f40c0c"))
        }else{
            name.setTextColor(Color.parseColor("#2f2f2f"))
        }

        // Example: with three dates, rows 0 and 1 show the line and row 2 hides it.
        helper.setVisible(R.id.line, helper.layoutPosition != data.size - 1)//autoHide
    }
}
