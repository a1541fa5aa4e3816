/*
 * Lists each customer's figures for today with alternating row shading and a 1-based index. The
 * public type flag picks owed figures or received figures and is only read while binding, so a
 * caller who changes it must refresh the list.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TodayCustomLogAdapter(data: MutableList<Customer>) : BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_today_custom_log, data), LoadMoreModule {

    var type = 1

    override fun convert(helper: BaseViewHolder, item: Customer) {
        val ll_layout = helper.getView<LinearLayout>(R.id.ll_layout)
        // Even layout positions are white and odd ones gray, e.g. position 0 is white and position
        // 1 is gray. The index shown is position + 1.
        if (helper.layoutPosition % 2 == 0) {
            ll_layout.setBackgroundColor(Color.WHITE)
        } else {
            ll_layout.setBackgroundColor(context.resources.getColor(R.color.color_F3F4F6))
        }
        helper.setText(R.id.tv_index, (helper.layoutPosition + 1).toString())
        helper.setText(R.id.tv_name, item.name)
        // type 为 1 时显示欠款，否则显示已收
        val tv_amount_num = helper.getView<TextView>(R.id.tv_amount_num)
        // type 1 pairs today_amount_owed with owedCount; any other value pairs
        // today_receipt_amount with total_count.
        tv_amount_num.setText(if (type == 1) NumberUtils.toString(item.today_amount_owed).toString() else
            NumberUtils.toString(item.today_receipt_amount).toString())
        val tv_order_num = helper.getView<TextView>(R.id.tv_order_num)
        tv_order_num.setText(if (type == 1) item.owedCount else item.total_count)
    }
}
