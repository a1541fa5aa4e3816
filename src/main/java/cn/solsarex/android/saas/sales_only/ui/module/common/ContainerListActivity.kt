/*
 * Shows a searchable, pull-to-refresh list of containers fetched from StockService and returns the
 * tapped one to the caller as an activity result. The companion start methods launch it for a
 * result under Constant.REQUEST_CODE_CONTAINER, optionally passing a warehouse extra that onInit
 * reads back to scope the query. Each edit of the search box stores the text as keyword and
 * reloads, and onLoad keeps only rows with a non-blank container_no before handing them to
 * onLoadSuccess. There is no paging: isLoadMore is ignored and the same query runs on every load.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ContainerAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class ContainerListActivity : PullToRefreshActivity<ContainerAdapter, Container>() {

    /**
     * Null until the first text change; it is passed as the search term on every request.
     */
    private var keyword: String? = null
    private var warehouse: Warehouse? = null

    override fun onInit(savedInstanceState: Bundle?) {

        // The extra is absent when launched through start(activity), which leaves warehouse null.
        warehouse = intent.getSerializableExtra("warehouse") as Warehouse?

        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                onLoad(false)
            }
        })
    }

    override fun onCreateAdapter(): ContainerAdapter {
        return ContainerAdapter(list)
    }

    public override fun onLoad(isLoadMore: Boolean) {

        // A missing warehouse sends an empty id, and the second and third arguments are always an
        // empty string and "1"; since isLoadMore is not read, a load-more repeats the same
        // request.
        StockService().containerStat(warehouse?.warehouse_id ?: "", "", "1", keyword).compose(
            ResponseTransformer.transform()).compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<Container>?>() {

            override fun onSucceed(t: List<Container>?) {
                // A null result skips onLoadSuccess, so the list shown stays as it was.
                t?.run {
                    // 只保留有批次号的记录
                    val list: MutableList<Container> = mutableListOf()
                    this.forEach {
                        if (StringUtils.isNotBlank(it.container_no)) {
                            list.add(it)
                        }
                    }
                    onLoadSuccess(list)
                }
            }

            override fun showPageView(): IPageView {
                return pageView
            }
        })
    }

    override fun getToolbarTitle(): CharSequence {
        return "代卖批次列表"
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // position indexes the base class's list, the same list the adapter was built on in
        // onCreateAdapter, so it points at the tapped row.
        val container = list[position]
        val intent = Intent()
        intent.putExtra("container", container)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getContentResId(): Int {
        return R.layout.layout_search_pull_to_refresh
    }

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, ContainerListActivity::class.java)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_CONTAINER)
        }

        /**
         * Passing a null warehouse behaves like the one-argument start: onInit reads null and the
         * query uses an empty warehouse id.
         */
        fun start(activity: Activity, warehouse: Warehouse?) {
            val intent = Intent(activity, ContainerListActivity::class.java)
            intent.putExtra("warehouse", warehouse)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_CONTAINER)
        }
    }
}
