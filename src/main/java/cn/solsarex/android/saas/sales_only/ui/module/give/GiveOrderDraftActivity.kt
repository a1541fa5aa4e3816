/*
 * Fills the give form from a stored draft before the normal load runs. onLoad first reads
 * sellGiveId and fetches the order. Only after fill has set the warehouse, customer, note and
 * lines does it call the parent onLoad, so stock and the cost-price right load for the draft's
 * warehouse rather than the default one. After a save the screen closes instead of resetting the
 * form.
 */
package cn.solsarex.android.saas.sales_only.ui.module.give

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.entity.SalesOrder
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_give_order.*

/**
 * A give-away draft ("object_id") opened from the list: the give form filled from the stored
 * draft; saving it again keeps its id, so it becomes the given order or stays a draft.
 */
class GiveOrderDraftActivity : GiveOrderActivity() {

    override fun getToolbarTitle(): CharSequence = "赠送草稿"

    override fun onLoad() {
        sellGiveId = intent.getStringExtra("object_id")
        SalesOrderService.detailGiveOrder(sellGiveId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<SalesOrder>() {
                    override fun onSucceed(t: SalesOrder?) {
                        t?.let { fill(it) }
                        super@GiveOrderDraftActivity.onLoad()
                    }

                    override fun showPageView(): IPageView = pageView
                })
    }

    private fun fill(order: SalesOrder) {
        warehouseId = order.warehouse_id
        tv_warehouse.text = order.warehouse_name
        customId = order.custom_id
        tv_custom_name.text = order.custom_name
        et_note.setText(order.note)
        goodsList.clear()
        // Stored lines have no stock limits; editLine copies them from stockList once the stock
        // list has loaded.
        goodsList.addAll(order.products)
        cartAdapter.notifyDataSetChanged()
        refreshTotal()
    }

    override fun onSaved(order: SalesOrder?) {
        if (order?.state == "3") {
            ToastUtils.show("已存为草稿")
        } else {
            GiveOrderDetailActivity.start(this, order?.sell_give_id)
        }
        finish()
    }
}
