/*
 * Supplies fragments and tab titles to a ViewPager. The lists come from the second constructor or
 * setData; with the one-argument constructor both lists stay empty, so the pager shows no pages.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList
import java.util.LinkedList

class ViewPagerAdapter : FragmentPagerAdapter {

    private var mFragments: List<Fragment> = ArrayList()
    private var mTitles: List<String> = LinkedList()

    constructor(fm: FragmentManager) : super(fm)

    constructor(fm: FragmentManager, titles: List<String>, fragments: List<Fragment>) : super(fm) {
        mTitles = titles
        mFragments = fragments
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (mTitles.isEmpty()) {
            ""
        } else mTitles[position]
    }

    /**
     * The page count comes from the titles, and getItem indexes mFragments by the same positions,
     * so the fragment list must be at least as long as the title list.
     */
    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    /**
     * Replaces both lists and calls notifyDataSetChanged so the pager reads the new count and
     * titles.
     */
    fun setData(mTitles: List<String>, mFragments: List<Fragment>) {
        this.mTitles = mTitles
        this.mFragments = mFragments
        notifyDataSetChanged()
    }

}
