/*
 * Hosts four car service order list pages in a ViewPager with a tab strip. All four share one
 * search entity and the text in the search box. Typing in the box, a filter entity handed to
 * `setRefresh`, or a successful payment event each reload all four pages with the current entity
 * and text. The fragment registers with EventBus in `onInit` and unregisters in `onDestroy`, so
 * pay events are received only between those calls.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListSearchEntity
import cn.solsarex.android.saas.sales_only.entity.CarServicePayEvent
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter
import com.flyco.tablayout.SlidingTabLayout
import de.greenrobot.event.EventBus

class CarServiceOrderFragment : ProgressFragment() {

    /**
     * The order matches `titles`, and each index gives the page's tab label.
     */
    private val fragmentList = ArrayList<CarServiceOrderListFragment>()

    private val titles = listOf("全部", "进行中", "已完成", "已取消")

    /**
     * The same instance is passed to all four pages when they are created. It is also given to the
     * filter screen when that screen is opened.
     */
    private var search = CarServiceOrderListSearchEntity()


    override fun onCreateContentResId(): Int {
        return R.layout.fragment_car_service_order
    }

    override fun onLoad() {

    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // This must be paired with the unregister call in `onDestroy`, or the bus keeps a
        // reference to this fragment.
        EventBus.getDefault().register(this)

        requireView().findViewById<TextView>(R.id.tv_filter).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            CarServiceOrderFilterActivity.start(activity, search)
        }

        requireView().findViewById<ClearEditText>(R.id.et_search).hint = "搜索车型/地址/联系人"
        requireView().findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Runs after every change to the text, including clearing it, so each
                    // keystroke reloads all four pages.
                    setRefresh()
                }

            })

        fragmentList.add(CarServiceOrderListFragment.newInstance(titles[0], search))
        fragmentList.add(CarServiceOrderListFragment.newInstance(titles[1], search))
        fragmentList.add(CarServiceOrderListFragment.newInstance(titles[2], search))
        fragmentList.add(CarServiceOrderListFragment.newInstance(titles[3], search))
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = ViewPagerAdapter(childFragmentManager, titles, fragmentList)
        // With four pages the limit is 3, so every page stays attached while the user swipes
        // between tabs.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = fragmentList.size - 1

        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(requireView().findViewById(R.id.view_pager))
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setTabSpaceEqual(true)
        requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 0


    }

    /**
     * Uses `requireView`, so it must run only while the fragment has a view.
     */
    fun setRefresh() {
        for (i in fragmentList.indices) {
            fragmentList[i].reload(search, requireView().findViewById<ClearEditText>(R.id.et_search).text.toString())
        }
    }

    /**
     * Stores the new entity first, so later text changes and pay events reload with it too.
     */
    fun setRefresh(searchEntity: CarServiceOrderListSearchEntity) {
        search = searchEntity
        for (i in fragmentList.indices) {
            fragmentList[i].reload(search, requireView().findViewById<ClearEditText>(R.id.et_search).text.toString())
        }
    }

    /**
     * With this EventBus, a method named onEventMainThread is delivered on the main thread. The
     * pages reload only when pay_success is true.
     */
    fun onEventMainThread(event: CarServicePayEvent) {
        if (event.pay_success) {
            setRefresh()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
