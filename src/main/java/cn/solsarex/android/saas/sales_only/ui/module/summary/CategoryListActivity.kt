/*
 * Lets the user pick a product category and returns it to the caller as an activity result. Each
 * change to the search box reloads the whole category list from the service, filtered by the typed
 * text. A synthetic entry is put in front of the results. A tap on any row returns that row and
 * closes the screen. Callers open it through start, so the result arrives under
 * REQUEST_CODE_CATEGORY_LIST.
 */
package cn.solsarex.android.saas.sales_only.ui.module.summary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductCategory
import cn.solsarex.android.saas.sales_only.service.SellSummaryService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ProductCategoryAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 销售汇总  =>  选择分类名称
 */
class CategoryListActivity : ListActivity<ProductCategoryAdapter, ProductCategory>() {

    companion object {
        fun start(activity: Activity) {
            // It is started for a result, so the caller's onActivityResult receives the chosen
            // category with REQUEST_CODE_CATEGORY_LIST.
            activity.startActivityForResult(Intent(activity, CategoryListActivity::class.java), Constant.REQUEST_CODE_CATEGORY_LIST)
        }
    }


    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<ClearEditText>(R.id.et_search).hint = "请输入商品分类"

        // Each text change sends a new request using the box's current text.
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                onLoad(false)
            }
        })
    }

    override fun getContentResId(): Int {
        return R.layout.activity_product_category_list
    }

    override fun onCreateAdapter(): ProductCategoryAdapter {
        return ProductCategoryAdapter(list)
    }

    override fun getToolbarTitle(): CharSequence {
        return "选择商品分类"
    }

    /**
     * isLoadMore is not used: every call fetches the full list for the current search text, so
     * there is no paging here.
     */
    override fun onLoad(isLoadMore: Boolean) {

        SellSummaryService.getCategoryListNew(findViewById<ClearEditText>(R.id.et_search).text.toString())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object :HttpObserver<ListData<ProductCategory>>(){
                    override fun onSucceed(t: ListData<ProductCategory>?) {
                        t?.list?.let {
                            // This entry is inserted at index 0 after every successful load, so
                            // each server row sits one position later in list than in the
                            // response.
                            it.add(0, ProductCategory("","全部"))
                            onLoadSuccess(it)
                        }
                    }

                    override fun showPageView(): IPageView {
                        return pageView
                    }

                })

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val intent = Intent()
        // Because the synthetic entry is part of list itself, position 0 returns the prepended 全部
        // entry and later positions map directly to server rows.
        intent.putExtra("productCategory",list[position])
        setResult(Activity.RESULT_OK,intent)
        finish()
    }


}
