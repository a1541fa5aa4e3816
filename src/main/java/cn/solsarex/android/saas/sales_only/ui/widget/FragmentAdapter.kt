/*
 * Feeds a ViewPager a fixed list of fragments through FragmentStatePagerAdapter. Page titles come
 * from an optional parallel title list, or else from each fragment's "title" argument. Every
 * constructor ends in the List constructor, which stores the fragments, and the title constructors
 * then set titleList.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import java.util.Arrays

class FragmentAdapter : FragmentStatePagerAdapter {

    private var fragmentList: List<Fragment>? = null
    private var titleList: List<String>? = null

    /**
     * Arrays.asList wraps the array as a fixed-size list.
     */
    constructor(fm: FragmentManager, fragments: Array<Fragment>) : this(fm, Arrays.asList(*fragments)) {}

    constructor(fm: FragmentManager, fragments: Array<Fragment>, titles: Array<String>) : this(fm, Arrays.asList(*fragments)) {
        this.titleList = Arrays.asList(*titles)
    }

    constructor(fm: FragmentManager, list: List<Fragment>) : super(fm) {
        this.fragmentList = list
    }

    constructor(fm: FragmentManager, list: List<Fragment>, titleList: List<String>) : this(fm, list) {
        this.titleList = titleList
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList!![position]
    }

    override fun getCount(): Int {
        return fragmentList!!.size
    }

    /**
     * An explicit titleList wins, and it must be at least as long as the fragment list. Without
     * it, the fragment's KEY_TITLE argument is used if it is non-empty, and otherwise the
     * superclass title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        if (titleList == null) {
            if (fragmentList!![position].arguments != null
                    && !TextUtils.isEmpty(fragmentList!![position].arguments!!.getString(KEY_TITLE))) {
                return fragmentList!![position].arguments!!.getString(KEY_TITLE)
            }
            return super.getPageTitle(position)
        } else {
            return titleList!![position]
        }
    }

    /**
     * POSITION_NONE tells ViewPager that every page has changed, so notifyDataSetChanged rebuilds
     * all pages instead of keeping the current ones.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    companion object {
        val KEY_TITLE = "title"
    }
}
