/*
 * Builds a four-tab pager of return order lists that all share one ReturnSearch object. The order
 * number box edits that object in place, and the filter screen replaces it with a new one. In both
 * cases reload hands the current object to every fragment and refreshes those whose view exists. A
 * sell id from the intent is passed to every fragment, and it clears the search's date range
 * before the fragments receive it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.returnx.ReturnSearch
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter

import kotlinx.android.synthetic.main.activity_sales_give_order_list.*

/**
 * 退货历史: one SalesReturnOrderListFragment per return state; with a sell id (opened from a sales
 * order) only that order's returns are listed. The order number box and the filter screen
 * (returnx.FilterActivity) narrow every tab.
 */
class SalesReturnOrderListActivity : ToolbarActivity() {

    private val mFragments = ArrayList<Fragment>()
    // Titles pair by index with the fragments added in onCreate.
    private val mTitles = listOf("全部", "已退货", "草稿单", "已撤销")
    // Each state string makes one fragment, in the same order as mTitles, so the two lists must
    // keep the same length and order.
    private val mStates = listOf("", "0", "3", "7")

    // Shared by reference with every fragment: the order number box edits it in place, and a
    // filter result replaces it.
    private var search = ReturnSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_give_order_list)
        setToolbarTitle("退货历史")

        val sellId = intent.getStringExtra("sellId")
        // Returns of one sales order are shown whatever their date.
        if (!sellId.isNullOrEmpty()) {
            search.beginDate = null
            search.endDate = null
        }

        et_search.hint = "搜索单据编号"
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // Blank input, e.g. "  ", sets the filter to null instead of searching for spaces;
                // every keystroke reloads all tabs.
                search.orderNo = if (s.isBlank()) null else s.toString()
                reload()
            }
        })
        cb_filter.setOnClickListener { FilterActivity.start(this, search) }

        for (state in mStates) {
            val fragment = if (sellId.isNullOrEmpty()) SalesReturnOrderListFragment.newInstance(state)
            else SalesReturnOrderListFragment.newInstance(state, sellId)
            // Every fragment gets the same object, so the date clearing above applies to all tabs.
            fragment.search = search
            mFragments.add(fragment)
        }
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, mTitles, mFragments)
        slidingTabLayout.setViewPager(viewPager)
        viewPager.currentItem = 0
        // All pages stay alive so a reload reaches every tab.
        viewPager.offscreenPageLimit = mFragments.size - 1
    }

    private fun reload() {
        for (fragment in mFragments) {
            // The cast holds because onCreate adds only SalesReturnOrderListFragment instances.
            val f = fragment as SalesReturnOrderListFragment
            f.search = search
            // A fragment whose view is not created yet only receives the new search; onLoad(false)
            // is called just for those with a view.
            if (f.view != null) {
                f.onLoad(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the filter screen's, which hands back the edited search.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // This is a new object, so the fragments hold the old one until reload reassigns it.
            search = data.getSerializableExtra("search") as ReturnSearch
            reload()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, sellId: String?) {
            val intent = Intent(context, SalesReturnOrderListActivity::class.java)
            // A null sellId is stored as a null extra, which onCreate treats like an empty one and
            // builds fragments without a sell id.
            intent.putExtra("sellId", sellId)
            context.startActivity(intent)
        }
    }
}
