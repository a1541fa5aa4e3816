/*
 * Lets the user reorder every basket entry by dragging and saves the new order. onLoad fetches the
 * full list in one request, and dragging changes the order of the adapter's items. The complete
 * button then sends the ids in that order through updateMetarialSort. The screen closes once the
 * server accepts the order.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketEntity
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketListEntity
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketSortParams
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CommonPlasticBasketSortAdapter
import cn.solsarex.android.saas.sales_only.util.ClickUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class CommonPlasticBasketSortActivity : ListActivity<CommonPlasticBasketSortAdapter, CommonPlasticBasketEntity>() {

    override fun onCreateContentResId(): Int {
        return R.layout.activity_common_plastic_basket_sort
    }

    override fun onCreateAdapter(): CommonPlasticBasketSortAdapter {
        return CommonPlasticBasketSortAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("胶篮排序")
        // Swiping is turned off, so entries can only be moved, not removed.
        adapter.draggableModule?.isSwipeEnabled = false
        adapter.draggableModule?.isDragEnabled = true
        findViewById<RoundTextView>(R.id.tv_complete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (adapter.data.isNullOrEmpty()) {
                    ToastUtils.showShort("胶篮列表为空")
                    return
                }
                // When ClickUtils reports a fast double click, the tap is dropped, so two quick
                // taps send only one save request.
                if (!ClickUtils.isFastDoubleClick()) {
                    updateMetarialSort()
                }
            }
        })
    }

    /**
     * Start 0 and limit Int.MAX_VALUE ask for all entries at once, so isLoadMore is ignored. This
     * means the saved order covers every entry, not just one page.
     */
    override fun onLoad(isLoadMore: Boolean) {
        OrderNewService().getMetarialList(
                0,
                Int.MAX_VALUE,
                null,
                1
        ).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CommonPlasticBasketListEntity>() {
                    override fun onSucceed(t: CommonPlasticBasketListEntity?) {
                        // Only the list is passed to onLoadSuccess here. A null response or a null
                        // list leaves the view unchanged.
                        t?.list?.let { onLoadSuccess(it) }
                    }

                    override fun showPageView() = pageView
                })
    }

    /**
     * Ids are taken in the adapter's current order, which is the order the user produced by
     * dragging. Entries without an id are left out.
     */
    private fun updateMetarialSort() {
        val metarialIds = arrayListOf<String>()
        for (basket in adapter.data) {
            basket.metarial_id?.let {
                metarialIds.add(it)
            }
        }
        val params = CommonPlasticBasketSortParams()
        params.type = 1
        params.orders = metarialIds
        OrderNewService().updateMetarialSort(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    // Returns this activity so that HttpObserver can show a progress dialog while
                    // the save is running.
                    override fun showProgressDialog() = this@CommonPlasticBasketSortActivity

                    // The screen closes only on success, so after a failed save the dragged order
                    // stays on screen for another attempt.
                    override fun onSucceed(t: Any?) {
                        ToastUtils.showShort("保存成功")
                        finish()
                    }
                })
    }
}
