/*
 * Lists complaint records with supplier, state, goods, complainant, handling state and business
 * date. Two string codes on each item choose the styling: state picks the color of the state
 * label, and deal_state decides whether the handling-state value is drawn in red.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ComplainItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ComplainAdapter(data: MutableList<ComplainItem>) : BaseQuickAdapter<ComplainItem, BaseViewHolder>(R.layout.item_complain, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, complain: ComplainItem) {
        val tvCargoCompanyName = helper.getView<TextView>(R.id.tv_cargo_company_name)
        val tvCargoCompanyState = helper.getView<TextView>(R.id.tv_cargo_company_state)

        tvCargoCompanyName.text = complain.supplier_name

        // The comparisons put the literal first, so a null state is safe. "0" maps to
        // color_0CC276, "3" to color_FFAF1A, and any other value, null included, to color_9CA3AF.
        val colorRes = if ("0" == complain.state) {
            R.color.color_0CC276
        } else if ("3" == complain.state) {
            R.color.color_FFAF1A
        } else {
            R.color.color_9CA3AF
        }

        tvCargoCompanyState.text = complain.state_name
        tvCargoCompanyState.setTextColor(ContextCompat.getColor(context, colorRes))

        helper.getView<TextView>(R.id.tv_goods).text = "商品: ${complain.product_list}"
        helper.getView<TextView>(R.id.tv_complain_user_name).text = "投诉人: ${complain.complain_user_name}"

        val tvDealState = helper.getView<TextView>(R.id.tv_complain_deal_state)

        // Only deal_state "1" gets the span. The else branch sets plain text, so a reused holder
        // drops any span left by an earlier bind. A null deal_state_name is rendered as the text
        // "null" by the string template.
        if ("1" == complain.deal_state) {
            val spannabledString = SpannableString("受理状态: ${complain.deal_state_name}")
            // Highlight the state name after the 6-character label
            spannabledString.setSpan(ForegroundColorSpan(Color.parseColor("#ee0000")), 6, spannabledString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvDealState.text = spannabledString
        } else {
            tvDealState.text = "受理状态: ${complain.deal_state_name}"
        }

        helper.getView<TextView>(R.id.tv_complain_date).text = "业务日期: ${complain.tdate}"
    }
}
