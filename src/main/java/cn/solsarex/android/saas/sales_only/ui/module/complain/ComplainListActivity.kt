/*
 * Hosts four tabs of complaint lists in a ViewPager. Each tab is a ComplainListFragment built with
 * the same search object and its own state value, and is paired by index with a title. The search
 * box makes every fragment fetch again at once. A filter result, or an OK result from the detail
 * screen, only hands the new search and text to every fragment without fetching. The nested
 * adapter serves the fragments and titles to the pager and tab layout.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ComplainSearch

import kotlinx.android.synthetic.main.activity_complain_list.*

import java.util.LinkedList

class ComplainListActivity : ToolbarActivity() {

    /**
     * Current filter, replaced by what the filter screen returns; it is passed to every fragment
     * along with the search text on each reload.
     */
    private var search = ComplainSearch()
    private val mFragments = java.util.ArrayList<ComplainListFragment>()
    /**
     * Titles are matched to mFragments by index, so this order must follow the order in which the
     * state values are added in onCreate.
     */
    private val mTitles = listOf("全部", "已投诉", "待审核", "已撤销")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_list)

        setToolbarTitle("投诉单历史")

        et_search.hint = "搜索供应商"

        // The first tab passes a null state to the service, and the other three each pass a fixed
        // state string.
        mFragments.add(ComplainListFragment.newInstance(null, search))
        mFragments.add(ComplainListFragment.newInstance("0", search))
        mFragments.add(ComplainListFragment.newInstance("1", search))
        mFragments.add(ComplainListFragment.newInstance("7", search))

        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, mTitles, mFragments)
        // With four pages this keeps the three pages beside the visible one alive, so the pager
        // never destroys any of the four while swiping.
        viewPager.offscreenPageLimit = mFragments.size - 1
        viewPager.currentItem = 0
        slidingTabLayout.setViewPager(viewPager)

        tv_filter.visibility = View.VISIBLE
        tv_filter.setOnClickListener {
            ComplainFilterActivity.start(this, search)
        }

        // Each edit reloads all four tabs with the current search and typed text, which means one
        // request per tab per change.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                for (fragment in mFragments) {
                    fragment.reLoad(search, et_search.text.toString(), true)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A filter result without data is ignored. Passing false only stores the new values, so
        // they take effect on each fragment's next load.
        if (requestCode == Constant.REQUEST_CODE_COMPLAIN_FILTER && data != null) {
            search = data.getSerializableExtra("search") as ComplainSearch
            for (fragment in mFragments) {
                fragment.reLoad(search, et_search.text.toString(), false)
            }
        } else if (requestCode == Constant.REQUEST_CODE_COMPLAIN_DETAIL) {
            // Only an OK result refreshes the stored values; any other result code leaves the
            // fragments untouched.
            if (resultCode == Activity.RESULT_OK) {
                for (fragment in mFragments) {
                    fragment.reLoad(search, et_search.text.toString(), false)
                }
            }
        }
    }

    /**
     * getCount follows the titles and getItem follows the fragments, so both lists must be the
     * same length or getItem throws for an index past the end of the fragment list.
     */
    class ViewPagerAdapter : FragmentPagerAdapter {

        private var mFragments: List<ComplainListFragment> = java.util.ArrayList()
        private var mTitles: List<String> = LinkedList()

        /**
         * This constructor leaves both lists empty, so the pager shows no pages until setData is
         * called.
         */
        constructor(fm: FragmentManager) : super(fm)

        constructor(fm: FragmentManager, titles: List<String>, fragments:
        java.util.ArrayList<ComplainListFragment>) : super(fm) {
            mTitles = titles
            mFragments = fragments
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (mTitles.isEmpty()) {
                ""
            } else {
                mTitles[position]
            }
        }

        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        /**
         * Replaces both lists and notifies the pager; the same length rule applies.
         */
        fun setData(mTitles: List<String>, mFragments: List<ComplainListFragment>) {
            this.mTitles = mTitles
            this.mFragments = mFragments
            notifyDataSetChanged()
        }

    }

}
