/*
 * Lets the user pick a customer category from a paged, searchable list and returns the choice as
 * an activity result. Callers open it through start, which forwards the current selection to the
 * adapter as selectId. Every search edit calls onLoad, which fetches Constant.PAGE_NUM items from
 * CustomerService filtered by the search text. Tapping a row sets RESULT_OK with that category and
 * finishes. A custom toolbar offers back and a link to CustomerCategoryAddActivity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CustomerCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerCategoryAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class CustomerCategoryListActivity : PullToRefreshActivity<CustomerCategoryAdapter, CustomerCategory>() {

    override fun onInit(savedInstanceState: Bundle?) {
        setToolBarView()
        var mEtSearch = findViewById<ClearEditText>(R.id.et_search)
        mEtSearch.setHint("搜索分类名称")
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(string: CharSequence?) {
                // Each text change reloads with isLoadMore false rather than paging on from the
                // previous results.
                onLoad(false)
            }
        })
        // getStringExtra yields null when the caller passed no selectId, so the adapter may
        // receive null.
        adapter.selectId = getIntent().getStringExtra("selectId")
    }

    private fun setToolBarView() {
        // The toolbar is inflated with no parent and only attached once setToolbarContainer is
        // called at the end of this method.
        var mToolbarView = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_common2, null)
        var toolbarTitleText = mToolbarView.findViewById<View>(R.id.toolbar_title) as TextView
        var toolbarSaveText = mToolbarView.findViewById<View>(R.id.toolbar_save) as TextView
        toolbarTitleText.setText("选择客户分类")
        mToolbarView.findViewById<View>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        toolbarSaveText.setVisibility(View.VISIBLE)
        toolbarSaveText.setText("添加分类")
        // Opens the add screen with plain startActivity, so nothing comes back to this list from
        // it.
        toolbarSaveText.setOnClickListener {
            val intent = Intent(activity, CustomerCategoryAddActivity::class.java)
            startActivity(intent)
        }
        setToolbarContainer(mToolbarView)
    }

    override fun getContentResId(): Int {
        return R.layout.activity_customer_category_list
    }

    override fun onCreateAdapter(): CustomerCategoryAdapter {
        return CustomerCategoryAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // start is captured before the request so the same value can be written back onto the
        // returned ListData.
        val start = listData.getPageStart(isLoadMore)
        CustomerService.getCategoryList(start, Constant.PAGE_NUM, findViewById<ClearEditText>(R.id.et_search).getText().toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CustomerCategory>>() {

                    override fun showPageView(): IPageView {
                        return pageView
                    }

                    override fun onSucceed(data: ListData<CustomerCategory>?) {
                        // A null payload is ignored: onLoadSuccess is not called and the list
                        // stays as it was.
                        if (data != null) {
                            data.start = start
                            onLoadSuccess(data.list)
                        }
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // position is used directly as an index into list, so it must match the adapter's row
        // order.
        var customerCategory = list.get(position)
        var intent = Intent()
        // Putting CustomerCategory as an extra requires it to be Parcelable or Serializable; the
        // caller reads it under the key customerCategory.
        intent.putExtra("customerCategory", customerCategory)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Callers must handle the result under Constant.REQUEST_CODE_CUSTOMER_CATEGORY_LIST in
         * their own onActivityResult; selectId is forwarded unchanged and may be null.
         */
        fun start(activity: Activity, selectId: String?) {
            val intent = Intent(activity, CustomerCategoryListActivity::class.java)
            intent.putExtra("selectId", selectId)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_CUSTOMER_CATEGORY_LIST)
        }
    }
}
