/*
 * Builds each customer row of a receivables list in code rather than from a fixed layout. A bind
 * first stripes the row's background and clears it. It then adds an index cell and a name cell.
 * After that it adds one cell for each customSetList entry whose is_show is "1", in list order, by
 * matching the entry's field key to a Customer property. The "operate" cell is inflated from its
 * own layout and shows a relative share label from formatShareDate. Tapping that cell opens
 * BillShareNewActivity for the row's customer. customSetList is read on every bind, so it has to
 * be filled before rows are bound.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextPaint
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomSet
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.BillShareNewActivity
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.TimeUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * baseActivity is only used as the starting point when the operate cell opens bill sharing.
 */
class CustomerAmountsNewAdapter(
    data: MutableList<Customer>,
    private var baseActivity: BaseActivity
) : BaseQuickAdapter<Customer, BaseViewHolder>(R.layout.item_customer_amounts_new, data), LoadMoreModule {

    /**
     * Column configuration read on every convert call. Entries whose field matches no branch below
     * add no cell. The field is a plain var, so replacing it does not change rows that are already
     * bound.
     */
    var customSetList: ArrayList<CustomSet> = ArrayList()

    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: Customer) {
        val ll_product = helper.getView<LinearLayout>(R.id.ll_product)
        // Zebra striping by layout position: positions 0, 2 and 4 are white, while 1, 3 and 5 use
        // color_F3F4F6.
        if (helper.layoutPosition % 2 == 0) {
            ll_product.setBackgroundColor(Color.WHITE)
        } else {
            ll_product.setBackgroundColor(context.resources.getColor(R.color.color_F3F4F6))
        }
        val paddingRight = DensityUtil.dip2px(context, 8f)
        val width_107 = DensityUtil.dip2px(context, 108f)
        val width_80 = DensityUtil.dip2px(context, 80f)
        // Recycled holders still carry the cells from their previous binding, so the row is
        // emptied before it is rebuilt; without this, cells would pile up on every rebind.
        ll_product.removeAllViews()

        // 序号
        val tv_index = TextView(context)
        // The index is 1-based, so layoutPosition 0 shows "1".
        tv_index.text = (helper.layoutPosition + 1).toString()
        tv_index.setTextColor(context.resources.getColor(R.color.color_line_title))
        tv_index.textSize = 14f
        tv_index.gravity = Gravity.CENTER
        var linearParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(context, 46f),
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        ll_product.addView(tv_index, linearParams)

        // 客户名称
        val tv_name = TextView(context)
        tv_name.text = item.name
        // Long names wrap to at most two lines and are cut with an ellipsis inside the fixed 92dp
        // column.
        tv_name.maxLines = 2
        tv_name.ellipsize = TextUtils.TruncateAt.END
        tv_name.setTextColor(context.resources.getColor(R.color.color_line_title))
        tv_name.textSize = 14f
        tv_name.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        tv_name.setPadding(paddingRight, 0, 0, 0)
        linearParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(context, 92f),
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        ll_product.addView(tv_name, linearParams)

        // 剩余自选字段
        for (i in customSetList.indices) {
            if (customSetList[i].is_show == "1") {
                if (customSetList[i].field == "over_due_amount_owed") {
                    val tv = TextView(context)
                    tv.text = item.over_due_amount_owed
                    tv.setTextColor(context.resources.getColor(R.color.color_line_title))
                    tv.textSize = 14f
                    tv.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    tv.setPadding(0, 0, paddingRight, 0)
                    // Money columns are right-aligned with right padding and drawn fake-bold. The
                    // day, date and count columns below are centered without padding or bold.
                    val textPaint: TextPaint = tv.getPaint()
                    textPaint.isFakeBoldText = true
                    linearParams = LinearLayout.LayoutParams(
                        width_107,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(tv, linearParams)
                } else if (customSetList[i].field == "amount_owed") {
                    val tv = TextView(context)
                    tv.text = item.amount_owed
                    tv.setTextColor(context.resources.getColor(R.color.color_line_title))
                    tv.textSize = 14f
                    tv.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    tv.setPadding(0, 0, paddingRight, 0)
                    val textPaint: TextPaint = tv.getPaint()
                    textPaint.isFakeBoldText = true
                    linearParams = LinearLayout.LayoutParams(
                        width_107,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(tv, linearParams)
                } else if (customSetList[i].field == "amount_prepare") {
                    val tv = TextView(context)
                    tv.text = item.amount_prepare
                    tv.setTextColor(context.resources.getColor(R.color.color_line_title))
                    tv.textSize = 14f
                    tv.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    tv.setPadding(0, 0, paddingRight, 0)
                    val textPaint: TextPaint = tv.getPaint()
                    textPaint.isFakeBoldText = true
                    linearParams = LinearLayout.LayoutParams(
                        width_107,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(tv, linearParams)
                } else if (customSetList[i].field == "longest_owed_days") {
                    val tv = TextView(context)
                    tv.text = item.longest_owed_days
                    tv.setTextColor(context.resources.getColor(R.color.color_line_title))
                    tv.textSize = 14f
                    tv.gravity = Gravity.CENTER
                    linearParams = LinearLayout.LayoutParams(
                        width_107,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(tv, linearParams)
                } else if (customSetList[i].field == "first_owed_date") {
                    val tv = TextView(context)
                    tv.text = item.first_owed_date
                    tv.setTextColor(context.resources.getColor(R.color.color_line_title))
                    tv.textSize = 14f
                    tv.gravity = Gravity.CENTER
                    linearParams = LinearLayout.LayoutParams(
                        width_107,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(tv, linearParams)
                } else if (customSetList[i].field == "warning_amount_owed") {
                    val tv = TextView(context)
                    tv.text = item.warning_amount_owed
                    tv.setTextColor(context.resources.getColor(R.color.color_line_title))
                    tv.textSize = 14f
                    tv.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    tv.setPadding(0, 0, paddingRight, 0)
                    val textPaint: TextPaint = tv.getPaint()
                    textPaint.isFakeBoldText = true
                    linearParams = LinearLayout.LayoutParams(
                        width_107,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(tv, linearParams)
                } else if (customSetList[i].field == "owed_count") {
                    val tv = TextView(context)
                    // The field key owed_count reads the owedCount property. It is the only
                    // configurable column that is 56dp wide.
                    tv.text = item.owedCount
                    tv.setTextColor(context.resources.getColor(R.color.color_line_title))
                    tv.textSize = 14f
                    tv.gravity = Gravity.CENTER
                    val width_56 = DensityUtil.dip2px(context, 56f)
                    linearParams = LinearLayout.LayoutParams(
                        width_56,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(tv, linearParams)
                } else if (customSetList[i].field == "operate") {
                    // The share cell is inflated with a null parent, so its size comes only from
                    // the 80dp linearParams passed to addView.
                    val view_share = LayoutInflater.from(context)
                        .inflate(R.layout.item_custom_list_share, null)
                    (view_share.findViewById<View>(R.id.tv_item_name) as TextView).text = formatShareDate(item.last_share_time)
                    linearParams = LinearLayout.LayoutParams(
                        width_80,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    ll_product.addView(view_share, linearParams)
                    // The listener captures this binding's item, so a tap opens bill sharing for
                    // this row's custom_id; 0 and the three nulls are passed as they stand.
                    view_share.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // 跳转账单共享(客户)
                            BillShareNewActivity.start(baseActivity, 0, item.custom_id, null, null, null)
                        }
                    })
                }
            }
        }
    }

    /**
     * 格式化 分享最新时间
     */
    private fun formatShareDate(date: String?): String {
        var localDate: Date
        // A null or empty input returns the plain label 分享. Otherwise the input is parsed as
        // yyyy-MM-dd and compared with TimeUtil.getDate() through compareDateDay2. A result below
        // 1 gives 今日分享, exactly 1 gives 昨日分享 and exactly 2 gives 前日分享. Any larger result, for
        // example 5, returns the parsed date rewritten with slashes.
        return if (!date.isNullOrEmpty()) {
            //先定义一个时间格式
            val formate1 = SimpleDateFormat("yyyy-MM-dd")
            val formate2 = SimpleDateFormat("yyyy/MM/dd")
            val calendar = Calendar.getInstance()
            // The input must start with a yyyy-MM-dd date, because SimpleDateFormat.parse throws
            // ParseException when it cannot parse the beginning of the string.
            localDate = formate1.parse(date)
            calendar.time = localDate
            // Only how this value compares with 1 and 2 matters; the raw date string, not
            // localDate, is what gets passed in.
            val time = TimeUtil.compareDateDay2(TimeUtil.getDate(), date)
            //开始比较
            if (time < 1) {
                return "今日分享"
            } else if (1 <= time && 1 >= time) {
                return "昨日分享"
            } else if (2 <= time && 2 >= time) {
                return "前日分享"
            } else {
                // Only this fallback uses calendar, which holds the date parsed above.
                formate2.format(calendar.time)
            }
        } else {
            "分享"
        }
    }
}
