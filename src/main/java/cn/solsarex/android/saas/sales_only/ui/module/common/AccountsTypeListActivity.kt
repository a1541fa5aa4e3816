/*
 * Lists account entry types in pages from FinanceService and returns the tapped one to the caller
 * under the "accountsType" extra. onLoad requests the page for the current offset, optionally
 * filtered by the "type" extra, and hands the result to updateView. Subclasses override updateView
 * to reshape the result before onLoadSuccess. The caller may preset a title and a selected id, and
 * the id is given to the adapter on every load.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AccountsType
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.AccountsTypeAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Flowable

open class AccountsTypeListActivity : PullToRefreshActivity<AccountsTypeAdapter, AccountsType>() {

    companion object {
        /**
         * Without a title extra, onInit falls back to the default toolbar title.
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, AccountsTypeListActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST)
        }

        fun start(activity: Activity, type: Int, title: String, selectId: String?) {
            val intent = Intent(activity, AccountsTypeListActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            intent.putExtra("selectId", selectId)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNTS_TYPE_LIST)
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        if (intent.hasExtra("title")) {
            setToolbarTitle(intent.getStringExtra("title"))
        } else {
            setToolbarTitle("选择账目类型")
        }

    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onCreateAdapter(): AccountsTypeAdapter {
        return AccountsTypeAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // listData gives the offset: a fresh start on refresh, the next page on load-more.
        val start = listData.getPageStart(isLoadMore)
        // A missing extra and an explicit -1 both become null, so a launch without a type sends no
        // type.
        val type = intent.getIntExtra("type", -1).takeIf { it != -1 }
        // After the shared response transform, the result gets start set to the offset it was
        // requested for, so updateView can tell which page arrived; AccountsTypeListTotalActivity
        // relies on this to find the first page.
        FinanceService.getAccountsTypeList(start, Constant.PAGE_NUM, type)
            .compose(ResponseTransformer.transform())
            .flatMap { data ->
                data.start = start
                Flowable.just(data)
            }
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<AccountsType>>() {
                override fun onSucceed(t: ListData<AccountsType>?) {
                    updateView(t)
                }

                override fun showPageView(): IPageView? {
                    return this@AccountsTypeListActivity
                }
            })
    }

    open fun updateView(t: ListData<AccountsType>?) {
        // Set before onLoadSuccess so the adapter has the caller's selected id when the new rows
        // appear; it is null when no selectId was passed.
        adapter.selectId = intent.getStringExtra("selectId")
        onLoadSuccess(t)
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val entity = list[position]


        val intent = Intent()
        intent.putExtra("accountsType", entity)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
