/*
 * Shows customer debt accounts as a paged pull-to-refresh list, with a statistics header, five
 * owed-state tabs, a name search, a shop switcher and a collection badge in the toolbar. Each
 * input changes keyword, filterOwed or search and then reloads through onLoad or the base refresh:
 * a tab tap, a keystroke, a shop pick, a filter result or a CustomerChange event. onLoad picks
 * start and num from the isResume/isOnResult flags and requests
 * FinanceService.getCustomerAccountsData. CustomerAmountsObserver fills the header and passes the
 * page to onLoadSuccess, which merges it into the shared list and sets the load-more state.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.common.entity.BaseListData
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CollectionCountEntity
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.CustomerAmountsData
import cn.solsarex.android.saas.sales_only.entity.CustomerAmountsSearch
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.event.CustomerChange
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAmountsAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ShopDialogSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import de.greenrobot.event.EventBus

import io.reactivex.Flowable

/**
 * The base class owns list, listData, adapter and pageView, and this class reads and replaces them
 * directly. onLoadSuccess is the only place where listData is reassigned.
 */
class CustomerAmountsActivity : PullToRefreshActivity<CustomerAmountsAdapter, Customer>() {
    /**
     * Sent as the search term on every request. It is replaced on each text change, so an empty
     * box means no name filter.
     */
    private var keyword = ""
    private var filterOwed = "0"// 0全部，1欠款，4预警，2到期，3逾期
    /**
     * Holds the shop and customer-type filters. onActivityResult replaces the whole object, while
     * a shop pick changes only its shopId and shopName.
     */
    private var search = CustomerAmountsSearch()

    var view_toolbar: View? = null
    var tv_title: TextView? = null
    var tv_collection_num: TextView? = null

    var etSearch: EditText? = null
    // 是否是onResume
    var isResume: Boolean = false
    // 点击筛选项带过来的数据
    var isOnResult: Boolean = false

    // 是否是店主卖货账号登录，true是店主，不可编辑；false是伙计，可编辑
    private val isOwnerSell: Boolean = !SpUtils.getString("sp_owner_sell_id").isNullOrEmpty() && "0" != SpUtils.getString("sp_owner_sell_id")

    /**
     * Returns the shop in the current filter. It is the empty string after the "全部门店" entry has
     * been picked.
     */
    fun getshop_id(): String? {
        return search.shopId
    }

    companion object {

        /**
         * Starts the screen with no extras, so every filter begins at its default value.
         */
        fun start(context: Context) {
            val intent = Intent(context, CustomerAmountsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_customer_amount
    }

    /**
     * The adapter is given the base list instance itself, so changes made in onLoadSuccess appear
     * once notifyDataSetChanged runs.
     */
    override fun onCreateAdapter(): CustomerAmountsAdapter {
        return CustomerAmountsAdapter(this, list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Registration here is paired with the unregister in onDestroy. Without it,
        // onEventMainThread would never receive CustomerChange.
        EventBus.getDefault().register(this)
        val inflater = LayoutInflater.from(this)
        view_toolbar = inflater.inflate(R.layout.view_toolbar_customer_accounts, null)
        view_toolbar?.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener { this@CustomerAmountsActivity.finish() }

        tv_title = view_toolbar?.findViewById(R.id.tv_title)
        tv_title?.text = SpUtils.getString("sp_shop_name")
        // isOwnerSell is true when the stored id is non-empty and not "0". In that case the title
        // is disabled, loses its drawable and gets no click listener, so the shop cannot be
        // switched.
        if (isOwnerSell) {
            tv_title?.isEnabled = false
            tv_title?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            tv_title?.setOnClickListener {
                // Every title tap fetches the store list again and opens a fresh popup through
                // updateShopList. No result is cached between taps.
                FinanceService.getStoreList(0, 100, "", "1", "0")
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<ListData<Shop>>() {
                            override fun onSucceed(t: ListData<Shop>?) {
                                if (t == null) throw NullPointerException()
                                updateShopList(t)
                            }
                        })
            }
        }
        var rl_collection = view_toolbar?.findViewById<RelativeLayout>(R.id.rl_collection)
        rl_collection?.visibility = View.VISIBLE
        tv_collection_num = view_toolbar?.findViewById<TextView>(R.id.tv_collection_num)
        // Two things happen on a tap: the request that marks collections as seen is sent, and
        // SharePostListActivity opens at once with the current shop. The badge refresh from that
        // request may land while this screen is in the background.
        rl_collection?.setOnClickListener {
            updateCollectionLog()
            val intent = Intent(this@CustomerAmountsActivity, SharePostListActivity::class.java)
            intent.putExtra("shopId", search.shopId)
            intent.putExtra("shopName", search.shopName)
            startActivity(intent)
        }

        setToolbarContainer(view_toolbar)

        var etSearch = findViewById<ClearEditText>(R.id.et_search)
        etSearch.setHint("搜索客户名称")
        // The current search object is handed to the filter screen. Its result returns through
        // onActivityResult.
        findViewById<TextView>(R.id.cb_filter).setOnClickListener {
            FilterActivity.start(this@CustomerAmountsActivity, search)
        }
        // Both labels open the same list screen with the current shop. The owe label passes 1 and
        // the receive label passes 2.
        findViewById<TextView>(R.id.tv_today_owe_label).setOnClickListener {
            TodayCustomLogListActivity.start(this@CustomerAmountsActivity, 1, search.shopId, search.shopName)
        }
        findViewById<TextView>(R.id.tv_today_receive_label).setOnClickListener {
            TodayCustomLogListActivity.start(this@CustomerAmountsActivity, 2, search.shopId, search.shopName)
        }
        initHeaderView()

        // Every text change triggers a new first-page load with the updated keyword, so typing
        // "abc" sends three requests.
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                this@CustomerAmountsActivity.keyword = s.toString()
                onLoad(false)
            }
        })
        // Stores the preference flag, opens the other list screen and finishes this one, so
        // pressing back does not return here.
        findViewById<RoundTextView>(R.id.tv_switch_version).setOnClickListener {
            SpUtils.put("sp_is_storage_permission_agree", true)
            CustomerAmountsNewActivity.start(this)
            finish()
        }
        // Fills the collection badge once when the screen is created. updateCollectionLog
        // refreshes it again later.
        getCollectionCountByUser()

    }

    /**
     * The count string is parsed only to test for zero; the badge shows the raw string. For
     * example, "0" hides the badge and "3" shows "3". A null response leaves the badge as it was.
     */
    private fun getCollectionCountByUser() {
        FinanceService.getCollectionCountByUser()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CollectionCountEntity>() {
                    override fun onSucceed(t: CollectionCountEntity?) {
                        t?.let {
                            if(NumberUtils.toDouble(t.count) == 0.0){
                                tv_collection_num?.visibility = View.GONE
                            }else{
                                tv_collection_num?.visibility = View.VISIBLE
                                tv_collection_num?.text = t.count
                            }
                        }
                    }
                })
    }
    /**
     * Re-queries the count only after the server accepts the update, so the badge reflects the
     * state on the server.
     */
    private fun updateCollectionLog() {
        FinanceService.updateCollectionLog()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        getCollectionCountByUser()
                    }
                })
    }

    /**
     * Unregisters before the superclass teardown so no event reaches the activity after it is
     * destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * greenrobot EventBus delivers CustomerChange to this method on the main thread. Setting
     * isResume makes the reload start at 0 with the count already loaded, so the rows already
     * shown are refreshed in place.
     */
    fun onEventMainThread(newOrder: CustomerChange) {
        isResume = true
        onLoad(false)
    }

    /**
     * The isResume flag is consumed here and reset to false. As a result, only the first load
     * after the flag is set takes the reload branch, and later scrolls page normally.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val start: Int
        val num: Int
        // isOnResult is read only inside this branch. If onActivityResult fires while isResume is
        // false, the normal branch runs and isOnResult stays set until the next resume load.
        if (isResume) {
            if (isOnResult) {
                isOnResult = false
                num = Constant.PAGE_NUM
                start = 0
            } else {
                // 从头重新加载已加载过的条数
                start = 0
                // On this path num is the count already loaded, not a page size. For example,
                // after two pages of PAGE_NUM it re-fetches 2 × PAGE_NUM rows in one request; with
                // nothing loaded it fetches one normal page.
                num = listData.getPageStart(isResume).takeIf { it > 0 } ?: Constant.PAGE_NUM
            }
            isResume = false
        } else {
            // Normal paging. A pull or a tab change passes false, and the load-more listener
            // passes true to fetch the next offset.
            start = listData.getPageStart(isLoadMore)
            num = Constant.PAGE_NUM
        }
        // The flatMap writes the requested start onto the response before the observer sees it.
        // This ties the page to the offset that was actually requested.
        FinanceService.getCustomerAccountsData(start, num, keyword, filterOwed, search.customerTypeId, search.shopId)
                .compose(ResponseTransformer.transform())
                .flatMap { customerAmountsData ->
                    customerAmountsData.start = start
                    Flowable.just(customerAmountsData)
                }
                .compose(bindUntilDestroy())
                .subscribe(CustomerAmountsObserver())
    }

    /**
     * Updates the header before the list, so the statistics refresh even when the merged list ends
     * up empty.
     */
    private inner class CustomerAmountsObserver : HttpObserver<CustomerAmountsData>() {
        override fun onSucceed(t: CustomerAmountsData?) {
            t?.let {
                val statistics = t.statistics
                updateHeaderView(statistics)
                onLoadSuccess(it)
            }
        }

        /**
         * Gives HttpObserver this screen's page view, so the shared observer code can show its
         * states there.
         */
        override fun showPageView(): IPageView {
            return pageView
        }
    }

    /**
     * Each tab acts only when its code differs from filterOwed, so tapping the active tab sends no
     * request. A change restyles the tabs and then reloads from the first page.
     */
    private fun initHeaderView() {
        findViewById<LinearLayout>(R.id.view_all).setOnClickListener {
            if ("0" != filterOwed) {
                filterOwed = "0"
                normalTab()
                refresh()
            }
        }

        findViewById<LinearLayout>(R.id.view_type1).setOnClickListener {
            if ("1" != filterOwed) {
                filterOwed = "1"
                normalTab()
                refresh()
            }
        }

        findViewById<LinearLayout>(R.id.view_warn).setOnClickListener {
            if ("4" != filterOwed) {
                filterOwed = "4"
                normalTab()
                refresh()
            }
        }

        findViewById<LinearLayout>(R.id.view_type2).setOnClickListener {
            if ("2" != filterOwed) {
                filterOwed = "2"
                normalTab()
                refresh()
            }
        }

        findViewById<LinearLayout>(R.id.view_type3).setOnClickListener {
            if ("3" != filterOwed) {
                filterOwed = "3"
                normalTab()
                refresh()
            }
        }
    }

    /**
     * Resets all ten texts to grey and hides all five underlines, then highlights only the pair
     * matching filterOwed. A code outside the five leaves every tab unhighlighted.
     */
    private fun normalTab() {
        findViewById<TextView>(R.id.tv_all_count).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_type1_count).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_warn_count).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_type2_count).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_type3_count).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_all_content).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_type1_content).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_warn_content).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_type2_content).setTextColor(Color.parseColor("#2f2f2f"))
        findViewById<TextView>(R.id.tv_type3_content).setTextColor(Color.parseColor("#2f2f2f"))

        findViewById<View>(R.id.view_all_line).visibility = View.GONE
        findViewById<View>(R.id.view_type1_line).visibility = View.GONE
        findViewById<View>(R.id.view_warn_line).visibility = View.GONE
        findViewById<View>(R.id.view_type2_line).visibility = View.GONE
        findViewById<View>(R.id.view_type3_line).visibility = View.GONE

        if ("0" == filterOwed) {
            findViewById<TextView>(R.id.tv_all_count).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<TextView>(R.id.tv_all_content).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<View>(R.id.view_all_line).visibility = View.VISIBLE
        } else if ("1" == filterOwed) {
            findViewById<TextView>(R.id.tv_type1_count).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<TextView>(R.id.tv_type1_content).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<View>(R.id.view_type1_line).visibility = View.VISIBLE
        } else if ("4" == filterOwed) {
            findViewById<TextView>(R.id.tv_warn_count).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<TextView>(R.id.tv_warn_content).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<View>(R.id.view_warn_line).visibility = View.VISIBLE
        } else if ("2" == filterOwed) {
            findViewById<TextView>(R.id.tv_type2_count).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<TextView>(R.id.tv_type2_content).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<View>(R.id.view_type2_line).visibility = View.VISIBLE
        } else if ("3" == filterOwed) {
            findViewById<TextView>(R.id.tv_type3_count).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<TextView>(R.id.tv_type3_content).setTextColor(Color.parseColor("#f40c0c"))
            findViewById<View>(R.id.view_type3_line).visibility = View.VISIBLE
        }
    }

    /**
     * Adds a "全部门店" entry with an empty shop_id at index 0 of the response list, so picking it
     * clears the shop filter.
     */
    fun updateShopList(data: ListData<Shop>) {
        var spinnerPop: SpinnerPop_Common = SpinnerPop_Common(this)
        var spinnerPopList = ArrayList<Shop>();
        val shop = Shop()
        shop.shop_id = ""
        shop.name = "全部门店"
        data.list!!.add(0, shop)
        spinnerPopList.addAll(data.list!!)
        val dialogListAdapter = ShopDialogSelectAdapter(spinnerPopList)
        dialogListAdapter.setShop_id(search.shopId)
        // The popup height is capped at six 48dp rows. For example, 9 shops plus the added entry
        // make 10 rows, so the height is 6 × dp2px(48); 4 shops make 5 rows, so it wraps its
        // content.
        if (spinnerPopList.size > 6) {
            spinnerPop.layoutParams.height = 6 * UiUtils.dp2px(48f)
        } else {
            spinnerPop.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        spinnerPop.setAdapter(dialogListAdapter)
        spinnerPop.show(view_toolbar)

        // A pick updates the title and both shop fields before refresh, so the reload already uses
        // the new shopId.
        dialogListAdapter.setOnItemClickListener { adapter, _, position ->
            val shop = adapter.getItem(position) as Shop
            tv_title?.text = shop.name
            search.shopId = shop.shop_id
            search.shopName = shop.name
            spinnerPop.dismiss()
            refresh()
        }
    }

    /**
     * Replaces listData with the response even on later pages. The totalCount check further down
     * therefore always uses the latest response.
     */
    override fun onLoadSuccess(data: BaseListData<Customer>?) {
        if (data != null) {
            listData = data
            // The list is cleared when pageStart is 0 or null, so a first page or a reload
            // replaces the rows, while any other value appends to them.
            if (listData?.pageStart != null) {
                if (listData.pageStart == 0) {
                    list.clear()
                }
            } else {
                list.clear()
            }

            // On the all tab every row is appended as it arrives. On the other tabs, rows whose id
            // check() finds in the list are dropped.
            if ("0" == filterOwed) {
                if (data.list != null) {
                    list.addAll(data.list)
                }
            } else {
                val datas: MutableList<Customer> = ArrayList()
                for (customer in data.list) {
                    if (!check(customer)) {
                        datas.add(customer)
                    }
                }
                list.addAll(datas)
            }
            adapter.notifyDataSetChanged()
        }
        // Runs whether or not data was null, so the empty state and load-more state are refreshed
        // on every call.
        showListEmpty()
        if (list.isNotEmpty()) {
            onPageSuccess()
        }
        // The listener is set again on each success and load-more is re-enabled. A load that ended
        // with loadMoreEnd still starts from an enabled state next time.
        adapter.loadMoreModule?.setOnLoadMoreListener { onLoad(true) }
        adapter.loadMoreModule?.isEnableLoadMore = true

        // Compares the server total with the rows kept here. For example, a total of 45 with 40
        // rows calls loadMoreComplete so more can load; 45 with 45 calls loadMoreEnd.
        if (listData.totalCount!!.toInt() > list!!.size) {
            adapter.loadMoreModule?.loadMoreComplete()
        } else {
            adapter.loadMoreModule?.loadMoreEnd()
        }
        onPageComplete()
    }

    /**
     * Walks the list from the end, returns true on an equal id, and stops with false at the first
     * listed id smaller than the new one. It therefore finds duplicates only when the list is in
     * ascending id order. For example, with ids [50, 70, 90], 70 returns true after passing 90,
     * and 60 returns false at 50. Missing ids count as 0.
     */
    private fun check(customer: Customer): Boolean {
        val customer_id = customer.custom_id?.toInt() ?: 0
        for (i in list!!.size - 1 downTo 0) {
            val customer_id2 = list!![i].custom_id?.toInt() ?: 0
            if (customer_id2 == customer_id) {
                return true
            } else if (customer_id > customer_id2) {
                return false
            }
        }
        return false
    }

    /**
     * Amounts are shown with two decimals. The counts are formatted with %s, so a null statistics
     * object prints "null" in the three summary lines.
     */
    private fun updateHeaderView(statistics: CustomerAmountsData.Statistics?) {
        findViewById<TextView>(R.id.tv_owe_amount).text = String.format("欠款余额：%s元/%s笔", NumberUtils.toString(statistics?.owedAmount, 2), statistics?.totalOwedCount)
        findViewById<TextView>(R.id.tv_today_owe).text = String.format("%s元/%s笔", NumberUtils.toString(statistics?.today_total_amount_owed, 2), statistics?.today_total_owed_count)
        findViewById<TextView>(R.id.tv_today_receive).text = String.format("%s元/%s笔", NumberUtils.toString(statistics?.today_receipt_amount, 2), statistics?.today_receipt_count)
        // These five counts fill the tab labels that normalTab colours.
        findViewById<TextView>(R.id.tv_all_count).text = statistics?.totalCount
        findViewById<TextView>(R.id.tv_type1_count).text = statistics?.owedCount
        findViewById<TextView>(R.id.tv_warn_count).text = statistics?.warnCount
        findViewById<TextView>(R.id.tv_type2_count).text = statistics?.totalDueCount
        findViewById<TextView>(R.id.tv_type3_count).text = statistics?.totalOverdueCount
    }

    /**
     * Marks the next onLoad as a reload of the rows already shown. Returning false keeps the base
     * class from doing its own resume load.
     */
    override fun isOpenResumeLoad(): Boolean {
        isResume = true
        return false
    }

    /**
     * Only request code 0 with RESULT_OK and non-null data is handled. The returned search
     * replaces the current one, and isOnResult makes the next reload branch fetch a single first
     * page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            search = data.getSerializableExtra("search") as CustomerAmountsSearch
            isOnResult = true
            onLoad(false)
        }
    }
}
