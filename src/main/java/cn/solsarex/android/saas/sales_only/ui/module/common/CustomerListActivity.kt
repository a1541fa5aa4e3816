/*
 * Lets the user pick a customer from a paged, searchable list loaded through CustomerService and
 * returns it under the "intent_customer" extra with Constant.REQUEST_CODE_CUSTOMER. Typing in the
 * search box saves the text and reloads from the first page. onLoad asks listData for the offset,
 * fetches Constant.PAGE_NUM rows for the keyword, and writes that offset into the response's start
 * before passing it to onLoadSuccess.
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
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Flowable

class CustomerListActivity : PullToRefreshActivity<CustomerAdapter, Customer>() {

    /**
     * Starts as an empty string, so the first load sends "" rather than null as the keyword.
     */
    private var keyword = ""

    override fun getContentResId(): Int {
        return R.layout.activity_customer_manager_list
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择客户")
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                onLoad(false)
            }
        })
    }

    override fun onCreateAdapter(): CustomerAdapter {
        return CustomerAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The offset comes from listData according to whether this is a load-more; the same value
        // is written back into the response below.
        val pageStart = listData.getPageStart(isLoadMore)
        CustomerService.getList(pageStart, Constant.PAGE_NUM,keyword)
                .compose(ResponseTransformer.transform())
                .flatMap { it.start = pageStart;Flowable.just(it) }
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Customer>>() {
                    override fun showPageView(): IPageView {
                        // The activity itself is cast to IPageView and used as the page view for
                        // this request.
                        return this@CustomerListActivity as IPageView
                    }

                    override fun onSucceed(t: ListData<Customer>?) {
                        // A null response leaves the list untouched.
                        t?.let { onLoadSuccess(it) }
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val intent = Intent()
        // Callers read the chosen customer back under "intent_customer", not under a key named
        // after the entity as the other pickers do.
        intent.putExtra("intent_customer", list[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {

        /**
         * context must be an Activity; any other Context fails the cast before anything is
         * launched.
         */
        fun start(context: Context) {
            val intent = Intent(context, CustomerListActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER)
        }
    }
}
