/*
 * Shows the shop's accounts in a pull-to-refresh list and returns the one the user taps to the
 * caller through the activity result. Callers open it with one of the start helpers, which put the
 * extras that onLoad later reads. One helper passes a shopId for a request to SalesOrderService.
 * The other passes a ready list under "datas" with the from_lujia flag set, and then no request is
 * made. Tapping a row also saves its id and name in SpUtils as the global account before the
 * screen closes.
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

open class AccountListActivity : PullToRefreshActivity<AccountAdapter, Account>() {

    companion object {
        /**
         * Each start helper casts context to Activity, so it must be called with an Activity or
         * the cast throws. The result comes back under Constant.REQUEST_CODE_ACCOUNT_LIST.
         */
        fun start(context: Context) {
            val intent = Intent(context, AccountListActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }

        fun start(context: Context, shopId: String) {
            val intent = Intent(context, AccountListActivity::class.java)
            intent.putExtra("shopId", shopId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }

        fun startForData(context: Context, datas: ArrayList<Account>) {
            val intent = Intent(context, AccountListActivity::class.java)
            intent.putExtra("from_lujia", true)
            intent.putExtra("datas", datas)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }
    }

    /**
     * Read from the isShowCredit extra in onInit; when true, a fixed entry with id "0" is put at
     * the top of each fetched list.
     */
    private var isShowCredit: Boolean = false

    private var mIsFromLujia: Boolean = false

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("账户列表")
        mIsFromLujia = intent.getBooleanExtra("from_lujia", false)
        isShowCredit = intent.getBooleanExtra("isShowCredit", false)
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    override fun onCreateAdapter(): AccountAdapter {
        return AccountAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        if (mIsFromLujia) {
            // Every refresh or load-more call hands the same passed list to onLoadSuccess again;
            // isShowCredit has no effect on this path.
            val datas = intent.getSerializableExtra("datas") as ArrayList<Account>
            onLoadSuccess(datas)
        } else {
            val shopId = intent.getStringExtra("shopId")

            SalesOrderService.getAccountList(shopId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<Account>>() {

                    override fun onSucceed(t: ArrayList<Account>?) {

                        // A null result skips the insert and is passed on as null.
                        if (isShowCredit && t != null) {
                            t.add(0, Account("0", "赊账"))
                        }

                        updateView(t)
                    }

                    override fun showPageView(): IPageView? {
                        return this@AccountListActivity
                    }

                })
        }


    }

    /**
     * Open so a subclass can change the fetched list before it reaches onLoadSuccess; only the
     * fetch path goes through here.
     */
    open fun updateView(t: ArrayList<Account>?) {

        onLoadSuccess(t)


    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)



        // The adapter was built on list, so position indexes the tapped Account directly.
        SpUtils.put("sp_global_account_id", list[position].accountId)
        SpUtils.put("sp_global_account_name", list[position].name)

        val intent = Intent()
        intent.putExtra("account", list[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
