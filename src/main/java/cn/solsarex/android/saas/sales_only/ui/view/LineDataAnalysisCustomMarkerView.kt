/*
 * Marker popup for a line chart with up to three series, showing the date plus each series' amount
 * and count at the highlighted point. refreshContent reads the y value at the same index from each
 * data set of the host LineChart. It pairs those values with the counts from the matching dataList
 * entry. Chart x values must therefore equal indices into both the data sets and dataList.
 * getOffset then places the popup centred above the point.
 */
package cn.solsarex.android.saas.sales_only.ui.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomAnalysisEntity
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import java.text.SimpleDateFormat

/**
 * dataList must follow the chart's x order, because entries are looked up by e.x.
 */
class LineDataAnalysisCustomMarkerView(context: Context, val dataList: List<CustomAnalysisEntity>) : MarkerView(context, R.layout.layout_line_chart_data_custom_analysis_value_pop) {
    private val tv_mark_view_date: TextView = findViewById<View>(R.id.tv_mark_view_date) as TextView

    private val tvOneLabel: TextView = findViewById<View>(R.id.tv_one_label) as TextView
    private val tvOneValue: TextView = findViewById<View>(R.id.tv_one_value) as TextView
    private val tvOneCount: TextView = findViewById<View>(R.id.tv_one_count) as TextView

    private val llTwo: LinearLayout = findViewById<View>(R.id.ll_two) as LinearLayout
    private val tvTwoLabel: TextView = findViewById<View>(R.id.tv_two_label) as TextView
    private val tvTwoValue: TextView = findViewById<View>(R.id.tv_two_value) as TextView
    private val tvTwoCount: TextView = findViewById<View>(R.id.tv_two_count) as TextView

    private val llThree: LinearLayout = findViewById<View>(R.id.ll_three) as LinearLayout
    private val tvThreeLabel: TextView = findViewById<View>(R.id.tv_three_label) as TextView
    private val tvThreeValue: TextView = findViewById<View>(R.id.tv_three_value) as TextView
    private val tvThreeCount: TextView = findViewById<View>(R.id.tv_three_count) as TextView

    override fun refreshContent(e: Entry, highlight: Highlight) {
        val c: Chart<*>? = this.chartView
        // The text views are filled only when the host chart is a LineChart; super.refreshContent
        // runs in either case.
        if (c is LineChart) {
            val data = c.lineData
            val dataSets = data.dataSets

            var strOne : String? = null
            var strTwo : String? = null
            var strThree : String? = null
            // Only the first three data sets are read; a missing one leaves its string null, and
            // that null is still passed to toStringDecimal.
            for (o in 0..dataSets.size-1){
                val d = dataSets[o] as LineDataSet

                // e.x is truncated to an index, so an x of 2.0 reads the third point of each
                // series.
                val y = d.values[e.x.toInt()].y
                if(o == 0){
                    strOne = NumberUtils.toString(y)
                }else if(o == 1){
                    strTwo = NumberUtils.toString(y)
                }else if(o == 2){
                    strThree = NumberUtils.toString(y)
                }
            }
            tv_mark_view_date.setText(formatDate(dataList[e.x.toInt()].date))

            tvOneLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_line_one_flag, 0, 0, 0)
            // Row one shows the purchase amount, row two the owed amount and row three the
            // repayment amount; their counts come from sell_num, owed_num and payback_num.
            tvOneLabel.text = "采购金额"
            tvOneValue.text = "${NumberUtils.toStringDecimal(strOne)}元"
            tvOneCount.text = "${dataList[e.x.toInt()].sell_num}笔"

            tvTwoLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_line_two_flag, 0, 0, 0)
            tvTwoLabel.text = "欠款金额"
            tvTwoValue.text = "${NumberUtils.toStringDecimal(strTwo)}元"
            tvTwoCount.text = "${dataList[e.x.toInt()].owed_num}笔"

            tvThreeLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_line_three_flag, 0, 0, 0)
            tvThreeLabel.text = "还款金额"
            tvThreeValue.text = "${NumberUtils.toStringDecimal(strThree)}元"
            tvThreeCount.text = "${dataList[e.x.toInt()].payback_num}笔"
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Shifts left by half the width to centre horizontally and up by the full height plus 10
        // px, so the popup sits above the touched point.
        return MPPointF((-(width / 2)).toFloat(), (-height - 10).toFloat())
    }

    /**
     * Reformats a year/month/day string to month/day only; any parse failure, including a null
     * date, yields an empty string.
     */
    private fun formatDate(date: String?): String {
        try {
            val sdf = SimpleDateFormat("yyyy/MM/dd")
            val sdf1 = SimpleDateFormat("MM/dd")
            return sdf1.format(sdf.parse(date))
        } catch (e: Exception) {
            return ""
        }
    }
}
