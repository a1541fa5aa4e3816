/*
 * Shows one customer's documents as a paged list, fetched from FinanceService with the filters
 * held in mCustomerSearch. onInit seeds that search from the launch extras and wires the buttons,
 * and each button passes the search's current dates on to the screen it opens. onLoad asks for a
 * page at the offset the list base class gives, and only the first page sets the owed balance that
 * the receipt button hands on. The filter screen's answer replaces the search wholesale and
 * reloads from the first page. The date picker writes into whichever end mCustomerDateIndex
 * selects.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.entity.CustomerDocSearch
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerDocAdapter
import cn.solsarex.android.saas.sales_only.util.DateUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.OrderJumpUtils

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_custom_log_detail.*

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 客户账目 (the older statement screen): a customer's documents, narrowed by a date choice from the
 * drop-down (DateArrowClickListener) or a custom range from the picker (CustomLayoutListener), and
 * by the filter screen. From here the customer pays (CustomerReceiptsActivity) and the owed bills
 * are shared (BillShareNewActivity) or printed (CustomerLogPrintSelectActivity).
 */
class CustomLogDetailActivity : ListActivity<CustomerDocAdapter, CustomerDoc>() {

    companion object {
        /**
         * onInit casts the "customer" extra without a null check, so every launch must supply it;
         * the shop extras may be null.
         */
        fun start(context: Context, customer: Customer, shopId: String?, shopName: String?) {
            val intent = Intent(context, CustomLogDetailActivity::class.java)
            intent.putExtra("customer", customer)
            intent.putExtra("shopId", shopId)
            intent.putExtra("shopName", shopName)
            context.startActivity(intent)
        }
    }

    lateinit var mDateConfirmView: View
    lateinit var mDateCancelView: View
    /**
     * showCustomerDateDialog reads mTvStart and writes mTvStart or mTvEnd, so both must be
     * assigned before it runs, or the lateinit access throws.
     */
    lateinit var mTvStart: TextView
    lateinit var mTvEnd: TextView
    lateinit var mStartLine: View
    lateinit var mEndLine: View
    lateinit var mPickView: TimePickerView
    lateinit var tvDateCustom: TextView

    /**
     * Carries custom_id and shop from onInit, and dates, order number and account from the filter
     * screen; onLoad sends all of them.
     */
    var mCustomerSearch = CustomerDocSearch()
    val mDateList = arrayListOf("全部", "今天", "昨天", "近7天", "近30天", "自定义")
    /**
     * Index into mDateList; 0 is "全部", the first entry.
     */
    var mDateIndex = 0
    /** Which end of the custom range the picker edits: 0 start, 1 end. */
    var mCustomerDateIndex = 0

    private lateinit var customer: Customer
    /**
     * Null until a first page arrives; NumberUtils formats it for the label and for
     * CustomerReceiptsActivity.
     */
    private var owedAmount: String? = null

    override fun onCreateContentResId(): Int = R.layout.activity_custom_log_detail

    override fun onCreateAdapter(): CustomerDocAdapter = CustomerDocAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        customer = intent.getSerializableExtra("customer") as Customer
        setToolbarTitle(customer.name)
        mCustomerSearch.custom_id = customer.custom_id
        mCustomerSearch.shopId = intent.getStringExtra("shopId")
        mCustomerSearch.shopName = intent.getStringExtra("shopName")
        tvDateCustom = tv_date_custom
        view_date_anchor.setOnClickListener(DateArrowClickListener(this))
        tv_filter.setOnClickListener { FilterActivity.start(this, mCustomerSearch) }
        tv_receipt.setOnClickListener { CustomerReceiptsActivity.start(this, customer, NumberUtils.toStringDecimal(owedAmount)) }
        tv_share.setOnClickListener {
            BillShareNewActivity.start(this, 0, customer.custom_id, customer.name, mCustomerSearch.beginDate, mCustomerSearch.endDate)
        }
        tv_print.setOnClickListener {
            CustomerLogPrintSelectActivity.start(this, customer.custom_id, customer.name, mCustomerSearch.beginDate, mCustomerSearch.endDate, mCustomerSearch.orderNo)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        // A null custom_id is sent as an empty string rather than skipping the request.
        FinanceService.getCustomDocList(customer.custom_id ?: "", start, Constant.PAGE_NUM, mCustomerSearch.beginDate, mCustomerSearch.endDate,
                orderNo = mCustomerSearch.orderNo, shopId = mCustomerSearch.shopId, accountId = mCustomerSearch.accountId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerDocData>() {
                    override fun onSucceed(t: CustomerDocData?) {
                        t ?: return
                        // Offset 0 means a fresh first page, so a load-more page never overwrites
                        // the balance label.
                        if (start == 0) {
                            owedAmount = t.statistics?.total_amount_owed
                            tv_owed_amount.text = "欠款余额：${NumberUtils.toStringDecimal(owedAmount)}元"
                        }
                        // Stamps this request's offset on the result before onLoadSuccess takes
                        // it.
                        t.start = start
                        onLoadSuccess(t)
                    }
                })
    }

    /** The custom range: a date picker whose own layout holds the two ends (see CustomLayoutListener). */
    fun showCustomerDateDialog() {
        // Every opening starts on the start end, whatever was edited last time.
        mCustomerDateIndex = 0
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Only year, month and day wheels are shown; each scroll writes the new date at once into
        // the end being edited.
        mPickView = TimePickerBuilder(this, EmptyTimeSelectListener)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLayoutRes(R.layout.layout_custom_log_date_pick, CustomLayoutListener(this))
                .setTimeSelectChangeListener { date ->
                    (if (mCustomerDateIndex == 0) mTvStart else mTvEnd).text = format.format(date)
                }
                .build()
        // The picker opens on the date already in the start field.
        mPickView.setDate(DateUtil.str2Calendar(mTvStart.text.toString()))
        mPickView.show()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = list[position]
        // Receipt rows open by receipt_id, so it is copied into deal_id on the list item itself
        // before the jump.
        if (item.deal_type_id == OrderJumpUtils.DEAL_TYPE_RECEIVE) {
            item.deal_id = item.receipt_id
        }
        OrderJumpUtils.jump(this, item.deal_type_id ?: "", item.deal_id ?: "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the filter screen's answer.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            mCustomerSearch = data.getSerializableExtra("search") as CustomerDocSearch
            // A full reload from offset 0, which also refreshes the owed balance.
            onLoad(false)
        }
    }
}
