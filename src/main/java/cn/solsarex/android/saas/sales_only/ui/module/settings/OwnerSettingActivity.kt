/*
 * Shows owners in a two-column pull-to-refresh grid and switches their state on the server. onLoad
 * fetches pages from getOwnerCommonList and passes each result to onLoadSuccess. Every change goes
 * through setOwner, which sends the inverted state for a list of owner ids and then reloads from
 * the first page. Tapping a single item changes that one owner. The hide-all and show-all buttons
 * send every owner currently held by the adapter.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingEntity
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingListEntity
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingSetParams
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.ui.view.SpaceGridItemDecoration
import cn.solsarex.android.saas.sales_only.ui.widget.OwnerSettingAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

/**
 * 货主设置
 */
class OwnerSettingActivity : PullToRefreshActivity<OwnerSettingAdapter, OwnerSettingEntity>(), View.OnClickListener {

    override fun onCreateContentResId() = R.layout.activity_owner_setting

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        // The grid has 2 columns, and the item decoration added in onInit spaces the cells 10dp
        // apart.
        return GridLayoutManager(this@OwnerSettingActivity, 2)
    }

    override fun onCreateAdapter() = OwnerSettingAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("货主设置")
        recyclerView.addItemDecoration(SpaceGridItemDecoration(UiUtils.dp2px(this, 10f), true))

        adapter.addHeaderView(getHeadView())

        // The tapped owner's current state is passed to setOwner, which sends its opposite, so
        // each tap toggles that one owner.
        adapter.setOnItemClickListener { _, _, position ->
            val entity = adapter.getItem(position) as OwnerSettingEntity
            val ids = arrayListOf<String>()
            ids.add(entity.owner_id.toString())
            setOwner(entity.state, ids)
        }

        findViewById<LinearLayout>(R.id.ll_all_hide).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_all_show).setOnClickListener(this)
    }

    private fun getHeadView(): View {
        return LayoutInflater.from(activity).inflate(R.layout.layout_owner_setting_hv, null, false)
    }

    override fun onLoad(isLoadMore: Boolean) {
        val start = listData.getPageStart(isLoadMore)
        OrderNewService().getOwnerCommonList(start, Constant.PAGE_NUM, null, null, 1)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<OwnerSettingListEntity>() {
                    override fun showPageView() = pageView

                    override fun onSucceed(t: OwnerSettingListEntity?) {
                        // The requested start is stored on the response before onLoadSuccess,
                        // tying the result to that page.
                        t!!.start = start
                        onLoadSuccess(t)
                    }
                })
    }

    private fun setOwner(state: Int, ids: ArrayList<String>) {
        val ownerSettingSetParams = OwnerSettingSetParams()
        // The state is inverted: 0 sends "1", and any other value sends "0". For example, hide-all
        // passes 1, so it sends "0", while show-all passes 0, so it sends "1".
        ownerSettingSetParams.state = if (state == 0) "1" else "0"
        ownerSettingSetParams.return_limit = Constant.PAGE_NUM
        ownerSettingSetParams.return_start = 0
        // onSucceed ignores the response body and refreshes the list with onLoad(false) instead.
        ownerSettingSetParams.return_list = 0
        ownerSettingSetParams.owner_ids = ids

        OrderNewService().setOwner(ownerSettingSetParams)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showPageView() = pageView

                    override fun onSucceed(t: Any?) {
                        onLoad(false)
                    }
                })
    }

    override fun onClick(v: View) {
        // If no rows are loaded, the bulk buttons only show a toast and send no request.
        if (adapter.data.isEmpty()) {
            ToastUtils.showShort("数据为空")
            return
        }
        when (v.id) {
            R.id.ll_all_hide -> {
                // The ids come only from rows already loaded into the adapter, so owners on pages
                // not yet fetched are not included.
                val ids2 = arrayListOf<String>()
                for (s in adapter.data) {
                    ids2.add((s as OwnerSettingEntity).owner_id.toString())
                }
                setOwner(1, ids2)
            }
            R.id.ll_all_show -> {
                val ids1 = arrayListOf<String>()
                for (s in adapter.data) {
                    ids1.add((s as OwnerSettingEntity).owner_id.toString())
                }
                setOwner(0, ids1)
            }
        }
    }

}
