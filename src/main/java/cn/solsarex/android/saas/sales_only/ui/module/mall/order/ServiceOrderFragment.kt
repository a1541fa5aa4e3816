/*
 * Shows a paged list of service (return) orders fetched by getStoreReturnOrderList, filtered by an
 * order status and an OrderFilterParam. newInstance packs both into the arguments, and onInit
 * unpacks them. onLoad then requests one page at a time and hands the result to the ListFragment
 * base through onLoadSuccess. Tapping an order opens ServiceOrderDetailActivity for a result. When
 * that detail returns OK, this fragment either reloads itself or puts the returned order number
 * into the MallOrderFragment search box held by the same fragment manager.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales.ui.widget.lujia.ServiceOrderAdapter
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderFilterParam
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderData
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Flowable

class ServiceOrderFragment : ListFragment<ServiceOrderAdapter, ServiceOrderData>() {

    companion object {

        fun newInstance(orderStatus: String?, search: OrderFilterParam): ServiceOrderFragment {
            val fragment = ServiceOrderFragment()
            val bundle = Bundle()
            bundle.putSerializable("orderStatus", orderStatus)
            bundle.putSerializable("search", search)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var orderStatus: String? = null
    /**
     * Replaced by the "search" argument in onInit and by reLoad.
     */
    private var searchEntity: OrderFilterParam = OrderFilterParam()

    override fun onCreateAdapter(): ServiceOrderAdapter {
        return ServiceOrderAdapter(list)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        orderStatus = arguments?.getString("orderStatus")
        searchEntity = arguments?.get("search") as OrderFilterParam
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The base list data turns isLoadMore into the offset: the first page when false, the next
        // one when true.
        val pageStart = listData.getPageStart(isLoadMore)
        LujiaService.getStoreReturnOrderList(pageStart, Constant.PAGE_NUM, orderStatus, searchEntity)
            .compose(ResponseTransformer.transform())
            .flatMap {
                // Stamps the requested offset on the returned ListData before onLoadSuccess
                // receives it.
                it.start = pageStart
                return@flatMap Flowable.just(it)
            }
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<ServiceOrderData>>() {
                override fun onSucceed(data: ListData<ServiceOrderData>?) {
                    // A null body is ignored and the current list stays as it is.
                    data?.also { onLoadSuccess(it) }
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as ServiceOrderData?
        val intent = Intent(context, ServiceOrderDetailActivity::class.java)
        intent.putExtra("returnId", item?.return_id)
        startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_DETAIL)
    }

    /**
     * Swaps the filter and reloads from the first page, since isLoadMore is false.
     */
    fun reLoad(searchEntity: OrderFilterParam) {
        this.searchEntity = searchEntity
        onLoad(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_LUJIA_ORDER_DETAIL && resultCode == Activity.RESULT_OK) {
            // With no order number returned, only this list is reloaded from the first page.
            if (data?.getStringExtra("order_no").isNullOrEmpty()) {
                onLoad(false)
            } else {
                (getFragmentManager()?.let { it.fragments })?.forEach {
                    if (it is MallOrderFragment) {
                        it.requireView()
                            .findViewById<ClearEditText>(R.id.et_search)
                            .setText(data?.getStringExtra("order_no"))
                    }
                }
            }
        }
    }

    /**
     * Returning to this fragment does not trigger a load by itself; reloads come from onLoad,
     * reLoad or the detail result.
     */
    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }

}
