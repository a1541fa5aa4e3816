/*
 * Fetches the account list for a shop and returns it to the calling screen as an activity result.
 * A caller opens it through a start helper with startActivityForResult and
 * Constant.REQUEST_CODE_ACCOUNT_LIST. onLoad requests the accounts, stores them in checkList and
 * shows them in the pull-to-refresh list. The submit button wraps checkList in a ListBean under
 * the "account" extra, sets RESULT_OK and finishes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.ListBean
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.widget.NewAccountAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import java.io.Serializable

class NewAccountListMultipleActivity : PullToRefreshActivity<NewAccountAdapter, Account>() {

    /**
     * Holds the accounts sent back on submit. Each successful load replaces it with the whole
     * fetched list. If the button is pressed before any load succeeds, an empty list goes back.
     */
    private var checkList=ArrayList<Account>()


    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("账户列表")
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent()
                val listBean=(ListBean())
                listBean.products=checkList
                // The caller reads the accounts back from the products field of the ListBean
                // stored under the "account" extra.
                intent.putExtra("account", listBean as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun onCreateAdapter() = NewAccountAdapter(list)

    override fun onLoad(isLoadMore: Boolean) {

        // This is null when the screen was opened through the start helper that takes no shopId.
        val shopId = intent.getStringExtra("shopId")
        SalesOrderService.getAccountList(shopId).compose(ResponseTransformer.transform()).compose(bindUntilDestroy()).subscribe(object : HttpObserver<ArrayList<Account>>() {
            override fun onSucceed(t: ArrayList<Account>) {
                checkList=t
                onLoadSuccess(t)
            }

            override fun showPageView() = pageView

        })
    }

    override fun getContentResId() = R.layout.activity_new_account_list_multiple

    companion object {
        /**
         * The context must be an Activity, because the result comes back through
         * startActivityForResult; any other context fails the cast.
         */
        fun start(context: Context) {
            val intent = Intent(context, NewAccountListMultipleActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }
        fun start(context: Context,shopId:String) {
            val intent = Intent(context, NewAccountListMultipleActivity::class.java)
            intent.putExtra("shopId",shopId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_ACCOUNT_LIST)
        }
    }
}
