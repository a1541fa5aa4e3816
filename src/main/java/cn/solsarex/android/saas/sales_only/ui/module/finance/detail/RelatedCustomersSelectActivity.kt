/*
 * Shows the customers linked to one customer and returns the one the user picks. start passes the
 * owning customerId and the currently related id and expects a result under
 * REQUEST_CODE_RELATED_CUSTOMERS. onInit gives the related id to the adapter, and onLoad fetches
 * the list from CustomerService into the ListActivity base. onItemClick sends the chosen
 * customer's id and name back with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.widget.RelatedCustomersLogSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class RelatedCustomersSelectActivity : ListActivity<RelatedCustomersLogSelectAdapter, Customer>() {

    companion object {
        /**
         * Either id may be null; both are forwarded unchanged as extras.
         */
        fun start(context: Context, customerId: String?, relatedCustomerId: String?) {
            val intent = Intent(context, RelatedCustomersSelectActivity::class.java)
            intent.putExtra("customerId", customerId)
            intent.putExtra("relatedCustomerId", relatedCustomerId)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_RELATED_CUSTOMERS!!)
        }
    }

    override fun onCreateAdapter(): RelatedCustomersLogSelectAdapter = RelatedCustomersLogSelectAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择关联的客户")
        // Passes the current selection to the adapter, which receives it as its customerId.
        adapter.customerId = intent.getStringExtra("relatedCustomerId")
    }

    /**
     * isLoadMore is not used, so each call requests the same whole list for customerId.
     */
    override fun onLoad(isLoadMore: Boolean) {
        CustomerService.getCustomLinkCustomList(intent.getStringExtra("customerId"))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<Customer>?>() {
                override fun onSucceed(t: ListData<Customer>?) {
                    // A null response body skips onLoadSuccess, leaving the list as it was.
                    t?.let {
                        onLoadSuccess(it.list)
                    }
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Reads the item from the adapter passed in, so position maps straight to the tapped
        // Customer.
        val customer = adapter.getItem(position) as Customer
        val intent = Intent()
        intent.putExtra("relatedCustomerId", customer.custom_id)
        intent.putExtra("relatedCustomerName", customer.name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getContentResId(): Int = R.layout.activity_related_customers_select
}
