/*
 * Shows a customer's owed documents for a date range, lets the user tick any of them plus the
 * opening-balance row, and shares the selection. onInit builds the search from the launch extras
 * and wires the click handlers. onLoad fetches the documents in one request and fills the
 * opening-balance row from the response's init part. Each CustomerDoc's isChecked flag holds the
 * document selection, and cb_select holds the opening balance; setRefresh recomputes the
 * select-all icon, count and total from these after each change. shareBill sends the ticked ids
 * and the opening-balance flag, then shares the result through ShareUtil's buyer program or a
 * platform picker dialog.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.entity.CustomerDocSearch
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.BillShareAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.ShareUtil
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_bill_share.*

/**
 * 单据分享
 */
class BillShareActivity : ListActivity<BillShareAdapter, CustomerDoc>() {

    // Opening-balance entry from the last load; countTotalAmount adds its owed_amount only while
    // cb_select is ticked.
    private var customerDocDetail: CustomerDoc? = null
    // Filter used by both the list request and the share request; onInit replaces it before any
    // load runs.
    private var search: CustomerDocSearch = CustomerDocSearch()
    // Reused buffer that getCheckList clears and refills on every call, so a list it returned
    // earlier changes with the next call.
    private val checkList: ArrayList<CustomerDoc> = ArrayList()
    // Read from the "order_type" extra with a default of 1, then handed to the adapter and to the
    // list request.
    private var mOrderType: Int = 1

    companion object {
        /**
         * Opens the screen for a customer and date range; a null customer leaves custom_id null in
         * the search that onInit builds.
         */
        fun start(context: Context, customer: Customer?, beginDate: String?, endDate: String?) {
            val intent = Intent(context, BillShareActivity::class.java)
            intent.putExtra("customer", customer as Serializable?)
            intent.putExtra("beginDate", beginDate)
            intent.putExtra("endDate", endDate)
            context.startActivity(intent)
        }
    }

    override fun onCreateToolbarTitle() = "分享欠款单"

    override fun onCreateAdapter() = BillShareAdapter(this.list)

    override fun getContentResId() = R.layout.activity_bill_share

    override fun isOpenResumeLoad() = false

    override fun onInit(savedInstanceState: Bundle?) {
        // start() puts no "order_type" extra, so a screen opened through it always uses 1.
        mOrderType = intent.getIntExtra("order_type", 1)

        // Without a "SEARCH" extra (start() never puts it) the search is made from the customer
        // and dates that start() passes. orderNo and word are cleared so the list is not narrowed
        // by a single order number or keyword.
        search = intent.getSerializableExtra("SEARCH") as CustomerDocSearch? ?: CustomerDocSearch().also {
            it.custom_id = (intent.getSerializableExtra("customer") as Customer?)?.custom_id
            it.beginDate = intent.getStringExtra("beginDate")
            it.endDate = intent.getStringExtra("endDate")
        }
        search.orderNo = null
        search.word = null

        adapter.mOrderType = mOrderType

        adapter.addChildClickViewIds(R.id.view_show_more)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val billEntity = adapter.getItem(position) as CustomerDoc
                // Selection is toggled on the row's own object; setRefresh runs before the redraw
                // so the count and total already include the change.
                billEntity.isChecked = !billEntity.isChecked
                setRefresh()
                adapter.notifyItemChanged(position)
            }
        })
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.view_show_more) {
                    // Expands or collapses one row's product list, and the whole list is redrawn
                    // rather than only that row.
                    list[position].showAlProduct = !list[position].showAlProduct
                    adapter.notifyDataSetChanged()
                }
            }
        })

        // Ticking or unticking the opening balance changes no document, so only the shared buffer
        // and the footer are recalculated.
        cb_select.setOnCheckedChangeListener { _, _ ->
            getCheckList()
            setRefresh()
        }
        btn_select_all.setOnClickListener {
            setCheckedAll()
            setRefresh()
        }
        btn_share.setOnClickListener {
            // Sharing needs the ticked opening balance or at least one ticked document; otherwise
            // a toast asks for a selection.
            if (cb_select.isChecked || !TextUtils.isEmpty(getCheckIdList())) {
                shareBill()
            } else {
                ToastUtils.showShort("请选择期初或者欠款单")
            }
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        val pageStart = listData.getPageStart(isLoadMore)
        // A page size of Int.MAX_VALUE asks for all matching documents at once, so select-all and
        // the totals cover everything the server returns.
        FinanceService.getCustomOwedList(
                search.custom_id,
                pageStart,
                Int.MAX_VALUE,
                mOrderType,
                search.beginDate,
                search.endDate,
                search.accountsTypeId,
                search.orderNo,
                search.employeeId,
                search.shopId,
                search.stateId,
                search.accountId,
                search.word)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerDocData>() {
                    override fun onSucceed(t: CustomerDocData?) {
                        if (t != null) {
                            // An opening balance that parses to zero hides its row; for example
                            // "0.00" hides it, while "12.5" shows the deal type name and amount.
                            if (NumberUtils.toDouble(t.init?.owed_amount) == 0.0) {
                                ll_initial.visibility = View.GONE
                            } else {
                                ll_initial.visibility = View.VISIBLE
                                tv_name.text = t.init?.deal_type_name
                                tv_initial_balance.text = t.init?.owed_amount
                            }
                            // Kept even when the row is hidden; setCheckedAll ticks cb_select only
                            // while the row is visible.
                            customerDocDetail = t.init
                            // The start offset used for the request is written back before
                            // onLoadSuccess hands the data to the base list.
                            t.start = pageStart
                            // Rows show related-customer details only when the statistics
                            // link_custom_type is "2".
                            adapter.isShowRelatedCustomer = t.statistics?.link_custom_type == "2"
                            onLoadSuccess(t)
                            setRefresh()
                        }
                    }

                    override fun showPageView(): IPageView {
                        return this@BillShareActivity
                    }
                })

    }

    /**
     * 切换该页面下所有单据的选中状态
     */
    private fun setCheckedAll() {
        // When everything is already selected, the toggle clears all; otherwise it selects all.
        // For example, three documents with two ticked give checkAll true, and all three end up
        // ticked.
        val checkAll = !isCheckedAll()
        for (billEntity in list) {
            billEntity.isChecked = checkAll
        }
        // Changing cb_select fires its listener, which refreshes too; the caller still calls
        // setRefresh for the case where the value did not change.
        cb_select.isChecked = checkAll && ll_initial.visibility == View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    /**
     * 判断是否已经全部选中
     */
    private fun isCheckedAll(): Boolean {
        for (customerDoc in list) {
            if (!customerDoc.isChecked) {
                return false
            }
        }
        // Every document is ticked at this point, so the answer depends on the opening balance
        // being ticked, or hidden and so not needed. An empty list follows the same rule.
        return cb_select.isChecked || ll_initial.visibility != View.VISIBLE
    }

    /**
     * 选中单据的id
     */
    private fun getCheckIdList(): String {
        // Joins ids with commas. Ticked ids 5 and 8 give "5,8", and no ticked document gives an
        // empty string, which btn_share treats as nothing selected.
        val sb = StringBuilder()
        val list = getCheckList()
        val size = list.size
        for (i in 0 until size) {
            sb.append(list[i].id)
            // checkList is the same object getCheckList returned, so its size equals size and no
            // comma follows the last id.
            if (i < checkList.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    /**
     * 计算选中单据的总金额
     */
    private fun countTotalAmount(): Double {
        // Ticked amounts 100.5 and 20 with a ticked opening balance of 30 sum to 150.5.
        var result = 0.0
        for (order in getCheckList()) {
            result += NumberUtils.toDouble(order.owed_amount)
        }
        if (cb_select.isChecked) {
            result += NumberUtils.toDouble(customerDocDetail?.owed_amount)
        }
        return result
    }

    /**
     * 设置底部刷新UI
     */
    private fun setRefresh() {
        // The select-all icon shows the ticked image only while isCheckedAll holds.
        if (isCheckedAll()) {
            btn_select_all.setImageResource(R.mipmap.ic_button_select_02)
        } else {
            btn_select_all.setImageResource(R.mipmap.ic_button_select_01)
        }
        val SALES_ORDER_billCount: Int
        if (cb_select.isChecked) {
            // The ticked opening balance counts as one more document, so two ticked documents plus
            // it read "已选3单".
            SALES_ORDER_billCount = getCheckList().size + 1
        } else {
            SALES_ORDER_billCount = getCheckList().size
        }
        SpanUtil.setOneTextColorAndSize(this, tv_select_num, String.format("已选%s单", SALES_ORDER_billCount), "选", "单", R.style.tvStyleThree, R.style.tvStyleTen)
        // Formatted to two decimals, so 150.5 shows as "¥150.50".
        tv_total_amount.text = String.format("¥%.2f", countTotalAmount())
    }

    // Rebuilt from each row's isChecked flag, in the order of the current list.
    private fun getCheckList(): ArrayList<CustomerDoc> {
        checkList.clear()
        for (customerDoc in list) {
            if (customerDoc.isChecked) {
                checkList.add(customerDoc)
            }
        }
        return checkList
    }

    private fun shareBill() {
        // An empty string stands in for a null custom_id; the last argument is "1" when the
        // opening balance is ticked and "0" otherwise.
        FinanceService.getShareOwedOrder(
                search.custom_id ?: "",
                search.beginDate,
                search.endDate,
                search.orderNo,
                search.employeeId,
                search.shopId,
                search.accountId,
                getCheckIdList(),
                if (cb_select.isChecked) "1" else "0"
        )
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Share>() {
                    override fun onSucceed(t: Share?) {
                        if (t != null) {
                            // Share type "1" passes the title, base64 image and share id to
                            // ShareUtil.shareBillToBuyersProgram; any other value opens the bottom
                            // platform picker.
                            if (t.custom_check_share_type == "1") {
                                ShareUtil.shareBillToBuyersProgram(this@BillShareActivity, t.title, t.image_base64, t.share_id)
                            } else {
                                val img_url = t.img_url
                                DialogPlus.newDialog(this@BillShareActivity)
                                        .setContentHolder(ViewHolder(R.layout.dialog_share_select))
                                        .setGravity(Gravity.BOTTOM)
                                        .setOnClickListener { dialog, view ->
                                            val entity = Share()
                                            entity.content = t.summary
                                            entity.title = t.title
                                            entity.url = t.url
                                            entity.img_url = img_url
                                            when (view.id) {
                                                R.id.tv_wx_circle -> {
                                                    entity.platformName = WechatMoments.NAME
                                                    ShareUtil.share(entity)
                                                    dialog.dismiss()
                                                }
                                                R.id.tv_wx_friend -> {
                                                    entity.platformName = Wechat.NAME
                                                    ShareUtil.share(entity)
                                                    dialog.dismiss()
                                                }
                                                R.id.tv_wx_qq -> {
                                                    entity.platformName = QQ.NAME
                                                    ShareUtil.share(entity)
                                                    dialog.dismiss()
                                                }
                                                // Cancel only closes the dialog without sharing.
                                                R.id.tv_cancel -> dialog.dismiss()
                                            }
                                        }
                                        .create()
                                        .show()
                            }
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return this@BillShareActivity
                    }
                })
    }
}
