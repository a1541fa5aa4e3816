/*
 * Shows a trend screen for one customer: it fetches per-date financial rows for the customer over
 * a chosen date range, lists them in a RecyclerView and plots three amount series in a line chart.
 * The radio group and the date dialog write the shared startDate, endDate and timeType fields,
 * then call getCustomerFinancialTrend. Its success handler refills the adapter list and four
 * parallel chart lists and calls setLineChartData. The three line toggles only flip visibility
 * flags and rebuild the chart from those cached lists, with no new request. initCharView runs once
 * in initView, before the first fetch and before any chart data is set.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomAnalysisEntity
import cn.solsarex.android.saas.sales_only.entity.CustomAnalysisListEntity
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.view.LineDataAnalysisCustomMarkerView
import cn.solsarex.android.saas.sales_only.ui.view.ObservableHorizontalScrollView
import cn.solsarex.android.saas.sales_only.ui.widget.CustomAnalysisAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.TimeUtil
import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import kotlinx.android.synthetic.main.activity_custom_analysis.*

/**
 *客户 趋势分析
 */
class CustomAnalysisActivity : ToolbarActivity() {

    companion object {
        /**
         * The nullable customId goes into the "customId" extra, which getCustomerFinancialTrend
         * reads back on every request.
         */
        fun start(context: Context, customId: String?) {
            val intent = Intent(context, CustomAnalysisActivity::class.java)
            intent.putExtra("customId", customId)
            context.startActivity(intent)
        }
    }

    // These starting values match the rb_week branch of the radio listener, so the first fetch in
    // initView uses the week range with timeType "1".
    private var startDate = TimeUtil.getPastDate(6)
    private var endDate = TimeUtil.getDate()
    private var timeType = "1"

    // mOriginList holds the rows in chart order, after the reversal in the success handler, so its
    // index i matches the chart entry at x = i; it is handed to the marker view.
    private var mOriginList = ArrayList<CustomAnalysisEntity>()
    private var mList = ArrayList<CustomAnalysisEntity>()
    // The adapter is built over mList; the success handler clears and refills mList in response
    // order, then notifies the adapter.
    private var mAdapter = CustomAnalysisAdapter(mList)

    // Visibility flags for the three chart lines; the toggle listeners never let all three become
    // false at once.
    private var isLineOneShow = true
    private var isLineTwoShow = true
    private var isLineThreeShow = true

    // These four lists are filled in lockstep in the success handler, so index i in each belongs
    // to the same row, and dateList[i] is the label for x = i.
    private var totalSellEntryList = ArrayList<Entry>()
    private var totalReceiptEntryList = ArrayList<Entry>()
    private var totalRepaymentEntryList = ArrayList<Entry>()
    private var dateList = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_analysis)
        initView()
    }

    private fun initView() {
        setToolbarTitle("趋势分析")
        rg_time.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Each preset pairs a timeType with the offset passed to TimeUtil.getPastDate: 6
                // for "1", 29 for "2", 89 for "3"; the end date always comes from
                // TimeUtil.getDate.
                R.id.rb_week -> {
                    timeType = "1"
                    startDate = TimeUtil.getPastDate(6)
                    endDate = TimeUtil.getDate()
                }
                R.id.rb_month -> {
                    timeType = "2"
                    startDate = TimeUtil.getPastDate(29)
                    endDate = TimeUtil.getDate()
                }
                R.id.rb_three_month -> {
                    timeType = "3"
                    startDate = TimeUtil.getPastDate(89)
                    endDate = TimeUtil.getDate()

                }
                // Custom does not fetch here: dates stay unchanged until the dialog's onConfirm
                // sets them and fetches.
                R.id.rb_custom -> {
                    timeType = "4"
                    showDateSelectDialog()

                }
            }
            // Only the custom option shows the arrow and enables tv_date, so tapping the date text
            // reopens the dialog; presets clear the drawable, disable it and fetch at once.
            if (checkedId == R.id.rb_custom) {
                tv_date.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.ic_arrow_down8,
                    0
                )
                tv_date.isEnabled = true
            } else {
                tv_date.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
                tv_date.isEnabled = false
                getCustomerFinancialTrend()
            }

            // Runs after every selection; for custom it still shows the old range until onConfirm
            // refreshes the label.
            setActiveTrendTimeAttr()
        }

        tv_date.setOnClickListener {
            showDateSelectDialog()
        }
        // Sets the date label once at start-up, before the user makes any selection.
        setActiveTrendTimeAttr()
        initCharView()
        tv_line_one.setOnClickListener {
            // Refuses to hide line one when it is the only visible line, so at least one series
            // always stays on the chart.
            if (isLineOneShow && !isLineTwoShow && !isLineThreeShow) {
                ToastUtils.showShort("至少要勾选一种")
                return@setOnClickListener
            }
            // Flips the flag, swaps the indicator icon and redraws from the cached entry lists
            // without a network call.
            isLineOneShow = !isLineOneShow
            tv_line_one.setCompoundDrawablesWithIntrinsicBounds(
                if (isLineOneShow) R.mipmap.ic_line_one_select_flag else R.mipmap.ic_line_un_select_flag,
                0,
                0,
                0
            )
            setLineChartData()
        }
        tv_line_two.setOnClickListener {
            // Same guard for line two: it cannot be hidden while it is the only visible line.
            if (!isLineOneShow && isLineTwoShow && !isLineThreeShow) {
                ToastUtils.showShort("至少要勾选一种")
                return@setOnClickListener
            }
            isLineTwoShow = !isLineTwoShow
            tv_line_two.setCompoundDrawablesWithIntrinsicBounds(
                if (isLineTwoShow) R.mipmap.ic_line_two_select_flag else R.mipmap.ic_line_un_select_flag,
                0,
                0,
                0
            )
            setLineChartData()
        }
        tv_line_three.setOnClickListener {
            // Same guard for line three.
            if (!isLineOneShow && !isLineTwoShow && isLineThreeShow) {
                ToastUtils.showShort("至少要勾选一种")
                return@setOnClickListener
            }
            isLineThreeShow = !isLineThreeShow
            tv_line_three.setCompoundDrawablesWithIntrinsicBounds(
                if (isLineThreeShow) R.mipmap.ic_line_three_select_flag else R.mipmap.ic_line_un_select_flag,
                0,
                0,
                0
            )
            setLineChartData()
        }

        rv.layoutManager = LinearLayoutManager(this@CustomAnalysisActivity)
        rv.adapter = mAdapter

        hsv_more.scrollListener = object : ObservableHorizontalScrollView.ScrollListener {
            override fun onScrollChanged(
                scrollView: ObservableHorizontalScrollView,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                // The hint shows only while the scroll view is at its left edge (x == 0) and hides
                // as soon as it scrolls.
                tv_see_more.visibility = if (x == 0) View.VISIBLE else View.GONE
            }

        }
        // First request of the screen, using the default week range.
        getCustomerFinancialTrend()
    }

    /**
     * 客户趋势分析
     */
    private fun getCustomerFinancialTrend() {
        // The id is read from the launching intent on every call, so it stays the same for the
        // whole life of the activity.
        val customId = intent.getStringExtra("customId")
        FinanceService.getCustomerFinancialTrend(customId, timeType, startDate, endDate)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<CustomAnalysisListEntity>() {
                // Gives HttpObserver this activity as the Context it asks for.
                override fun showProgressDialog(): Context {
                    return this@CustomAnalysisActivity
                }

                override fun onSucceed(t: CustomAnalysisListEntity?) {
                    // When is_empty is "1" only the views are switched: the content area is hidden
                    // and the empty message shown, and the cached lists and chart are left as they
                    // were. A null response does not match here and takes the else branch.
                    if (t?.is_empty == "1") {
                        nsv_view.visibility = View.GONE
                        ll_root.visibility = View.VISIBLE

                        tv_empty.text = "暂无记录，请修改时间范围"


                    } else {
                        nsv_view.visibility = View.VISIBLE
                        ll_root.visibility = View.GONE
                        // Resets the hint on each load, since the scroll listener may have hidden
                        // it.
                        tv_see_more.visibility = View.VISIBLE
                        // Both lists are cleared before refilling, so a new range replaces the old
                        // rows and does not add to them.
                        mList.clear()
                        mOriginList.clear()
                        // With a null response or a null list nothing is added, and the chart is
                        // rebuilt from empty entry lists.
                        t?.list?.forEach {
                            mList.add(it)
                        }
                        mAdapter.notifyDataSetChanged()
                        totalSellEntryList.clear()
                        totalReceiptEntryList.clear()
                        totalRepaymentEntryList.clear()
                        dateList.clear()
                        // Works on a reversed copy, so the adapter keeps response order while the
                        // chart runs the other way. For a response [A, B, C], the rows show A, B,
                        // C while the chart gets x=0 → C, x=1 → B, x=2 → A.
                        val  mlist = ArrayList<CustomAnalysisEntity>()
                        mlist.addAll(mAdapter.data)
                        mlist.reverse()
                        mlist.forEachIndexed { index, undulateData ->
                            totalSellEntryList.add(
                                Entry(
                                    index.toFloat(),
                                    NumberUtils.toFloat(undulateData.sell_amount)
                                )
                            )
                            // The series labelled "欠款金额" takes its y values from owed_amount, even
                            // though its list is named for receipts.
                            totalReceiptEntryList.add(
                                Entry(
                                    index.toFloat(),
                                    NumberUtils.toFloat(undulateData.owed_amount)
                                )
                            )
                            totalRepaymentEntryList.add(
                                Entry(
                                    index.toFloat(),
                                    NumberUtils.toFloat(undulateData.payback_amount)
                                )
                            )
                            // A missing date becomes an empty label, which keeps dateList the same
                            // length as the entry lists.
                            dateList.add(undulateData.date ?: "")
                            // mOriginList gets each row in chart order, so the marker can look up
                            // the row at a highlighted x index.
                            mOriginList.add(undulateData)

                        }
                        setLineChartData()
                    }
                }
            })
    }


    /**
     * 设置选择日期的属性
     */
    private fun setActiveTrendTimeAttr() {
        // Label text is formatted through TimeUtil.convertTime from the current range fields.
        tv_date.text = "日期：${TimeUtil.convertTime(startDate)} - ${TimeUtil.convertTime(endDate)}"
    }

    /**
     * 显示选择日期弹框
     */
    private fun showDateSelectDialog() {
        // The dialog opens on the current range; confirming writes the chosen dates back and
        // fetches, while timeType stays "4".
        DateSelectUtils(this).showDateDialog(
            startDate,
            endDate,
            object : DateSelectUtils.Listener {
                override fun onConfirm(start: String, end: String) {
                    startDate = start
                    endDate = end
                    setActiveTrendTimeAttr()
                    getCustomerFinancialTrend()
                }

            }, 0
        )
    }

    /**
     * 初始化折线图
     * */
    private fun initCharView() {
        //无数据时的文字
        lineChart.setNoDataText("暂无数据")
        // 是否可以缩放 x和y轴, 默认是true
        lineChart.isScaleEnabled = true
        lineChart.setTouchEnabled(true)

        // 设置是否可以双指缩放
        lineChart.setPinchZoom(true)
        // 设置是否可以通过双击屏幕放大图表。默认是true
        lineChart.setDoubleTapToZoomEnabled(false)

        val description = Description()
        description.isEnabled = false
        lineChart.description = description
        val mLegend: Legend = lineChart.legend
        // 设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        mLegend.isEnabled = false
        mLegend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        mLegend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        mLegend.orientation = Legend.LegendOrientation.HORIZONTAL
        mLegend.textSize = 12f
        mLegend.textColor = ContextCompat.getColor(this, R.color.color_6b7280)
        mLegend.form = Legend.LegendForm.LINE
        mLegend.formToTextSpace = 6f

        val rightAxis = lineChart.axisRight

        // Only the left axis is drawn.
        rightAxis.isEnabled = false
        lineChart.axisRight.isEnabled = false
        //获取左边Y轴
        val leftAxis = lineChart.axisLeft
        leftAxis.axisLineColor = ContextCompat.getColor(this, R.color.transparent)
        // With the minimum fixed at 0, values below zero fall outside the visible range.
        leftAxis.setLabelCount(5, false)
        leftAxis.axisMinimum = 0f
        leftAxis.textSize = 12f
        leftAxis.textColor = ContextCompat.getColor(this, R.color.color_9CA3AF)
        leftAxis.xOffset = 10f
        leftAxis.gridColor = ContextCompat.getColor(this, R.color.color_E5E7EB)
        leftAxis.gridLineWidth = 1f
        leftAxis.enableGridDashedLine(10f, 5f, 0f)


        // 获取X轴
        val xAxis = lineChart.xAxis
        xAxis.axisLineColor = ContextCompat.getColor(this, R.color.color_E5E7EB)
        // This starting label count is replaced by setLineChartData on every data load.
        xAxis.setLabelCount(7, false)
        xAxis.setDrawAxisLine(true)
        xAxis.axisLineWidth = 1f
        xAxis.axisLineColor = ContextCompat.getColor(this, R.color.color_E5E7EB)
        xAxis.textSize = 12f
        xAxis.textColor = ContextCompat.getColor(this, R.color.color_9CA3AF)

        xAxis.labelRotationAngle = 0f


        // X轴显示位置
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        //X轴竖线
        xAxis.setDrawGridLines(false)
        // A granularity of 1 keeps axis labels on whole x values, so the x formatter maps each one
        // to a dateList entry.
        xAxis.granularity = 1f


    }

    /**
     * 设置折现图数据
     */
    private fun setLineChartData() {
        // The formatters are replaced on every call; the x formatter reads dateList when the chart
        // draws, so it always reflects the latest load.
        lineChart.axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return NumberUtils.toStringDecimal(value)
            }
        }
        lineChart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The value is truncated to an index, and anything outside the list gives an empty
                // label. For example, with 7 dates, 3.0 gives dateList[3] and 7.0 gives "".
                if (value.toInt() < dateList.size && value.toInt() >= 0) {
                    return dateList[value.toInt()]
                }
                return ""
            }
        }
        // A new marker is built on each redraw over the same mOriginList, which the success
        // handler refills in place.
        val markerView = LineDataAnalysisCustomMarkerView(
            this,
            mOriginList
        )
        markerView.chartView = lineChart // For bounds control
        lineChart.marker = markerView // Set the marker to the chart

        //采购金额
        val totalSellLineDataSet = LineDataSet(totalSellEntryList, "采购金额")
        totalSellLineDataSet.setDrawCircles(true)
        totalSellLineDataSet.circleRadius = 3f //点的半径
        totalSellLineDataSet.lineWidth = 1f //线宽
        totalSellLineDataSet.setDrawValues(false)//数值显示
        totalSellLineDataSet.setDrawCircleHole(true)
        totalSellLineDataSet.setCircleColors(ContextCompat.getColor(this, R.color.color_49d198))

        totalSellLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        totalSellLineDataSet.cubicIntensity = 0.2f
        totalSellLineDataSet.setDrawFilled(false)
        totalSellLineDataSet.color = ContextCompat.getColor(this, R.color.color_49d198)
        //检测线Y轴
        totalSellLineDataSet.isHighlightEnabled = true
        totalSellLineDataSet.enableDashedHighlightLine(10f, 5f, 0f)
        totalSellLineDataSet.highlightLineWidth = 1f
        totalSellLineDataSet.highLightColor = ContextCompat.getColor(this, R.color.color_6b7280)
        //欠款金额
        val totalReceiptLineDataSet = LineDataSet(totalReceiptEntryList, "欠款金额")
        totalReceiptLineDataSet.setDrawCircles(true)
        totalReceiptLineDataSet.circleRadius = 3f //点的半径
        totalReceiptLineDataSet.lineWidth = 1f //线宽
        totalReceiptLineDataSet.setDrawValues(false)//数值显示
        totalReceiptLineDataSet.setDrawCircleHole(true)
        totalReceiptLineDataSet.setCircleColors(ContextCompat.getColor(this, R.color.color_F63D3D))

        totalReceiptLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        totalReceiptLineDataSet.cubicIntensity = 0.25f
        totalReceiptLineDataSet.setDrawFilled(false)
        totalReceiptLineDataSet.color = ContextCompat.getColor(this, R.color.color_F63D3D)
        //检测线Y轴
        totalReceiptLineDataSet.isHighlightEnabled = true
        totalReceiptLineDataSet.enableDashedHighlightLine(10f, 5f, 0f)
        totalReceiptLineDataSet.highlightLineWidth = 1f
        totalReceiptLineDataSet.highLightColor = ContextCompat.getColor(this, R.color.color_6b7280)
        //还款金额
        val totalRepaymentLineDataSet = LineDataSet(totalRepaymentEntryList, "还款金额")
        totalRepaymentLineDataSet.setDrawCircles(true)
        totalRepaymentLineDataSet.circleRadius = 3f //点的半径
        totalRepaymentLineDataSet.lineWidth = 1f //线宽
        totalRepaymentLineDataSet.setDrawValues(false)//数值显示
        totalRepaymentLineDataSet.setDrawCircleHole(true)
        totalRepaymentLineDataSet.setCircleColors(ContextCompat.getColor(this, R.color.color_ffc65c))

        totalRepaymentLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        totalRepaymentLineDataSet.cubicIntensity = 0.25f
        totalRepaymentLineDataSet.setDrawFilled(false)
        totalRepaymentLineDataSet.color = ContextCompat.getColor(this, R.color.color_ffc65c)
        //检测线Y轴
        totalRepaymentLineDataSet.isHighlightEnabled = true
        totalRepaymentLineDataSet.enableDashedHighlightLine(10f, 5f, 0f)
        totalRepaymentLineDataSet.highlightLineWidth = 1f
        totalRepaymentLineDataSet.highLightColor = ContextCompat.getColor(this, R.color.color_6b7280)

        // Picks the visible data sets from the three flags and always keeps them in the order
        // sell, owed, payback. For example, lines one and three on gives LineData(sell, payback).
        val lineData = if (isLineOneShow &&
            isLineTwoShow && isLineThreeShow
        ) {
            LineData(totalSellLineDataSet, totalReceiptLineDataSet, totalRepaymentLineDataSet)
        } else if (isLineOneShow && isLineTwoShow) {
            LineData(totalSellLineDataSet, totalReceiptLineDataSet)

        } else if (isLineOneShow && isLineThreeShow) {
            LineData(totalSellLineDataSet, totalRepaymentLineDataSet)

        } else if (isLineTwoShow && isLineThreeShow) {
            LineData(totalReceiptLineDataSet, totalRepaymentLineDataSet)

        } else if (isLineOneShow) {
            LineData(totalSellLineDataSet)
        } else if (isLineTwoShow) {
            LineData(totalReceiptLineDataSet)
        } else if (isLineThreeShow) {
            LineData(totalRepaymentLineDataSet)
        } else {
            null
        }
        // Label count: one label per point below 7 points, about 6 labels above 80 points,
        // otherwise about 7. For example, a 30-day range asks for 7 labels, and 90 days for 6.
        val count = if (dateList.size < 7) {
            dateList.size
        } else if (dateList.size > 80) {
            6
        } else {
            7
        }
        // Labels are forced only with fewer than 7 points, so each point gets one label; larger
        // ranges let the granularity keep labels on whole indexes.
        lineChart.xAxis.setLabelCount(count, dateList.size < 7)

        // The new data replaces the old, and invalidate makes the chart redraw with it.
        lineChart.data = lineData

        lineChart.invalidate()

    }


}
