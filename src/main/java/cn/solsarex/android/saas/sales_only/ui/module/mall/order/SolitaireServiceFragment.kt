/*
 * Lists one status tab of the solitaire after-sale orders page by page and opens a return's detail
 * when a row is tapped. newInstance puts the status and the filter into the arguments, onInit
 * reads them back, and onLoad requests a page with both. Two things restart the list from the
 * first page: reLoad, which swaps in a new filter from outside, and a RESULT_OK from the detail
 * screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.ListFragment
import cn.solsarex.android.saas.sales.ui.widget.lujia.ServiceOrderAdapter
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.lujia.OrderFilterParam
import cn.solsarex.android.saas.sales_only.entity.lujia.ServiceOrderData
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.rxjava3.core.Flowable

/**
 * 接龙售后订单: one tab page of the solitaire after-sale list, filtered by orderStatus and the
 * shared search filter of SolitaireOrderFragment.
 */
class SolitaireServiceFragment : ListFragment<ServiceOrderAdapter, ServiceOrderData>() {

    companion object {
        /**
         * The bundle keys must match the ones onInit reads back; a null orderStatus is stored as
         * is and reaches the request as null.
         */
        fun newInstance(orderStatus: String?, search: OrderFilterParam): SolitaireServiceFragment {
            val fragment = SolitaireServiceFragment()
            val bundle = Bundle()
            bundle.putString("orderStatus", orderStatus)
            bundle.putSerializable("search", search)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var orderStatus: String? = null
    /**
     * Starts as an empty filter so onLoad always has one, even when the arguments carry none.
     */
    private var searchEntity: OrderFilterParam = OrderFilterParam()

    override fun onCreateAdapter(): ServiceOrderAdapter {
        return ServiceOrderAdapter(list)
    }

    override fun onInit(view: View, savedInstanceState: Bundle?) {
        // A missing search argument leaves the empty default in place instead of nulling the
        // field.
        orderStatus = arguments?.getString("orderStatus")
        (arguments?.getSerializable("search") as OrderFilterParam?)?.let { searchEntity = it }
    }

    override fun onLoad(isLoadMore: Boolean) {
        // The start offset is read before the request and captured, so the response can be stamped
        // with the page it answers.
        val pageStart = listData.getPageStart(isLoadMore)
        LujiaService.getSolitaireReturnOrderList(pageStart, Constant.PAGE_NUM, orderStatus, searchEntity)
            .compose(ResponseTransformer.transform())
            .flatMap {
                // Each page result carries the start it was asked for before it reaches
                // onLoadSuccess.
                it.start = pageStart
                Flowable.just(it)
            }
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<ServiceOrderData>>() {
                override fun onSucceed(data: ListData<ServiceOrderData>?) {
                    // A null body is ignored, and the list keeps what it already showed.
                    data?.also { onLoadSuccess(it) }
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(context, ServiceOrderDetailActivity::class.java)
        // The detail screen gets the return id and a flag marking it as a solitaire return; its
        // RESULT_OK comes back through onActivityResult under REQUEST_LUJIA_ORDER_DETAIL.
        intent.putExtra("returnId", list[position].return_id)
        intent.putExtra("isSolitaireService", true)
        startActivityForResult(intent, Constant.REQUEST_LUJIA_ORDER_DETAIL)
    }

    /**
     * Replaces the filter and reloads from the first page.
     */
    fun reLoad(searchEntity: OrderFilterParam) {
        this.searchEntity = searchEntity
        // Before the view exists only the filter is stored, and the next onLoad uses it.
        if (view != null) onLoad(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_LUJIA_ORDER_DETAIL && resultCode == Activity.RESULT_OK) {
            onLoad(false)
        }
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onCreateContentResId(): Int {
        return R.layout.layout_recycler_view
    }
}
