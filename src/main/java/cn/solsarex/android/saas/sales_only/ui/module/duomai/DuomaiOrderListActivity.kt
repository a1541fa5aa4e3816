/*
 * Hosts one order-list fragment per tab title in a ViewPager and keeps them all loaded with the
 * same search keyword. Typing in the search box and any DuomaiOrderChangeEvent both end in
 * reloadAll, which passes the current keyword to each fragment that already has a view.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.event.DuomaiOrderChangeEvent
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_duomai_order_list.*

/**
 * 多麦订单: the shop's orders in four tabs (all, waiting for pickup, picked up, cancelled), one
 * OrderListFragment each, searched by order number or buyer. A DuomaiOrderChangeEvent (an order
 * taken, cancelled or picked up) reloads every tab.
 */
class DuomaiOrderListActivity : ToolbarActivity() {

    private val titles = listOf("全部", "待提货", "已提货", "已取消")
    private val fragments = titles.map { OrderListFragment.newInstance(it) }
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_order_list)
        setToolbarTitle("订单管理")
        EventBus.getDefault().register(this)

        vp_duomai_order.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragments)
        // Keeps all four pages alive once they are created, so reloadAll reaches every tab that
        // has been built.
        vp_duomai_order.offscreenPageLimit = fragments.size - 1
        tab_duomai_order.setViewPager(vp_duomai_order)

        et_duomai_order_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                // The trimmed text is stored before the reload, so the keyword also applies to
                // reloads triggered later by events.
                keyword = s?.toString()?.trim()
                reloadAll()
            }
        })
    }

    private fun reloadAll() {
        fragments.forEach {
            // Fragments without a view yet are skipped; the first two arguments are always null
            // here.
            if (it.view != null) it.reload(null, null, keyword)
        }
    }

    // EventBus calls this on the main thread because of its method name. The register in onCreate
    // is paired with the unregister in onDestroy.
    fun onEventMainThread(change: DuomaiOrderChangeEvent) {
        reloadAll()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
