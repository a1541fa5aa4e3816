/*
 * Gives list-backed ListView adapters their count, items and ids, keeping the host Activity for
 * subclasses.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.app.Activity
import android.widget.BaseAdapter

/**
 * Base of the ListView adapters over a plain list: count, item and id come from [mList];
 * subclasses build the rows in getView.
 */
abstract class BaseListViewAdapter<T>(protected val mContext: Activity, protected val mList: List<T>) : BaseAdapter() {

    override fun getCount(): Int = mList.size

    override fun getItem(position: Int): T = mList[position]

    /**
     * Ids are positions, so they are not tied to items and change whenever rows move.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
