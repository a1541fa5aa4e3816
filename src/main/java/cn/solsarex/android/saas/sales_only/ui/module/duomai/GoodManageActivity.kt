/*
 * Shows a paged list of goods filtered by a status tab, a search object and a category list, and
 * opens the edit, search-filter, batch, category and hot-good screens. A tab change to a new
 * status, an OK result from the filter or edit screen, a successful sync and a HotSetEvent each
 * set mPage to 1 and call loadData. loadData replaces the list when mPage is 1 and appends to it
 * on later pages. The search filter goes to and from GoodSearchFilterActivity through the shared
 * field SaasSalesApp.mGoodSearch, not through the intent. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodList
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodSearch
import cn.solsarex.android.saas.sales_only.event.HotSetEvent
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.GoodAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_good_manage.*

class GoodManageActivity : ToolbarActivity() {
    private val SEARCH_FILTER_REQUEST_CODE = 101
    private val EDIT_REQUEST_CODE = 102

    // The adapter holds this same list, so loadData changes it in place and then calls
    // notifyDataSetChanged.
    private var mDatas = ArrayList<GoodItem>()
    private var mAdapter = GoodAdapter(mDatas)
    private var mSearch = GoodSearch()
    // Set to "" by the first tab, "0" by the second and "1" by any other tab. It is sent as the
    // status filter and also decides isCategorySearch in loadData.
    private var mStatus = ""
    // Pages start at 1. The request offset is (mPage - 1) * mLimit, so page 3 starts at item 20.
    private var mPage = 1
    private var mLimit = 10

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_duomai_good, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_more -> {
                showMenuDialog()
            }
            R.id.search -> {
                val intent = Intent(this, GoodSearchFilterActivity::class.java)
                // The current filter is handed over through the app-wide field. onActivityResult
                // reads the same field back.
                SaasSalesApp.mGoodSearch = mSearch
                startActivityForResult(intent, SEARCH_FILTER_REQUEST_CODE)
            }
        }

        // The superclass result is returned even for the two items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun showMenuDialog() {
        val menuView = layoutInflater.inflate(R.layout.dialog_duomai_main_menu, null)
        // The popup is 140dp wide, converted to pixels, and its height wraps its content.
        val popup = PopupWindow(menuView, DensityUtil.dip2px(this, 140f), ViewGroup.LayoutParams.WRAP_CONTENT)

        val saleView = menuView.findViewById<View>(R.id.view_sale)
        val mainView = menuView.findViewById<View>(R.id.view_main)
        saleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popup.dismiss()
                val intent = Intent(this@GoodManageActivity, MainActivity::class.java)
                intent.putExtra("open_sale", true)
                startActivity(intent)
            }
        })
        mainView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popup.dismiss()
                val intent = Intent(this@GoodManageActivity, MainActivity::class.java)
                startActivity(intent)
            }
        })

        // With both flags set, a touch outside the popup dismisses it.
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.showAsDropDown(toolbar, -DensityUtil.dip2px(this, 10f), -DensityUtil.dip2px(this, 20f), 5)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK. Cancelled or other results leave the list as it is.
        if (resultCode != -1) return

        // The filter is read from SaasSalesApp, but a result without data is still ignored.
        if (requestCode == SEARCH_FILTER_REQUEST_CODE && data != null) {
            mSearch = SaasSalesApp.mGoodSearch
            mPage = 1
            loadData()
        } else if (requestCode == EDIT_REQUEST_CODE) {
            mPage = 1
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_good_manage)
        setToolbarTitle("上架商品")
        EventBus.getDefault().register(this)

        val view = LayoutInflater.from(this).inflate(R.layout.layout_list_empty2, null, false)
        // This view is shown whenever mDatas is empty.
        mAdapter.setEmptyView(view)

        mRv.layoutManager = LinearLayoutManager(this)
        mRv.adapter = mAdapter

        // Registering view_edit here is what lets the child-click listener in initEvent receive
        // its clicks.
        mAdapter.addChildClickViewIds(R.id.view_edit)

        mTabLayout.addTab(mTabLayout.newTab())
        mTabLayout.getTabAt(0)?.text = "全部"
        mTabLayout.addTab(mTabLayout.newTab())
        mTabLayout.getTabAt(1)?.text = "已上架"
        mTabLayout.addTab(mTabLayout.newTab())
        mTabLayout.getTabAt(2)?.text = "已下架"
        // The listener is attached after the tabs are added, so selecting the first tab during
        // setup triggers no load. The first load happens at the end of onCreate instead.
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position
                val s = when (position) {
                    0 -> ""
                    1 -> "0"
                    else -> "1"
                }
                // Reselecting a tab that maps to the current status does not reload. A null
                // position falls to the else branch and maps to "1".
                if (mStatus != s) {
                    mStatus = s
                    mPage = 1
                    loadData()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // The first request uses status "", page 1 and an empty GoodSearch.
        loadData()
        initEvent()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // EventBus finds this handler by its name and calls it on the main thread when a HotSetEvent
    // is posted.
    fun onEventMainThread(change: HotSetEvent) {
        mPage = 1
        loadData()
    }

    private fun initEvent() {
        mViewRefresh.setOnClickListener {
            updateProduct()
        }
        mViewHotGood.setOnClickListener {
            val intent = Intent(this, HotGoodSettingActivity::class.java)
            startActivity(intent)
        }
        mAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is advanced before the request, so loadData computes the next offset.
                // With mLimit 10, page 2 starts at item 10.
                mPage += 1
                loadData()
            }
        })
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.view_edit) {
                    val intent = Intent(this@GoodManageActivity, GoodEditActivity::class.java)
                    // position indexes mDatas directly, because the adapter shows that same list.
                    intent.putExtra("product_id", mDatas[position].product_id)
                    intent.putExtra("dm_product_id", mDatas[position].dm_product_id)
                    // Editing passes both ids and type 1. The add button below opens the same
                    // screen with no extras.
                    intent.putExtra("type", 1)
                    startActivityForResult(intent, EDIT_REQUEST_CODE)
                }
            }
        })
        mImgAdd.setOnClickListener {
            val intent = Intent(this, GoodEditActivity::class.java)
            startActivityForResult(intent, EDIT_REQUEST_CODE)
        }
        mTvMultiManager.setOnClickListener {
            val intent = Intent(this, GoodBatchActivity::class.java)
            startActivity(intent)
        }
        mTvCateManager.setOnClickListener {
            val intent = Intent(this, CategoryListActivity::class.java)
            startActivity(intent)
        }
    }

    private fun updateProduct() {
        // bindUntilDestroy ties the request to this activity's lifetime. On success the list
        // reloads from page 1 so it shows the synced data.
        DuomaiService.updateProduct()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("同步成功")
                    mPage = 1
                    loadData()
                }
            })
    }

    private fun loadData() {
        // Category ids, each followed by a comma
        val categoryString = mSearch.categoryList?.let {
            // For categories 3 and 7 this builds "3,7,". A null list gives "".
            var result = ""
            it.forEach {
                result += "${it.category_id},"
            }
            result
        }?:""
        // The value is 0 only on the first tab and 1 on the other two.
        val isCategorySearch = if (mStatus == "") 0 else 1
        DuomaiService.getGoodList(mStatus, (mPage - 1) * mLimit, mLimit, 0, mSearch.searchName, categoryString, isCategorySearch)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<GoodList>() {
                override fun onSucceed(t: GoodList?) {
                    t?.let {
                        // The counters are refreshed from total on every response that includes
                        // it, on any page.
                        t.total?.let {
                            mTvTotalGoodCount.text = "共${it.all_product_count}个商品"
                            mTvUpGoodCount.text = "${it.total_on_product_count}个"
                            mTvDownGoodCount.text = "${it.total_off_product_count}个"
                            mTvHotGoodCount.text = "(${it.market_attr_count})"
                        }

                        // Page 1 replaces the list. Later pages are appended after the existing
                        // items.
                        if (mPage == 1) {
                            mDatas.clear()
                        }
                        mDatas.addAll(it.list)
                        mAdapter.notifyDataSetChanged()

                        // An empty first page returns before the load-more state is touched, which
                        // leaves only the empty view.
                        if (mPage == 1 && it.list.isEmpty()) return

                        // A short page is taken as the last one: 7 items with mLimit 10 ends
                        // loading. A full page of exactly 10 allows one more request, which ends
                        // loading if it comes back empty.
                        if (it.list.size < mLimit) {
                            mAdapter.loadMoreModule?.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreModule?.loadMoreComplete()
                        }
                    }
                }
            })
    }
}
