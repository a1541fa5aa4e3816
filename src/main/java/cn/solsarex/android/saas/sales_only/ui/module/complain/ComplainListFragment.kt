/*
 * Shows one tab of complaints, fetched page by page from ComplainService using the tab's state,
 * the search filter and the typed word. newInstance packs the state and search into the arguments,
 * and onCreate unpacks them. onLoad requests a page and hands the result to the pull-to-refresh
 * base. reLoad lets the host activity swap the filter and word.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.PullToRefreshFragment
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ComplainItem
import cn.solsarex.android.saas.sales_only.entity.ComplainSearch
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.ComplainService
import cn.solsarex.android.saas.sales_only.ui.widget.ComplainAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class ComplainListFragment: PullToRefreshFragment<ComplainAdapter, ComplainItem>() {

    companion object {
        /**
         * Create the fragment through this method; onCreate casts the search argument without a
         * null check, so missing arguments throw.
         */
        fun newInstance(state: String?, search: ComplainSearch): ComplainListFragment {
            val fragment = ComplainListFragment()
            val bundle = Bundle()
            bundle.putSerializable("search", search)
            bundle.putString("state", state)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var state: String? = null
    var word: String? = null
    private var search = ComplainSearch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        search = arguments?.getSerializable("search") as ComplainSearch
        state = arguments?.getString("state")
    }

    override fun onCreateAdapter(): ComplainAdapter {
        return ComplainAdapter(list)
    }

    override fun onInit(view: View?, savedInstanceState: Bundle?) {
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The start index comes from the base list data and is stamped back onto the result before
        // onLoadSuccess.
        val start = listData.getPageStart(isLoadMore)
        ComplainService.getComplainList(start, Constant.PAGE_NUM, state, search, word)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<ComplainItem>>() {
                    override fun onSucceed(t: ListData<ComplainItem>?) {
                        // A null result never reaches onLoadSuccess, so the list stays as it was.
                        if (t != null) {
                            t.start = start
                            onLoadSuccess(t)
                        }
                    }
                })
    }

    /**
     * With isManualRefresh false, the new values are only stored and are used by the next onLoad.
     */
    fun reLoad(search: ComplainSearch, word: String?, isManualRefresh: Boolean) {
        this.search = search
        this.word = word
        if (isManualRefresh) {
            onLoad(false)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Opens the detail screen for the tapped row's complain_id. This needs the fragment
        // attached to an activity, since activity is forced non-null.
        ComplainDetailActivity.start(activity!!, list[position].complain_id)
    }

    override fun getContentResId(): Int = R.layout.layout_pull_to_refresh

}
