/*
 * Lays out one inflated item per string and keeps exactly one of them styled as selected. setData
 * rebuilds every child and attaches a click listener to each. A tap restyles the old and the new
 * item and then reports the new index. mChildList is kept in the same order as mList, so a stored
 * index leads straight to its view.
 */
package cn.solsarex.android.saas.sales_only.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import cn.solsarex.android.saas.sales_only.util.DensityUtil

class SingleSelectView : LinearLayout {

    /**
     * A copy of the strings from the last setData call. It is cleared and refilled on every call.
     */
    private val mList = mutableListOf<String>()
    /**
     * Inflated item views in the same order as mList. The click handler finds the previously
     * selected view by its index here.
     */
    private val mChildList = mutableListOf<View>()

    /**
     * Index of the highlighted item. If it falls outside the list, for example -1, then no item is
     * highlighted.
     */
    private var mSelectIndex = 0

    public constructor(context: Context) : this(context, null)
    public constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    public constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Rebuilds the whole view, discarding the old children and their listeners. The index is not
     * range-checked. onChange fires only on user taps, never for the initial index.
     */
    fun setData(datas: ArrayList<String>, index: Int, onChange: (index: Int) -> Unit) {
        mList.clear()
        mList.addAll(datas)
        mSelectIndex = index
        this.removeAllViews()
        mChildList.clear()

        // 12dp converted to pixels and used as the left margin of every item, including the first
        // one.
        val interval = DensityUtil.dip2px(context, 12.0f)
        mList.forEachIndexed { i, s ->
            val rootView = LayoutInflater.from(context).inflate(R.layout.item_single_select, null)
            val rlRootView = rootView.findViewById<RoundRelativeLayout>(R.id.rl_expend_status)
            val tvName = rootView.findViewById<TextView>(R.id.tv_name)
            val ivSelect = rootView.findViewById<ImageView>(R.id.iv_select)
            tvName.text = s
            // The selected style is the white/color_F40C0C pair, color_F40C0C text and a visible
            // check image. Unselected items use color_F3F4F6 twice and hide the image. The click
            // handler repeats these exact values, so change both places together.
            if (mSelectIndex == i) {
                rlRootView.setRvBackgroundColor(context.resources.getColor(R.color.white), context.resources.getColor(R.color.color_F40C0C))
                tvName.setTextColor(context.resources.getColor(R.color.color_F40C0C))
                ivSelect.visibility = View.VISIBLE
            } else {
                rlRootView.setRvBackgroundColor(context.resources.getColor(R.color.color_F3F4F6), context.resources.getColor(R.color.color_F3F4F6))
                tvName.setTextColor(context.resources.getColor(R.color.color_line_title))
                ivSelect.visibility = View.GONE
            }
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = interval
            this.addView(rootView, layoutParams)
            mChildList.add(rootView)
            rootView.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Tapping the item that is already selected does nothing and does not fire
                    // onChange.
                    if (i == mSelectIndex) return

                    // getOrNull is used because mSelectIndex may not match any child. In that case
                    // only the new item is restyled.
                    val oldRootView = mChildList.getOrNull(mSelectIndex)
                    val newRootView = mChildList[i]
                    mSelectIndex = i

                    val oldRlRootView = oldRootView?.findViewById<RoundRelativeLayout>(R.id.rl_expend_status)
                    val oldTvName = oldRootView?.findViewById<TextView>(R.id.tv_name)
                    val oldIvSelect = oldRootView?.findViewById<ImageView>(R.id.iv_select)

                    val newRlRootView = newRootView.findViewById<RoundRelativeLayout>(R.id.rl_expend_status)
                    val newTvName = newRootView.findViewById<TextView>(R.id.tv_name)
                    val newIvSelect = newRootView.findViewById<ImageView>(R.id.iv_select)

                    newRlRootView.setRvBackgroundColor(context.resources.getColor(R.color.white), context.resources.getColor(R.color.color_F40C0C))
                    newTvName.setTextColor(context.resources.getColor(R.color.color_F40C0C))
                    newIvSelect.visibility = View.VISIBLE

                    oldRlRootView?.setRvBackgroundColor(context.resources.getColor(R.color.color_F3F4F6), context.resources.getColor(R.color.color_F3F4F6))
                    oldTvName?.setTextColor(context.resources.getColor(R.color.color_line_title))
                    oldIvSelect?.visibility = View.GONE

                    // Fires after both views are restyled. Example: with items A, B, C and index
                    // 0, tapping C restyles A as unselected and C as selected, then calls
                    // onChange(2).
                    onChange(i)
                }
            })
        }
    }

}
