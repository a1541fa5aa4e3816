/*
 * Shows a searchable, paged list of owners fetched from AgentService and hands the chosen owner's
 * id and name back to the screen that opened it. The caller opens it with start, which uses
 * Constant.REQUEST_CODE_OWNER_LIST as the request code. Every change to the search text calls
 * onLoad with isLoadMore false, and the current search text goes into each request. A successful
 * response goes to onLoadSuccess. A tap on a row returns RESULT_OK with ownerId and ownerName,
 * then finishes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Owner
import cn.solsarex.android.saas.sales_only.service.AgentService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.OwnerSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_owner_select.*

class OwnerSelectActivity : PullToRefreshActivity<OwnerSelectAdapter, Owner>() {

    companion object {

        /**
         * The context must be an Activity, because the cast throws ClassCastException for any
         * other Context, such as an application context.
         */
        fun start(context: Context) {
            val intent = Intent(context, OwnerSelectActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_OWNER_LIST)
        }
    }

    override fun onCreateAdapter(): OwnerSelectAdapter {
        return OwnerSelectAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("货主列表")

        et_search.hint = "请输入货主名称"
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                onLoad(false)
            }
        })
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The page start is computed by listData from isLoadMore, and the same value is written
        // back into the response below.
        val start = listData.getPageStart(isLoadMore)
        AgentService.list(start, Constant.PAGE_NUM, et_search.text.toString(), "0")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Owner>>() {

                    override fun onSucceed(t: ListData<Owner>?) {
                        t?.run {
                            // The requested start replaces whatever start the server returned, so
                            // the list data records the offset this page was asked for.
                            this.start = start
                            onLoadSuccess(this)
                        }
                    }

                    // The activity itself is the page view this observer reports to.
                    override fun showPageView(): IPageView {
                        return this@OwnerSelectActivity
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        // Each row's item is taken to be an Owner; any other item type would throw here.
        val item = adapter.getItem(position) as Owner
        val data = Intent()
        data.putExtra("ownerId", item.owner_id)
        data.putExtra("ownerName", item.name)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun getContentResId(): Int {
        return R.layout.activity_owner_select
    }
}
