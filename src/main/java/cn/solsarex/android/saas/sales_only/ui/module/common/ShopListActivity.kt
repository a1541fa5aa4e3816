/*
 * Lists stores page by page with pull-to-refresh and returns the tapped store to the caller.
 * onLoad fetches a page from FinanceService, stamps the requested start onto the ListData and
 * passes it through updateView to onLoadSuccess. start opens the screen with
 * startActivityForResult and REQUEST_CODE_SHOP_LIST, and a tap sends the store back as the "shop"
 * extra.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.service.FinanceService
import cn.solsarex.android.saas.sales_only.ui.widget.ShopAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Flowable

import java.io.Serializable

/**
 * 选择门店
 */
open class ShopListActivity: PullToRefreshActivity<ShopAdapter, Shop>() {

    override fun onCreateAdapter() = ShopAdapter(list)

    override fun onLoad(isLoadMore: Boolean) {
        // Captured here so the flatMap below can attach this start to the page it fetched.
        val start = listData.getPageStart(isLoadMore)
        // Only stores in state "1" are listed (filter_shop "0").
        FinanceService.getStoreList(start, Constant.PAGE_NUM, state = "1", filter_shop = "0")
                .compose(ResponseTransformer.transform())
                .flatMap { data ->
                    data.start = start
                    // Re-emits the same ListData, now carrying the start it was requested with.
                    Flowable.just(data)
                }
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Shop>>() {
                    override fun showPageView() = pageView
                    override fun onSucceed(data: ListData<Shop>?) {
                        updateView(data)
                    }
                })
    }

    /**
     * Open so subclasses can change how a loaded page is shown; by default the page goes straight
     * to onLoadSuccess.
     */
    open fun updateView(data: ListData<Shop>?) {
        onLoadSuccess(data!!)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择门店")
    }

    override fun getContentResId() = R.layout.layout_pull_to_refresh

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        // list is the same collection given to ShopAdapter, so the position maps directly to the
        // tapped store.
        val shop = list[position]
        val intent = Intent()
        intent.putExtra("shop", shop as Serializable)
        // The caller receives RESULT_OK and the Serializable store under "shop".
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * The context must be an Activity, since the screen is started for a result.
         */
        fun start(context: Context) {
            val intent = Intent(context, ShopListActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_SHOP_LIST)
        }
    }
}
