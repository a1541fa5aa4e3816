/*
 * Shows give orders in four tabs, each a SalesGiveOrderListFragment created with its own
 * order-state argument, all filtered by one shared GiveOrderSearch. Typing in the search box
 * writes the text into search.orderNo and reloads every tab. The filter button opens
 * FilterActivity with the current search. When a result comes back with request code 0, the
 * returned search replaces the shared one and every tab reloads again.
 */
package cn.solsarex.android.saas.sales_only.ui.module.give

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GiveOrderSearch
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter

import kotlinx.android.synthetic.main.activity_sales_give_order_list.*

class SalesGiveOrderListActivity : ToolbarActivity() {

    // Holds the pages in tab order. The casts in onTextChange and onActivityResult need every
    // entry to be a SalesGiveOrderListFragment.
    private val mFragments = ArrayList<Fragment>()
    // Matched to mFragments by index, so both lists must keep the same length and order.
    private val mTitles = listOf("全部", "已赠送", "草稿单", "已撤销")

    // The search box only changes orderNo on this object, while a filter result replaces the whole
    // object.
    private var search = GiveOrderSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sales_give_order_list)
        setToolbarTitle("赠送历史")

        /**
         * 搜索框
         */
        findViewById<ClearEditText>(R.id.et_search).hint = "搜索单据编号"
        // 按条件查询
        cb_filter.setOnClickListener() { FilterActivity.start(this, search) }
        // 按单据编号查询
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher(){
            // Reloads every tab, not only the visible one, so all pages use the same filter.
            override fun onTextChange(s: CharSequence?) {
                search.orderNo = et_search.text.toString()
                for (fragment in mFragments) {
                    val salesOrderListFragment = fragment as SalesGiveOrderListFragment
                    salesOrderListFragment.reLoad(search)
                }
            }
        })

        /**
         * Tab和Fragment
         */
        mFragments.add(SalesGiveOrderListFragment.newInstance(""))
        // Each argument becomes the fragment's orderState and is passed unchanged to
        // listGiveOrder; the third tab's "3" matches the draft check in the fragment.
        mFragments.add(SalesGiveOrderListFragment.newInstance("0"))
        mFragments.add(SalesGiveOrderListFragment.newInstance("3"))
        mFragments.add(SalesGiveOrderListFragment.newInstance("7"))
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, mTitles, mFragments)
        slidingTabLayout.setViewPager(viewPager)
        viewPager.currentItem = 0
        // With four pages this is 3, so swiping keeps all tabs alive.
        viewPager.offscreenPageLimit = mFragments.size - 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled result or one without data leaves the previous filter in place.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            search = data.getSerializableExtra("search") as GiveOrderSearch
            for (fragment in mFragments) {
                val salesOrderListFragment = fragment as SalesGiveOrderListFragment
                salesOrderListFragment.reLoad(search)
            }
        }
    }
}
