/*
 * Presents a list of employees for the user to pick, returned under the "employee" extra with
 * Constant.REQUEST_CODE_EMPLOYEE_LIST. It runs in one of two modes chosen by the launching extras:
 * with from_lujia the employee list passed in the intent is shown as is, otherwise pages are
 * fetched from FinanceService for the given shopId. When isShowAll is set, a "全部" row is inserted
 * at the top of the first page and isReduce shifts the next offset back by one to make up for it.
 * Subclasses override updateView to change how a received page is shown.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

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
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.EmployeeAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Flowable

/**
 * Open so that EmployeeListTotalActivity can reuse the loading logic and replace updateView.
 */
open class EmployeeListActivity : PullToRefreshActivity<EmployeeAdapter, Employee>() {

    /**
     * Set while the list ends with a first page that got an extra "全部" row, so the next offset
     * is shifted back by one.
     */
    protected var isReduce = false

    /**
     * Read from the isShowAll extra in onInit; among the launchers here only startForAll sets it.
     */
    private var isShowAll = false

    /**
     * When true, onLoad skips the network and shows the list passed under "datas".
     */
    private var mIsFromLujia = false

    override fun onCreateAdapter(): EmployeeAdapter {
        return EmployeeAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择员工")
        mIsFromLujia = intent.getBooleanExtra("from_lujia", false)
        isShowAll = intent.getBooleanExtra("isShowAll", false)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // In this mode every load, refresh or load-more alike, hands over the same intent list
        // again.
        if (mIsFromLujia) {
            // 直接展示传入的员工列表
            onLoadSuccess(intent.getSerializableExtra("datas") as ArrayList<Employee>)
        } else {
            val pageStart = listData.getPageStart(isLoadMore)
            // Null when launched through start(context), which puts no shopId; it is passed on
            // unchanged.
            val shopId = intent.getStringExtra("shopId")
            // The "全部" row makes the list one longer than the server data, so the computed offset
            // is one too far; e.g. with 20 server rows the list holds 21, and the next request
            // must start at 20, not 21. The flag is cleared once a later page has loaded (its own
            // start already holds the correction), so a retried load-more is corrected too.
            val start = if (pageStart > 0 && isReduce) {
                pageStart - 1
            } else {
                pageStart
            }
            // The corrected start is also written into the response, so the stored offset matches
            // what was requested.
            FinanceService.getEmployeeList(start, Constant.PAGE_NUM, shopId)
                .compose(ResponseTransformer.transform())
                .flatMap { it.start = start;Flowable.just(it) }
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Employee>>() {
                    override fun showPageView(): IPageView {
                        return this@EmployeeListActivity as IPageView
                    }

                    override fun onSucceed(t: ListData<Employee>?) {
                        t?.let {
                            // Cleared on each successful page, so the flag stays set only while
                            // the last loaded page is a first page that got the extra row.
                            isReduce = false
                            if (it.pageStart == 0 && isShowAll) {
                                isReduce = true
                                // The row is a plain Employee built from two strings, so tapping
                                // it returns it through onItemClick like any other entry.
                                it.list.add(0, Employee("", "全部"))
                            }
                            updateView(it)
                        }
                    }
                })
        }
    }

    /**
     * The default hands the page straight to onLoadSuccess and ignores a null page.
     */
    open fun updateView(t: ListData<Employee>?) {
        t?.let { onLoadSuccess(it) }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val employee = list[position]
        val intent = Intent()
        intent.putExtra("employee", employee)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, EmployeeListActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_EMPLOYEE_LIST)
        }

        fun start(context: Context, shopId: String) {
            val intent = Intent(context, EmployeeListActivity::class.java)
            intent.putExtra("shopId", shopId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_EMPLOYEE_LIST)
        }

        fun startForAll(context: Context, shopId: String?, selectId: String? = null) {
            val intent = Intent(context, EmployeeListActivity::class.java)
            intent.putExtra("shopId", shopId)
            intent.putExtra("isShowAll", true)
            intent.putExtra("selectId", selectId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_EMPLOYEE_LIST)
        }

        /**
         * The list is read back in onLoad through getSerializableExtra and cast to
         * ArrayList<Employee>.
         */
        fun startForData(context: Context, datas: ArrayList<Employee>) {
            val intent = Intent(context, EmployeeListActivity::class.java)
            intent.putExtra("from_lujia", true)
            intent.putExtra("datas", datas)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_EMPLOYEE_LIST)
        }
    }
}
