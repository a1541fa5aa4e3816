/*
 * Searches a shop's customer accounts by name and shows the server's search history as tappable
 * chips while the box is empty. Typing is debounced into onLoad(false), which returns early on an
 * empty keyword and otherwise pages results through the ListActivity base. Each successful search
 * updates the owed-debt summary and fetches the history again. The owed-only toggle and the
 * history chips both start a new search, and tapping a result opens its detail screen with the
 * shop id and name received from start.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SoftKeyboardUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerAmountsData
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerLogSearchAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SearchInfoUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_custom_log_search.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CustomLogSearchActivity : ListActivity<CustomerLogSearchAdapter, Customer>() {

    /**
     * When true, the query asks for owed customers only ("1"). Each tap on ll_hide flips it and
     * reloads from the first page.
     */
    private var isFilterOwed: Boolean = false

    /**
     * Read from the "shopId" extra in onInit and passed to both the account query and the detail
     * screen; it may be null.
     */
    private var mShopId: String? = null

    private var mShopName: String? = null

    /**
     * Holds the same strings as the chips in flow_layout and decides whether ll_history may show
     * while the search box is empty.
     */
    private var mHistoryList: ArrayList<String> = arrayListOf()

    companion object {
        // The extra keys "shopId" and "shopName" must match the ones onInit reads back.
        fun start(activity: Activity, shopId: String?, shopName: String?) {
            val intent = Intent(activity, CustomLogSearchActivity::class.java)
            intent.putExtra("shopId", shopId)
            intent.putExtra("shopName", shopName)
            activity.startActivity(intent)
        }
    }

    override fun onCreateAdapter(): CustomerLogSearchAdapter {
        return CustomerLogSearchAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("搜索")
        mShopId = intent.getStringExtra("shopId")
        mShopName = intent.getStringExtra("shopName")
        et_search.hint = "搜索客户名称"
        flow_layout.SetMarginVertical(DensityUtil.dip2px(this, 8f))
        flow_layout.SetMarginHorizontal(DensityUtil.dip2px(this, 8f))

        // Fetches the history first, so the chips are ready before the user types anything.
        getHistoryList()
        // Search again once typing has paused; an empty keyword shows the history instead
        RxTextView.afterTextChangeEvents(et_search)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPANS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An empty keyword hides the results and the filter row and shows the history
                    // only if there is some. onLoad then returns at its guard, so no request is
                    // sent.
                    if (et_search.text.isNullOrEmpty()) {
                        recycler_view.visibility = View.GONE
                        ll_hide.visibility = View.GONE
                        if (mHistoryList.isNotEmpty()) {
                            ll_history.visibility = View.VISIBLE
                        } else {
                            ll_history.visibility = View.GONE
                        }
                    }else{
                        ll_history.visibility = View.GONE
                    }
                    // false means a fresh first page, so every keyword change replaces the list
                    // rather than appending to it.
                    onLoad(false)
                }

        et_search.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        SoftKeyboardUtils.hideSoftInput(this@CustomLogSearchActivity)
                    }
                }
                // Returning false lets the EditText still handle Enter itself; the listener only
                // hides the keyboard on key-down.
                return false
            }
        })
        img_clear.setOnClickListener {
            // Clears the history on the server. The local list, the chips and the panel are
            // cleared only once the request succeeds.
            FinanceService.emptySearchHistory()
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(data: Any?) {
                            mHistoryList.clear()
                            flow_layout.removeAllViews()
                            ll_history.visibility = View.GONE
                        }
                    })

        }
        et_search.requestFocus()
        SearchInfoUtils.showSystemKeyBoard(this, et_search)
        ll_hide.setOnClickListener {
            // Flipping the flag also swaps the checkbox icon and reloads from the first page with
            // the same keyword.
            isFilterOwed = !isFilterOwed
            iv_select.setImageResource(if (isFilterOwed) R.mipmap.ic_button_select_02 else R.mipmap.ic_select_no)
            onLoad(false)
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Guard for both the text watcher and paging: an empty keyword never reaches the server.
        if (et_search.text.toString()
                .isEmpty()) {

            return
        }

        val start = listData.getPageStart(isLoadMore)
        FinanceService.getCustomerAccountsData(start, Constant.PAGE_NUM, et_search.text.toString(), if (isFilterOwed) "1" else "0",
                null, mShopId, null,
                null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CustomerAmountsData>() {
                    override fun onSucceed(data: CustomerAmountsData?) {
                        recycler_view.visibility = View.VISIBLE
                        ll_hide.visibility = View.VISIBLE
                        // The summary shows only when owedCount parses above zero. For example,
                        // "3" shows "3个客户，合计欠款" with the owed amount, while "0" hides both views.
                        // The texts are set either way.
                        if (data != null && data.statistics != null && NumberUtils.toDouble(data.statistics!!.owedCount) > 0) {
                            tv_custom_num.visibility = View.VISIBLE
                            tv_total_amount.visibility = View.VISIBLE
                        } else {
                            tv_custom_num.visibility = View.GONE
                            tv_total_amount.visibility = View.GONE
                        }
                        tv_custom_num.text = "${data?.statistics?.owedCount}个客户，合计欠款"
                        tv_total_amount.text = "${NumberUtils.toStringDecimal(data?.statistics?.owedAmount)}元"
                        data?.start = start
                        onLoadSuccess(data)
                        // Fetches the history again after every successful page, so the chips stay
                        // in step with the server.
                        getHistoryList()
                    }
                })
    }

    private fun getHistoryList() {
        FinanceService.getSearchHistory().compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<String>>() {
                    override fun onSucceed(data: ListData<String>?) {
                        // Clears both the chips and the list before rebuilding, so repeated calls
                        // don't add duplicates.
                        flow_layout.removeAllViews()
                        mHistoryList.clear()
                        // The dp sizes are converted once, outside the loop, and shared by every
                        // chip.
                        val paddingPx = DensityUtil.dip2px(this@CustomLogSearchActivity, 12f)
                        val heightPx = DensityUtil.dip2px(this@CustomLogSearchActivity, 33f)
                        data?.list?.forEach { str ->
                            val mTextView = RoundTextView(this@CustomLogSearchActivity)
                            mTextView.setRvBackgroundColor(Color.parseColor("#E5E7EB"))
                            mTextView.delegate.cornerRadius = DensityUtil.dip2px(this@CustomLogSearchActivity,
                                    8f)
                            mTextView.delegate.setBgSelector()
                            mTextView.text = str
                            mTextView.gravity = Gravity.CENTER
                            mTextView.setPadding(paddingPx, 0, paddingPx, 0)
                            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPx)
                            flow_layout.addView(mTextView, lp)
                            mTextView.setOnClickListener {
                                // Setting the text fires the debounced watcher, which hides the
                                // history and searches for this entry. setSelection then puts the
                                // cursor at the end.
                                et_search.setText(str)
                                et_search.setSelection(et_search.text.toString().length)

                            }
                        }
                        data?.list?.let { mHistoryList.addAll(it) }
                        // History is shown only when there is history and the box is empty, so it
                        // never covers live results.
                        if (mHistoryList.isNotEmpty() && et_search.text.toString().isEmpty()) {
                            ll_history.visibility = View.VISIBLE
                        } else {
                            ll_history.visibility = View.GONE
                        }
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The base handler runs first. list[position] is the tapped customer, sent with the shop
        // id and name to the detail screen.
        CustomerAmountsDetailActivity.start(this, list[position], mShopId, mShopName)
    }

    override fun onCreateContentResId(): Int = R.layout.activity_custom_log_search


}
