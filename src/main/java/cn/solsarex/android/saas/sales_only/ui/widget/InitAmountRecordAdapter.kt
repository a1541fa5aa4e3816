/*
 * Binds one initial-amount adjustment record to each row of a load-more list, showing operator,
 * creation time, shop, the amounts before and after, and the note. Each labelled line is built as
 * a Chinese prefix plus its value, then passed to SpanUtil.setTextColorSpanAfter along with that
 * same prefix and the color_line_title color.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.InitAmountRecord
import cn.solsarex.android.saas.sales_only.ext.toTransform
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

@SuppressLint("SetTextI18n")
class InitAmountRecordAdapter(list: MutableList<InitAmountRecord>) :
    BaseQuickAdapter<InitAmountRecord, BaseViewHolder>(R.layout.item_list_init_amount_record, list),
    LoadMoreModule {

    /**
     * Runs for every bound row. It looks up all six TextViews first and then fills them, so a row
     * never keeps text left over from a recycled record.
     */
    override fun convert(helper: BaseViewHolder, item: InitAmountRecord) {
        val tvOperator = helper.getView<TextView>(R.id.tv_operator)
        val tvCreateTime = helper.getView<TextView>(R.id.tv_create_time)
        val tvAmountBefore = helper.getView<TextView>(R.id.tv_amount_before)
        val tvAmountAfter = helper.getView<TextView>(R.id.tv_amount_after)
        val tvShopName = helper.getView<TextView>(R.id.tv_shop_name)
        val tvNote = helper.getView<TextView>(R.id.tv_note)
        tvCreateTime.text = item.create_time
        // A null or empty shop_name is shown as 全部 (all shops), so the shop line is never left
        // blank.
        if (item.shop_name.isNullOrEmpty()) {
            tvShopName.text = "门店：全部"
        } else {
            tvShopName.text = String.format("门店：%s", item.shop_name)
        }
        // This span call comes after the text is assigned, because it works on the view's current
        // text. The prefix passed here must match the one in the formatted string above.
        SpanUtil.setTextColorSpanAfter(
            tvShopName,
            ContextCompat.getColor(context, R.color.color_line_title), "门店："
        )

        // The amount goes through NumberUtils.toStringDecimal before it is inserted, and the
        // after-amount below is formatted the same way, so both lines read alike.
        val beforeText = String.format(
            "调整前金额：%s",
            NumberUtils.toStringDecimal(item.before_init_amount)
        )
        tvAmountBefore.text = beforeText
        SpanUtil.setTextColorSpanAfter(
            tvAmountBefore,
            ContextCompat.getColor(context, R.color.color_line_title), "调整前金额："
        )
        tvOperator.text = String.format("操作人：%s", item.create_user_name)
        SpanUtil.setTextColorSpanAfter(
            tvOperator,
            ContextCompat.getColor(context, R.color.color_line_title), "操作人："
        )

        val afterText = String.format(
            "调整后金额：%s",
            NumberUtils.toStringDecimal(item.init_amount)
        )
        tvAmountAfter.text = afterText
        SpanUtil.setTextColorSpanAfter(
            tvAmountAfter,
            ContextCompat.getColor(context, R.color.color_line_title), "调整后金额："
        )
        // The note goes through the toTransform extension and is never assigned directly.
        tvNote.text = item.note.toTransform()
    }
}
