/*
 * Shows stock-loss records in four tabbed lists that share one StockLossSearch, fed by the search
 * box and by FilterActivity. Typing updates orderNo on the held search and reloads every list. The
 * filter button sends the search to FilterActivity, and the returned copy replaces it, after which
 * every list reloads with it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.StockLossSearch
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ViewPagerAdapter

import kotlinx.android.synthetic.main.activity_stock_loss.*

class StockLossActivity : ToolbarActivity() {
    private val fragmentList = ArrayList<Fragment>()
    // Each title also serves as the list's state key in StockLossListFragment.getState, so the
    // text must match the strings mapped there.
    private val titles: List<String> = listOf("全部", "已报损", "草稿", "撤销")
    private var search = StockLossSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_loss)
        setToolbarTitle("报损历史")

        et_search.hint = "搜索单据编号"
        cb_filter.setOnClickListener { FilterActivity.start(this@StockLossActivity, search) }
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) = with(search) {
                orderNo = et_search.text.toString()
                // All lists receive this same instance, so later edits to orderNo are seen by them
                // even before their next reload.
                for (fragment in fragmentList) (fragment as StockLossListFragment).reLoad(search)
            }
        })

        tab_layout.setTabSpaceEqual(true)
        this.fragmentList.add(StockLossListFragment.newInstance(titles[0]))
        this.fragmentList.add(StockLossListFragment.newInstance(titles[1]))
        this.fragmentList.add(StockLossListFragment.newInstance(titles[2]))
        this.fragmentList.add(StockLossListFragment.newInstance(titles[3]))
        view_pager.adapter = ViewPagerAdapter(supportFragmentManager, titles, fragmentList)
        // Keeps all other pages retained alongside the current one, so none of the four lists is
        // destroyed while switching tabs.
        view_pager.offscreenPageLimit = this.fragmentList.size - 1
        tab_layout.setViewPager(view_pager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // The returned object is a deserialized copy that still carries the orderNo typed
            // before the filter was opened.
            search = data.getSerializableExtra("search") as StockLossSearch
            for (fragment in fragmentList) (fragment as StockLossListFragment).reLoad(search)
        }
    }
}
