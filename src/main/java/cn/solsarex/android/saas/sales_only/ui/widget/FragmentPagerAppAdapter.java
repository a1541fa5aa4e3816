/*
 * Pager adapter over a caller-supplied list of fragments with optional tab titles. Page count and
 * page lookup read the list directly, and every page is reported as changed so that
 * notifyDataSetChanged rebuilds them all.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentPagerAppAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragments;
    private String[] mTitles;

    public FragmentPagerAppAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    /**
     * Without titles mTitles stays null, so getPageTitle falls back to the superclass result.
     */
    public FragmentPagerAppAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles == null) {
            return super.getPageTitle(position);
        } else {
            // The titles array must have at least as many entries as the fragment list, or this
            // throws.
            return mTitles[position];
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes the pager recreate them after the fragment list
        // changes.
        return POSITION_NONE;
    }
}
