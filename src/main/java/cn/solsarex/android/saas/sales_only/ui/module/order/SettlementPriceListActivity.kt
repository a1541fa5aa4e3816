/*
 * Shows the goods items passed in the "selectedList" extra, opens a settlement price editor for a
 * tapped row, writes the returned prices back into the in-memory list, and posts every item in one
 * save request. The companion launchers choose the mode: start opens for a result, with or without
 * a sellId, and startForLook opens read-only. onInit must read the extras before the list loads,
 * because onLoad only hands salesOrderItemList to the adapter and never queries the server.
 * initPosition links the tapped row to the result handled in onActivityResult.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.sales.SettlePriceProductReq
import cn.solsarex.android.saas.sales_only.entity.sales.SettlePriceSaveReq
import cn.solsarex.android.saas.sales_only.service.SalesOrderService
import cn.solsarex.android.saas.sales_only.ui.widget.SettlementPriceAdapter
import cn.solsarex.android.saas.sales_only.util.BeanUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class SettlementPriceListActivity : ListActivity<SettlementPriceAdapter, GoodsItem>() {

    companion object {
        /**
         * Opens for a result with no sellId, so the saved request carries a null sell_id; the
         * context must be an Activity or the cast throws.
         */
        fun start(context: Context, salesOrderItemList: ArrayList<GoodsItem>) {
            val intent = Intent(context, SettlementPriceListActivity::class.java)

            intent.putExtra("selectedList", salesOrderItemList)
            (context as Activity).startActivityForResult(
                intent,
                Constant.REQUEST_CODE_SETTLEMENT_PRICE_LIST
            )
        }

        fun start(context: Context, sellId: String, salesOrderItemList: ArrayList<GoodsItem>) {
            val intent = Intent(context, SettlementPriceListActivity::class.java)

            intent.putExtra("sellId", sellId)
            intent.putExtra("selectedList", salesOrderItemList)
            (context as Activity).startActivityForResult(
                intent,
                Constant.REQUEST_CODE_SETTLEMENT_PRICE_LIST
            )
        }

        /**
         * Read-only mode: started without a result, and the "look" action hides the confirm button
         * and ignores row taps.
         */
        fun startForLook(context: Context, salesOrderItemList: ArrayList<GoodsItem>) {
            val intent = Intent(context, SettlementPriceListActivity::class.java)

            intent.putExtra("selectedList", salesOrderItemList)
            intent.putExtra("action", "look")

            (context as Activity).startActivity(intent)
        }
    }

    private var sellId: String? = null

    private var action = ""

    private var salesOrderItemList: ArrayList<GoodsItem> = ArrayList<GoodsItem>()

    /**
     * Row index of the item sent to the editor; -1 means no row is pending, and updateList writes
     * only when it is a valid index.
     */
    private var initPosition = -1

    override fun onCreateAdapter(): SettlementPriceAdapter {
        return SettlementPriceAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("商品结算价列表")

        sellId = intent.getStringExtra("sellId")
        action = intent.getStringExtra("action") ?: ""
        // The extra must be present and be an ArrayList of GoodsItem, otherwise this cast throws.
        salesOrderItemList =
            intent.getSerializableExtra("selectedList") as ArrayList<GoodsItem>

        if ("look" == action) {
            findViewById<Button>(R.id.btn_confirm).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btn_confirm).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            requestSave()
        }
    }

    private fun requestSave() {
        // On success the caller gets RESULT_OK and this screen closes; the progress dialog is
        // shown on this activity.
        SalesOrderService.saveSettlePrice(createParams())
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    setResult(RESULT_OK)
                    finish()
                }

                override fun showProgressDialog(): Context {
                    return this@SettlementPriceListActivity.activity
                }
            })
    }

    private fun createParams(): SettlePriceSaveReq {
        val req = SettlePriceSaveReq()

        req.sell_id = sellId
        // The request and each of its products are all sent with order_type "1".
        req.order_type = "1"

        val products: MutableList<SettlePriceProductReq> = ArrayList<SettlePriceProductReq>()

        for (goodsItem: GoodsItem in salesOrderItemList) {
            val product: SettlePriceProductReq = SettlePriceProductReq()

            // id and order_type are set after the copy, so they hold these values whatever
            // copyProperties wrote.
            BeanUtils.copyProperties(goodsItem, product)

            product.id = goodsItem.id
            product.order_type = "1"

            products.add(product)
        }

        req.products = products

        return req
    }

    override fun onLoad(isLoadMore: Boolean) {
        // Loading is local: every load, including load-more, delivers the same list that was
        // passed in at launch.
        onLoadSuccess(salesOrderItemList)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        if ("look" != action) {
            initPosition = position

            val goodsItem: GoodsItem = list.get(position)
            //跳转到设置结算价页面
            SetSettlementPriceActivity.start(this, goodsItem)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result with request code 0, RESULT_OK and non-null data is merged; anything else
        // leaves the list unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            val salesOrderItem: GoodsItem =
                data.getSerializableExtra("salesOrderItem") as GoodsItem
            //更新数组
            updateList(salesOrderItem)
        }
    }

    private fun updateList(salesOrderItem: GoodsItem) {
        //使用全局初始化位置，更新本地数组
        if ((initPosition != -1) && (salesOrderItemList.size > initPosition)) {
            // Only settle_price and sold_price are taken from the edited item; every other field
            // of the row keeps its value.
            salesOrderItemList[initPosition].settle_price = salesOrderItem.settle_price
            salesOrderItemList[initPosition].sold_price = salesOrderItem.sold_price //成交价
        }
        //通知列表更新
        adapter.notifyItemChanged(initPosition)
    }

    override fun getContentResId(): Int {
        return R.layout.activity_settlement_price_list
    }
}
