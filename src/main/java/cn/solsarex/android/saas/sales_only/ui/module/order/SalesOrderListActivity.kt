/*
 * Shows sales orders in five tabbed list fragments, one per order status code, all sharing one
 * SearchEntity filter. onCreate first calls init to seed that filter from intent extras and stored
 * preferences. It then wires the search box, the pay-status radio group and the filter screen so
 * that each change pushes the current filter, pay status and keyword into every fragment. The
 * server call made at the end of onCreate refreshes the stored work settings that init reads, so
 * its values only shape the filter the next time the screen opens.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SearchEntity
import cn.solsarex.android.saas.sales_only.entity.WorkSetting
import cn.solsarex.android.saas.sales_only.service.OpenFileService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter
import cn.solsarex.android.saas.sales_only.util.DateUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_sales_order_list.*

class SalesOrderListActivity : ToolbarActivity() {

    // Nothing in this class sets this flag; showRepeatOrderTipView reads it to show or hide the
    // tip bar.
    var isHasRepeatOrder = false

    // Latest search box text, passed on every reload; it stays null until the user first types.
    private var keyWord: String? = null

    // Null means no pay-status filter; otherwise "1", "2" or "3" from the radio group in onCreate.
    private var payStatus: String? = null
    private val mFragments = ArrayList<Fragment>()
    // Tab titles, matched by index to the fragments added in onCreate, so both lists must keep the
    // same order.
    private val mTitles = listOf("全部", "已销售", "预售", "草稿", "已撤销")

    // The same instance is handed to every fragment at creation, and it is replaced whole when the
    // filter screen returns a result.
    var searchEntity = SearchEntity()

    companion object {
        // The extras are put even when null, so init still takes its customer branch for a null
        // customId.
        fun startActivity(activity: Activity, customId: String?, customName: String?) {
            val intent = Intent(activity, SalesOrderListActivity::class.java)
            intent.putExtra("customId", customId)
            intent.putExtra("customName", customName)
            activity.startActivity(intent)
        }
    }

    fun init(){
        toolbarTitle = "销售历史"

        // Opening for a customer also presets the received state to "3" with its label.
        if (intent.hasExtra("customId")) {
            searchEntity.customId = intent.getStringExtra("customId")
            searchEntity.customName = intent.getStringExtra("customName")
            searchEntity.receivedStateName = "未收款"
            searchEntity.receivedState = "3"
        }

        // The seller filter always comes from the stored user id.
        searchEntity?.sellerId = SpUtils.getString("sp_user_id")

        // With "0", dates use the stored open date while the working flag is true, and today
        // otherwise; with "1", they always use today; any other value leaves the dates as
        // SearchEntity sets them.
        var tdateSet = SpUtils.getString("sp_tdate_set")
        if (tdateSet == "0") {
            if(!SpUtils.getBoolean("sp_working", false)) {
                searchEntity?.beginDate = DateUtil.getDate()
                searchEntity?.endDate = DateUtil.getDate()
            }
            else {
                searchEntity?.beginDate = SpUtils.getString("sp_tdate")
                searchEntity?.endDate = SpUtils.getString("sp_tdate")
            }
        } else if (tdateSet == "1") {
            searchEntity?.beginDate = DateUtil.getDate()
            searchEntity?.endDate = DateUtil.getDate()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_order_list)

        init()

        et_search.hint = "搜索流水号/客户名称"
        // Each text change reloads all five fragments and calls onLoad(false) on each, not just
        // the visible tab.
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyWord = et_search.text.toString()
                    mFragments.forEach {
                        (it as SalesOrderListFragment).reLoad(searchEntity, payStatus, keyWord)
                        it.onLoad(false)
                    }
            }
        })


        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            val intent = Intent(this, SalesOrderListSearchActivity::class.java)
            // The current filter goes to the search screen, and the edited copy comes back in
            // onActivityResult under the same key.
            intent.putExtra("intent_search_entity", searchEntity)
            startActivityForResult(intent, Constant.REQUEST_CODE_SEARCH_FILTER)
        }


        // Status codes "", "0", "10", "3" and "7" pair by index with the titles in mTitles.
        mFragments.add(SalesOrderListFragment.newInstance("", searchEntity))
        mFragments.add(SalesOrderListFragment.newInstance("0", searchEntity))
        mFragments.add(SalesOrderListFragment.newInstance("10", searchEntity))
        mFragments.add(SalesOrderListFragment.newInstance("3", searchEntity))
        mFragments.add(SalesOrderListFragment.newInstance("7", searchEntity))

        // An unknown button id keeps the previous payStatus, but every fragment is still reloaded.
        rg_pay_status.setOnCheckedChangeListener { group, checkedId ->
            payStatus = when (checkedId) {
                R.id.rb_all -> null
                R.id.rb_payment -> "1"
                R.id.rb_payment_partial -> "2"
                R.id.rb_payment_no -> "3"
                else -> payStatus
            }

            mFragments.forEach {
                val fragment = it as SalesOrderListFragment
                fragment.reLoad(searchEntity, payStatus, keyWord)
                fragment.onLoad(false)
            }
        }

        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, mTitles, mFragments)
        // With five tabs the limit is 4, so every page stays attached alongside the current one.
        viewPager.offscreenPageLimit = mFragments.size - 1
        viewPager.currentItem = 0

        slidingTabLayout.setViewPager(viewPager)


        // This call is asynchronous, and its results are only stored; they are not applied to
        // searchEntity here.
        requestOpenFileState()

        // Reload only the tab that is currently shown
        rl_repeat_order_tip.setOnClickListener {
            // Only the fragment whose index equals the pager's current item gets onLoad(false).
            mFragments.forEachIndexed { index, fragment ->
                if (viewPager.currentItem == index) {
                    (fragment as SalesOrderListFragment)?.onLoad(false)
                }
            }
        }

    }

    private fun requestOpenFileState() {
        OpenFileService.checkWork()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<WorkSetting>() {
                // A null result leaves all stored settings unchanged.
                override fun onSucceed(t: WorkSetting?) {
                    t?.let {
                        SpUtils.put("sp_working", t.is_work)
                        SpUtils.put("sp_tdate", t.open_date)
                        SpUtils.put("sp_desk_set", t.has_desk)
                        SpUtils.put("sp_stock_set", t.stock_set)
                        SpUtils.put("sp_tdate_set", t.tdate_set)
                        SpUtils.put("sp_print_set", t.print_set)
                        SpUtils.put("sp_print_num", t.print_num)
                        SpUtils.put("sp_print_commission_set", t.print_commission_set)
                        SpUtils.put("sp_print_price_set", t.print_price_set)
                        SpUtils.put("sp_print_total_set", t.print_total_set)
                        SpUtils.put("sp_print_batch_set", t.print_batch_set)
                        SpUtils.put("sp_print_owner_set", t.print_owner_set)
                        SpUtils.put("sp_print_head_set", t.print_head_set)
                        SpUtils.put("sp_print_foot_set", t.print_foot_set)
                        SpUtils.put("sp_print_level_set", t.print_level_set)
                        SpUtils.put("sp_print_source_set", t.print_source_set)
                        SpUtils.put("sp_is_merge_goods", t.is_merge_goods)
                        SpUtils.put("sp_print_serial", t.print_serial)
                        SpUtils.put("sp_print_tare_set", t.print_tare_set)
                        SpUtils.put("sp_print_type", t.printer_type)
                        SpUtils.put("sp_print_short_name", t.is_show_product_short_name)
                    }
                }
            })
    }

    // Callers must set isHasRepeatOrder first; this method only maps the flag to VISIBLE or GONE.
    fun showRepeatOrderTipView() {
        if (isHasRepeatOrder) {
            rl_repeat_order_tip.visibility = View.VISIBLE
        } else {
            rl_repeat_order_tip.visibility = View.GONE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_SEARCH_FILTER && resultCode == Activity.RESULT_OK && data != null) {
            // The returned entity replaces the shared one, and unlike the search and pay-status
            // paths, no onLoad call follows the reLoad here.
            searchEntity = data.getSerializableExtra("intent_search_entity") as SearchEntity
            mFragments.forEach { (it as SalesOrderListFragment).reLoad(searchEntity, payStatus, keyWord) }
        }
    }

}
