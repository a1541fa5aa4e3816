/*
 * Binds Customer rows for a paged debt search list: name, owed amount, number of open debts,
 * longest owed days and earliest owed date. The filter_owed code decides whether a coloured
 * warning or overdue tag is shown.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 客情搜索列表
 */
class CustomerLogSearchAdapter : BaseQuickAdapter<Customer, BaseViewHolder>, LoadMoreModule {

    constructor(data: MutableList<Customer>):super(R.layout.item_custom_log_search , data)

    override fun convert(helper: BaseViewHolder, item: Customer) {
        helper.getView<TextView>(R.id.tv_name)
            .text = item.name

        // The yuan unit is appended to the formatMoneyText result, which is called with a fixed
        // relative size of 0 and no bold.
        helper.getView<TextView>(R.id.tvDebtAmount)
            .text = "${formatMoneyText(item.amount_owed, relative = 0.0F, isBold = false)}元"

        helper.getView<TextView>(R.id.tv_longest_owed_days)
            .text = "最长欠款天数: ${item.longest_owed_days.toTransform()}"

        // A null or empty count gives blank text rather than a lone "笔"; for example, "3" shows
        // "3笔".
        helper.getView<TextView>(R.id.tvDebtCount)
            .text = if (item.owedCount.isNullOrEmpty()) "" else item.owedCount + "笔"

        helper.getView<TextView>(R.id.tv_time)
            .text = "最早欠款日期: ${item.first_owed_date.toTransform()}"

        val tvOverdueTag = helper.getView<RoundTextView>(R.id.tvOverdueTag)
        // "4" gives an orange warning tag, "3" a red overdue tag, and any other value, including
        // null, hides the tag. Stroke and text colour are set on every visible bind because the
        // view is recycled.
        if(item.filter_owed =="4"){
            tvOverdueTag.visibility = View.VISIBLE
            tvOverdueTag.text = "预警客户"
            tvOverdueTag.setRvStrokeColor(Color.parseColor("#FF7300"))
            tvOverdueTag.setTextColor(Color.parseColor("#FF7300"))
        }else if(item.filter_owed =="3"){
            tvOverdueTag.visibility = View.VISIBLE
            tvOverdueTag.text = "逾期客户"
            tvOverdueTag.setRvStrokeColor(Color.parseColor("#F40C0C"))
            tvOverdueTag.setTextColor(Color.parseColor("#F40C0C"))
        } else{
            tvOverdueTag.visibility = View.GONE
        }
    }
}
