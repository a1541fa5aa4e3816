/*
 * Bottom dialog for choosing advance-payment orders for one customer within a date range, entering
 * an amount per order, and seeing the entered total beside the receivable amount. Nothing is built
 * until show() runs: it calls initView(), which inflates the layout, wires the listeners and
 * starts the first fetch. Each fetch refills the adapter, copies amounts from checkList onto
 * matching ids, and recalculates the total via count(). Editing an amount also reruns count().
 * Confirm hands the entries with a nonzero amount to the listener and closes the dialog.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AdvancePaymentListEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.AdvancePaymentOrderSelectNewAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.blankj.utilcode.util.SizeUtils

import cn.solsarex.android.saas.sales_only.util.dateSelect.DateSelectUtils

/**
 * checkList holds earlier selections whose amounts are restored onto fetched orders.
 * amountReceivableTotal is only displayed in the header.
 */
class CustomAdvancePaymentOrderSelectDialog(var activity: BaseActivity, var checkList: ArrayList<AdvancePaymentListEntity>, private var amountReceivableTotal: String?, var customId: String?, var listener: OnViewClickListener) : AlertDialog(activity, R.style.BottomDialog) {

    private var advancePaymentOrderSelectAdapter: AdvancePaymentOrderSelectNewAdapter? = null
    /**
     * The date views' text is both the displayed range and the query parameters for every fetch.
     * It stays null until initView() runs.
     */
    internal var tvStartDate: TextView? = null
    internal var tvEndDate: TextView? = null
    private var tvAmountReceipt: TextView? = null

    init {
        // Runs in the constructor, before any content is set, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    private fun initView() {
        setCancelable(true)
        val view = layoutInflater.inflate(R.layout.layout_custom_advance_payment_order_select_dialog, null)
        val ivClance: ImageView = view.findViewById(R.id.iv_cancel)
        val llSelectDate: RoundLinearLayout = view.findViewById(R.id.ll_selector_date)
        tvStartDate = view.findViewById<View>(R.id.tv_start_date) as TextView
        tvEndDate = view.findViewById<View>(R.id.tv_end_date) as TextView
        val rcyOrder: RecyclerView = view.findViewById(R.id.rcy_order)
        val tvAmountReceivable: TextView = view.findViewById(R.id.tv_amount_receivable)
        this.tvAmountReceipt = view.findViewById<View>(R.id.tv_amount_receipt) as TextView
        val tvConfirm: RoundTextView = view.findViewById(R.id.tv_confirm)

        ivClance.setOnClickListener { dismiss() }
        llSelectDate.setOnClickListener {
            val dateSelectUtils = DateSelectUtils(activity)
            // The picker opens on the current range, and confirming it writes the new dates back
            // before refetching.
            dateSelectUtils.showDateDialog(tvStartDate?.text.toString(), tvEndDate?.text.toString(), object : DateSelectUtils.Listener {
                override fun onConfirm(startDate: String, endDate: String) {
                    tvStartDate?.text = startDate
                    tvEndDate?.text = endDate
                    getAdvancePaymentOrderList()
                }
            }, 0)
        }
        rcyOrder.layoutManager = LinearLayoutManager(activity)
        advancePaymentOrderSelectAdapter = AdvancePaymentOrderSelectNewAdapter(null)
        advancePaymentOrderSelectAdapter?.type = 0
        rcyOrder.adapter = advancePaymentOrderSelectAdapter
        // Any amount edit in the list recomputes the total. The new text itself is ignored.
        advancePaymentOrderSelectAdapter?.setOnTextChangeListener { newText -> count() }
        tvAmountReceivable.text = "应收金额：" + NumberUtils.toStringDecimal(amountReceivableTotal).formatMoneyText() + "元"

        tvConfirm.setOnClickListener {
            val selectOrderList = java.util.ArrayList<AdvancePaymentListEntity>()
            advancePaymentOrderSelectAdapter?.data?.let {
                it.forEach { entity ->
                    if (NumberUtils.toDouble(entity.amount) != 0.0) {
                        selectOrderList.add(entity)
                    }
                }
            }
            listener.onConfirm(selectOrderList)
            dismiss()
        }

        //添加数据
        getAdvancePaymentOrderList()
        // Content is set after super.show(), with the height fixed at 600dp.
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(600f)))
    }

    internal fun getAdvancePaymentOrderList() {
        // Page 0 with size Int.MAX_VALUE requests every matching order at once. bindUntilDestroy
        // ties the request to the activity's lifecycle.
        FinanceService.getAdvancePaymentOrderList(0, Int.MAX_VALUE, tvStartDate?.text.toString(), tvEndDate?.text.toString(), customId, "2", SpUtils.getString("sp_shop_id"))
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<AdvancePaymentListEntity>>() {
                    override fun onSucceed(data: ListData<AdvancePaymentListEntity>?) {
                        // Clearing first keeps repeated fetches from duplicating rows. This runs
                        // even when data is null, which leaves the list empty.
                        advancePaymentOrderSelectAdapter?.data?.clear()
                        data?.let {
                            //已选中单据的金额回填到新的列表
                            for (advancePaymentListEntity in data.list) {
                                // Matching is by id against every checked entry. If checkList
                                // repeats an id, the last match's amount wins.
                                for (advancePaymentListEntity1 in checkList) {
                                    if (advancePaymentListEntity.id == advancePaymentListEntity1.id) {
                                        advancePaymentListEntity.amount = advancePaymentListEntity1.amount
                                    }
                                }
                            }
                            advancePaymentOrderSelectAdapter?.data?.addAll(data.list)
                        }
                        // Runs whether or not data arrived, so the list and the total always
                        // reflect the latest response.
                        advancePaymentOrderSelectAdapter?.notifyDataSetChanged()
                        count()
                    }
                })
    }

    private fun count() {
        // Sums the parsed amounts of all rows. For example, "50" and "25.5" give 75.5.
        val countTotal = advancePaymentOrderSelectAdapter?.data?.map { NumberUtils.toDouble(it.amount) }?.fold(0.0) { total, next -> total + next }
        // Writes the total with a "元" suffix, passing "元" as the tag and 13f as the size to
        // SpanUtil.
        SpanUtil.setTextSizeSpanContainTag(activity, tvAmountReceipt,
                NumberUtils.toStringDecimal(countTotal).formatMoneyText().toString() + "元", "元", 13f)
    }

    override fun show() {
        super.show()
        // initView() runs on every show(), so showing the dialog again re-inflates the view and
        // refetches.
        initView()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // A transparent window background lets the inflated layout's own shape show.
        window?.setBackgroundDrawable(ColorDrawable(0x00000000))
        //允许弹窗内的输入框弹出软键盘
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    interface OnViewClickListener {
        /**
         * Receives a newly built list of the nonzero entries, not checkList.
         */
        fun onConfirm(checkList: ArrayList<AdvancePaymentListEntity>)
    }
}
