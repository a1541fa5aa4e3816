/*
 * Draws one row of a customer's receipt list whose columns are not fixed in the layout but rebuilt
 * on each bind from customSetList. Every CustomSet with is_show "1" whose field is one of six
 * known names adds one TextView, in list order, with a width and alignment set by that field;
 * unknown fields add nothing. The row also shows a waiting-payment flag while expire_time is still
 * in the future, shows an online-payment flag only for online orders that are not waiting, and
 * alternates its background by position.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.util.DensityUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

class CustomerReceiptsAdapter(data: MutableList<CustomerDoc>) : BaseQuickAdapter<CustomerDoc, BaseViewHolder>(R.layout.item_custom_receipt_list, data),
        LoadMoreModule {
    /**
     * Column configuration shared by every row; rows bound after callers change it use the new
     * set, while rows already on screen keep their old columns until rebound.
     */
    var customSetList: ArrayList<CustomSet> = ArrayList()

    override fun convert(helper: BaseViewHolder, item: CustomerDoc) {
        // expire_time is in seconds and is scaled to milliseconds before comparing with the clock;
        // for example "0" gives 0 minus now, which is negative, so the row is not waiting.
        val isWait = NumberUtils.toLong(item.expire_time) * 1000 - System.currentTimeMillis() > 0
        helper.setGone(R.id.tv_wait_pay_flag, !isWait)
        // setGone hides the view when the condition is true, so the online flag shows only when
        // the row is not waiting and is_online_order is "1".
        helper.setGone(R.id.tv_online_pay_flag, isWait || item.is_online_order != "1")
        val headerContent = helper.getView<LinearLayout>(R.id.ll_content_item)
        headerContent.setPadding(DensityUtil.dip2px(context, 12f), 0 , DensityUtil.dip2px(context, 12f), 0)
        // Even positions are white and odd ones grey; both branches set a color because a recycled
        // row keeps the background of its previous position.
        if (helper.layoutPosition % 2 == 0) {
            helper.itemView.setBackgroundColor(Color.WHITE)
        } else {
            helper.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_F3F4F6));
        }

        // Pixel sizes are computed from dp on each bind: 92dp for the date, received and prepaid
        // columns, 72dp for the payee, and 83dp for discount and receivable.
        val textTestPaddingSmall = DensityUtil.dip2px(context, 8f)
        val textTestPaddingLarge = DensityUtil.dip2px(context, 8f)
        val textTestWidthBig = DensityUtil.dip2px(context, 92f)
        val textTestWidth = DensityUtil.dip2px(context, 72f)
        val textTestWidthSmall = DensityUtil.dip2px(context, 83f)
        // A recycled row still holds the columns of its previous bind, so they are removed before
        // rebuilding; without this the row would grow by a full set on every rebind.
        headerContent.removeAllViews()
        for (customSet in customSetList) {
            // Only "1" counts as shown; any other value skips the entry.
            if (customSet.is_show != "1") {
                continue
            } else if (customSet.field == "tdate") {
                val itemTv = TextView(context)
                itemTv.setText(item.tdate)
                itemTv.setTextColor(ContextCompat.getColor(context, R.color.color_1F2A37));
                itemTv.setTextSize(14f)
                itemTv.setGravity(Gravity.CENTER_VERTICAL)
                val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                                textTestWidthBig,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                headerContent.addView(itemTv, params)
            } else if (customSet.field == "receipt_user_name") {
                val itemTv = TextView(context)
                itemTv.setText(item.receipt_user_name)
                itemTv.setTextColor(ContextCompat.getColor(context, R.color.color_1F2A37));
                itemTv.setTextSize(14f)
                itemTv.setGravity(Gravity.CENTER_VERTICAL)
                itemTv.setPadding(textTestPaddingSmall, 0, 0, 0)
                val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                                textTestWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                headerContent.addView(itemTv, params)
            } else if (customSet.field == "amount_received") {
                val itemTv = TextView(context)
                itemTv.setText(NumberUtils.toStringDecimal(item.amount_received))
                itemTv.setTextColor(ContextCompat.getColor(context, R.color.color_1F2A37));
                itemTv.setTextSize(14f)
                // Money columns are right-aligned with 8dp of right padding, so figures end at the
                // same inset from the column edge.
                itemTv.setGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
                itemTv.setPadding(0, 0, textTestPaddingLarge, 0)
                val textPaint = itemTv.paint
                // Only the received amount is drawn bold, through the paint's fake bold rather
                // than a bold typeface.
                textPaint.isFakeBoldText = true
                val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                                textTestWidthBig,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                headerContent.addView(itemTv, params)
            } else if (customSet.field == "discount_amount") {
                val itemTv = TextView(context)
                itemTv.setText(NumberUtils.toStringDecimal(item.discount_amount))
                itemTv.setTextColor(ContextCompat.getColor(context, R.color.color_1F2A37));
                itemTv.setTextSize(14f)
                itemTv.setGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
                itemTv.setPadding(0, 0, textTestPaddingLarge, 0)
                val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                                textTestWidthSmall,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                headerContent.addView(itemTv, params)
            } else if (customSet.field == "prepare_receipt_amount") {
                val itemTv = TextView(context)
                itemTv.setText(NumberUtils.toStringDecimal(item.prepare_receipt_amount))
                itemTv.setTextColor(ContextCompat.getColor(context, R.color.color_1F2A37));
                itemTv.setTextSize(14f)
                itemTv.setGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
                itemTv.setPadding(0, 0, textTestPaddingLarge, 0)
                val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                                textTestWidthBig,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                headerContent.addView(itemTv, params)
            } else if (customSet.field == "amount_receivable") {
                val itemTv = TextView(context)
                itemTv.setText(NumberUtils.toStringDecimal(item.amount_receivable))
                itemTv.setTextColor(ContextCompat.getColor(context, R.color.color_1F2A37));
                itemTv.setTextSize(14f)
                // The receivable column is right-aligned like the other money columns but gets no
                // right padding.
                itemTv.setGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
                val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                                textTestWidthSmall,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                headerContent.addView(itemTv, params)
            }
        }
    }
}
