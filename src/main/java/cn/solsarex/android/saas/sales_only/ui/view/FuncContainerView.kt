/*
 * Shows a grid of function shortcuts split into swipeable pages of nine, with a dot indicator
 * below. setData slices the list into FuncFragment pages. Each page is a three-column RecyclerView
 * fed by FuncAdapter, and a ViewPager receives the pages through FragmentAdapter. A tap travels
 * from the page adapter to the FuncFragment companion listener and then to this view's
 * onItemClickListener, which receives the tapped item's name. While a page is being dragged, the
 * supplied SwipeRefreshLayout is disabled, so the horizontal swipe does not also start a pull to
 * refresh.
 */
package cn.solsarex.android.saas.sales_only.ui.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import cn.solsarex.android.common.ui.view.decoration.dp.GridSpaceItemDecoration
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Function
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.pageindicator.indicator.FlycoPageIndicaor

/**
 * 首页功能列表控件
 */

class FuncContainerView constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the pages from the latest createFragmentList call; it is cleared and refilled on each
     * setData, and FragmentAdapter reads this same list.
     */
    private val fragmentList: ArrayList<Fragment> = ArrayList()

    init {
        init()
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun init() {
        // Inflates with attachToRoot true, so the pager and indicator become children of this
        // LinearLayout and findViewById in setData can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_func_container, this, true)
    }

    /**
     * 分割列表，生成FuncFragment列表
     */

    private fun createFragmentList(funcList: ArrayList<Function>, itemHeight: Int) {
        fragmentList.clear()
        // Rounds up so a partial last page still counts: 20 items give ceil(20 / 9.0) = 3 pages,
        // covering 0–9, 9–18 and 18–20; an empty list gives 0 pages.
        val pageCount: Int = Math.ceil(funcList.size * 1.0 / PAGE).toInt()
        for (i in 0..pageCount - 1) {
            val start: Int = i * PAGE
            //除最后一页外每页取PAGE个，最后一页取剩余所有元素
            val end: Int = if (i < pageCount - 1) start + PAGE else funcList.size
            val list: ArrayList<Function> = ArrayList()
            // subList is a view onto funcList, so its items are copied into a fresh ArrayList that
            // can go into the fragment's Bundle as a Serializable.
            val subList = funcList.subList(start, end)
            for (func in subList) {
                list.add(func)
            }
            val f: FuncFragment = FuncFragment.newInstance(list, itemHeight);
            // The listener lives in FuncFragment's companion, so every page shares one instance;
            // it is reassigned on each pass and reads this view's onItemClickListener at tap time.
            FuncFragment.onItemClickListener = object : FuncFragment.OnItemClickListener {
                override fun onItemClick(title: String?) {
                    onItemClickListener?.onItemClick(title)
                }
            }
            fragmentList.add(f)
        }
    }

    /**
     * 设置数据
     */

    fun setData(funcList: ArrayList<Function>, swipeRefreshLayout: SwipeRefreshLayout, itemHeight: Int) {
        createFragmentList(funcList, itemHeight)

        // Requires this view's context to be an AppCompatActivity; any other context makes this
        // cast throw.
        val context: AppCompatActivity = (context as AppCompatActivity)
        val pager: ViewPager = findViewById(R.id.view_pager)
        val indicator: FlycoPageIndicaor = findViewById(R.id.indicator)
        pager.adapter = FragmentAdapter(context.supportFragmentManager, fragmentList)
        // Asks the pager to keep all other pages alive, so swiping between them does not recreate
        // fragments.
        pager.offscreenPageLimit = fragmentList.size - 1
        pager.currentItem = 0
        // With one page or none, the indicator is hidden with INVISIBLE, which keeps its space in
        // the layout.
        if (fragmentList.size <= 1) {
            indicator.visibility = View.INVISIBLE
        } else {
            indicator.visibility = View.VISIBLE
        }
        indicator.setViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // State 1 is ViewPager dragging and 2 is settling; refresh is turned back on only
                // when settling begins, and the idle state 0 leaves it unchanged.
                if(state == 1){//拖动
                    swipeRefreshLayout.isEnabled = false
                }else if(state == 2){ //松手
                    swipeRefreshLayout.isEnabled = true
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })

    }

    interface OnItemClickListener {
        fun onItemClick(title: String?)
    }

    /**
     * Receives the name of the tapped function; while it is null, taps are ignored.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * 一页切片列表fragment
     */

    class FuncFragment : Fragment() {
        lateinit var recycler: RecyclerView
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // Builds the page view in code as a full-size RecyclerView with zero side padding and
            // no overscroll effect; activity!! requires the fragment to be attached.
            return RecyclerView(activity!!).apply{
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                clipToPadding = false
                val padding = UiUtils.dp2px(0f)
                setPadding(padding, 0, padding, 0)
                overScrollMode = View.OVER_SCROLL_NEVER
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            recycler = view as RecyclerView
            val list = arguments?.getSerializable("list")
            // Falls back to 120 only when arguments is null; a Bundle without the key yields 0.
            val itemHeight: Int = arguments?.getInt("itemHeight") ?: 120
            val adapter = FuncAdapter(list as ArrayList<Function>?, itemHeight)
            adapter.setOnItemClickListener { adapter, _, position ->
                val item: Function? = adapter.getItem(position) as Function?
                onItemClickListener?.onItemClick(item?.name)
            }
            // Three columns with nine items per page give at most three rows per page.
            recycler.layoutManager = GridLayoutManager(activity, 3)
            recycler.addItemDecoration(gridSpaceItemDecoration)
            recycler.adapter = adapter
        }

        companion object {
            var onItemClickListener: OnItemClickListener? = null
            /**
             * One decoration instance is shared and added to each page's RecyclerView.
             */
            private val gridSpaceItemDecoration = GridSpaceItemDecoration(1f)
            fun newInstance(list: ArrayList<Function>, itemHeight: Int): FuncFragment {
                val f = FuncFragment()
                val bundle = Bundle()
                bundle.putSerializable("list", list)
                bundle.putInt("itemHeight", itemHeight)
                f.arguments = bundle
                return f
            }
        }

        interface OnItemClickListener {
            fun onItemClick(title: String?)
        }
    }

    /**
     * 页面适配器
     */

    private class FragmentAdapter(fm: FragmentManager, private val fragmentList: List<Fragment>) : FragmentStatePagerAdapter(fm) {
        /**
         * Returns the prebuilt fragments rather than creating new ones, so the pager shows exactly
         * the instances in fragmentList.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // 返回POSITION_NONE，刷新数据时重建所有页面
            return POSITION_NONE
        }
    }

    /**
     * 功能项适配器
     */

    class FuncAdapter : BaseQuickAdapter<Function, BaseViewHolder> {

        /**
         * Row height in pixels applied to each item; it stays 0 when the one-argument constructor
         * is used.
         */
        private var itemHeight: Int = 0

        constructor(data: MutableList<Function>?) : super(R.layout.item_list_home_func, data)
        constructor(data: MutableList<Function>?, itemHeight: Int) : super(R.layout.item_list_home_func, data) {
            this.itemHeight = itemHeight
        }

        override fun convert(helper: BaseViewHolder, item: Function) {
            val ivIcon: ImageView = helper.getView(R.id.iv_icon)
            val tvName: TextView = helper.getView(R.id.tv_name)
            val ivApptagNew: ImageView = helper.getView(R.id.iv_app_tag_new)
            val resId: Int? = item.resId
            // A null resId leaves the icon view unchanged.
            resId?.let { ivIcon.setImageResource(it) }
            tvName.text = item.name
            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            // Replaces the layout's row height with itemHeight on every bind.
            helper.itemView.layoutParams.height = this.itemHeight
            if (item.is_new) {
                ivApptagNew.visibility = View.VISIBLE
            } else {
                ivApptagNew.visibility = View.GONE
            }
        }
    }

    companion object {
        private const val PAGE = 9 //一页9个GridItem
    }
}
