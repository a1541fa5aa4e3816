/*
 * Binds rows of parked orders, each with a numbered customer name, product names, parking time,
 * total, and a cashier or incomplete marker. The marker depends on the order's incomplete flag and
 * on a mode read once from stored settings. Items may be null, so every field is read with
 * null-safe calls.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SalesBrevityDesignatesAdapter :
    BaseQuickAdapter<ParallelOrder?, BaseViewHolder>(R.layout.item_sales_brevity_designates) {

    /**
     * state is "0" when sp_desk_set is "0"; otherwise it is "10" if sp_stock_set is not "0", else
     * "3". Only the comparison with "0" is used below.
     */
    private val state = if (SpUtils.getString("sp_desk_set") != "0"){
        if (SpUtils.getString("sp_stock_set") != "0")
            "10"
        else
            "3"
    } else {
        "0"
    }

    override fun convert(helper: BaseViewHolder, item: ParallelOrder?) {

        val tvCreateTime: TextView = helper.getView(R.id.tv_create_time)
        val tvTotalPrice: TextView = helper.getView(R.id.tv_total_price)

        // The row number comes from the item's first index in data, so equal items share a number.
        // tv_cashier hides when the order is incomplete or state is not "0". tv_incompeleted hides
        // only when incomplete is false, so a null flag shows it.
        helper.setText(
            R.id.tv_custom_name,
            "(${data.indexOf(item) + 1}) ${item?.customName}"
        )
            .setText(R.id.tv_good_names, item?.goodNames)
            .setGone(R.id.tv_cashier, item?.incomplete == true || state != "0")
            .setGone(R.id.tv_incompeleted, item?.incomplete == false )
            .also {
                // For a null item the time part of this text becomes "null".
                tvCreateTime.text = "挂单时间:${item?.let { DateUtils.toString(it.createTime, "yyyy-MM-dd HH:mm") }}"
                SpanUtil.setTextColorSpanAfter(
                    tvCreateTime,
                    ContextCompat.getColor(context, R.color.color_line_title),
                    "挂单时间:"
                )
            }
        tvTotalPrice.text = NumberUtils.toStringDecimal(item?.goodTotal).formatMoneyText()
    }
}
