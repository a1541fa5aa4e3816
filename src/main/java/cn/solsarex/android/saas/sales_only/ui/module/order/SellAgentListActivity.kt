/*
 * Shows a pull-to-refresh list of sell-agent batches and returns the one the user taps to the
 * screen that opened it. The three filter strings come in through the launch intent and are sent
 * unchanged with every page request, together with the current text of the search box. Each change
 * to the search text reloads the list from the first page. Tapping a row hands back its
 * agent_sell_id and container_no with RESULT_OK and closes the screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.SellAgentAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class SellAgentListActivity : PullToRefreshActivity<SellAgentAdapter, Container>() {

    companion object {
        /**
         * Any of the three filters may be null, and a null one is passed along as a null extra.
         * The caller gets the picked row back through its result callback under
         * Constant.REQUEST_CODE_FOR_SELL_AGENT.
         */
        fun start(activity: Activity, ownIds: String?, agentSellIds: String?, isFifo: String?) {
            val intent = Intent(activity, SellAgentListActivity::class.java)
            intent.putExtra("ownIds", ownIds)
            intent.putExtra("agentSellIds", agentSellIds)
            intent.putExtra("isFifo", isFifo)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_SELL_AGENT)
        }
    }

    /**
     * Set once in onInit from the launch extras. They stay null when an extra is absent.
     */
    var ownIds: String? = null
    var agentSellIds: String? = null
    var isFifo: String? = null

    override fun onCreateAdapter() = SellAgentAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("代卖批次列表")
        val et_search = findViewById<ClearEditText>(R.id.et_search)
        et_search.hint = "请输入批次号"

        ownIds = intent.getStringExtra("ownIds")
        agentSellIds = intent.getStringExtra("agentSellIds")
        isFifo = intent.getStringExtra("isFifo")

        // Every edit calls onLoad(false), so typing always fetches the first page again rather
        // than appending to the pages already shown.
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                onLoad(false)
            }

        })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // listData works out the offset: the first page when isLoadMore is false, otherwise a
        // later one.
        val start = listData.getPageStart(isLoadMore)
        // The search keyword is read from the box at the moment of the request, so a later edit
        // starts a new request with the new text.
        StockService().getSellAgentList(start, Constant.PAGE_NUM, ownIds, agentSellIds, isFifo, findViewById<ClearEditText>(R.id.et_search).text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Container>?>() {
                    override fun onSucceed(t: ListData<Container>?) {
                        if (t != null) {
                            // The offset used for this request is written onto the response before
                            // it goes to onLoadSuccess. A null response is dropped and the list is
                            // left as it was.
                            t.start = start
                            onLoadSuccess(t)
                        }
                    }

                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent()
        // Index the row by position in the same list the adapter was built from.
        intent.putExtra("agent_sell_id", list[position].agent_sell_id)
        intent.putExtra("container_no", list[position].container_no)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getContentResId() = R.layout.layout_search_pull_to_refresh
}
