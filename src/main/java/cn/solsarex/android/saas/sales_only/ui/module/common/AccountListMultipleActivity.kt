/*
 * Works like the single-account picker but always appends Constant.multipleAccount after the
 * fetched accounts, so the list offers one extra choice at its end. The tapped entry, including
 * that extra one, is returned to the caller as the activity result under
 * Constant.REQUEST_CODE_ACCOUNT_LIST. Any entry whose accountId is not "-1" is also saved in
 * SpUtils as the global account.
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
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.widget.AccountAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class AccountListMultipleActivity : PullToRefreshActivity<AccountAdapter, Account>() {

    companion object {
        /**
         * context must be an Activity, or the cast throws.
         */
        fun start(context: Context) {
            val intent = Intent(context, AccountListMultipleActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }

        /**
         * shopId may be null here; onLoad reads it back with getStringExtra and passes it to
         * SalesOrderService.getAccountList.
         */
        fun start(context: Context, shopId: String?) {
            val intent = Intent(context, AccountListMultipleActivity::class.java)
            intent.putExtra("shopId", shopId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("账户列表")
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onCreateAdapter(): AccountAdapter {
        return AccountAdapter(list)
    }

    /**
     * Each call, refresh or load-more, fetches the full account list for the shop named by the
     * shopId extra.
     */
    override fun onLoad(isLoadMore: Boolean) {
        val shopId = intent.getStringExtra("shopId")

        SalesOrderService.getAccountList(shopId)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ArrayList<Account>>() {
                override fun onSucceed(t: ArrayList<Account>?) {
                    // add appends, so the extra entry sits after the fetched accounts; a null
                    // result throws here.
                    t!!.add(Constant.multipleAccount)

                    onLoadSuccess(t)
                }

                override fun showPageView(): IPageView {
                    return pageView
                }

            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        // Entries with accountId "-1" are still returned to the caller but leave the stored global
        // account unchanged.
        if (list[position].accountId != "-1") {
            SpUtils.put("sp_global_account_id", list[position].accountId)
            SpUtils.put("sp_global_account_name", list[position].name)
        }

        val intent = Intent()
        intent.putExtra("account", list[position])
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

}
