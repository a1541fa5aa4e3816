/*
 * Sends the stock and owner requests for the agent goods list screen and hands each result back to
 * the fragment through one of its callbacks. Every request goes through ResponseTransformer and
 * then the fragment's bindUntilDestroy before it is subscribed, and a null result is dropped
 * rather than forwarded. The two goods list requests compare the owner they asked for with
 * fragment.ownerId when the reply arrives. The container and board requests first read the shop
 * settings saved in SpUtils to decide whether to send the no_batch_cancel_stock flag.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.service.AgentService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class SalesBrevityGoodAgentListPresenter(private var fragment: SalesBrevityGoodAgentListFragment) {

    /**
     * 获取货主
     */
    fun getOwnerListCommon(start: Int, limit: Int, warehouseId: String?) {
        AgentService.getOwnerListCommon(start, limit, warehouseId).compose(ResponseTransformer.transform<ListData<OwnerInfo>>())
                .compose(fragment.bindUntilDestroy<ListData<OwnerInfo>>())
                .subscribe(object : HttpObserver<ListData<OwnerInfo>>() {
                    // A null payload is dropped here, so returnOwnerListResult is only ever called
                    // with a list.
                    override fun onSucceed(t: ListData<OwnerInfo>?) {
                        if (t != null) {
                            fragment.returnOwnerListResult(t)
                        }
                    }

                    // HttpObserver asks for a Context here, and the hosting activity is supplied;
                    // the cast assumes the fragment is still attached when the request starts.
                    override fun showProgressDialog(): Context {
                        return fragment.activity as Context
                    }
                })
    }

    /**
     * The success payload is ignored, and only the position given by the caller is passed back so
     * the fragment can update that row; the position is not checked here.
     */
    fun setOwn(params: OwnerSettingSetParams, position: Int) {
        AgentService.setOwner(params).compose(ResponseTransformer.transform<Any>())
                .compose(fragment.bindUntilDestroy<Any>())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        fragment.returnOwnerHideResult(position)
                    }

                    override fun showProgressDialog(): Context {
                        return fragment.activity as Context
                    }
                })
    }

    fun getContainerList(warehouseId: String?, owner_id: String?, keyword: String?, isContainerDialogSearch: Boolean = false) {
        val bean = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        // The flag is sent only when the saved settings exist and no_batch_cancel_stock is exactly
        // "1"; missing settings or a value such as "0" send null instead.
        val noBatchCancelStock = if (bean?.no_batch_cancel_stock == "1") "1" else null
        StockService()
                .containerStat(warehouseId, owner_id, "0", keyword, noBatchCancelStock)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Container>>() {
                    override fun onSucceed(t: List<Container>?) {
                        if (t != null) {
                            // isContainerDialogSearch is never sent to the server and is only
                            // passed back so the fragment knows which caller made the request.
                            fragment.returnContainerListResult(t as MutableList<Container>, isContainerDialogSearch)
                        }
                    }
                })
    }

    ///////////////////////////////根据货主获取货物列表///////////////////////////////////
    ///////////////////////////////根据货主获取货物列表///////////////////////////////////

    fun getAgentGoodList(start: Int, limit: Int, cat_id: String?, container_no: String?, owner_id: String?, word: String?, warehouseId: String?, board_id: String?, customId: String?) {
        // start is sent with the request and also passed back with the rows, so the fragment
        // receives the offset together with its page.
        StockService()
                .getProductStockListNew(start, limit, warehouseId, word, cat_id, "2", owner_id, null, container_no, board_id, customId)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(t: List<Stock>?) {
                        //数据请求慢，选择货主的时候会多次调用接口，造成多次请求数据。解决方式，当查询货物回来时，货主已经不是该货主，则不更新列表
                        if (fragment.ownerId==owner_id&& t != null) {
                            fragment.onLoadGoodsSuccess(start, t)
                        }
                    }
                })
    }

    ///////////////////////////////获取先进先出货物列表///////////////////////////////////
    ///////////////////////////////获取先进先出货物列表///////////////////////////////////
    fun getAgentGoodFifoList(start: Int, limit: Int, cat_id: String?, owner_id: String?, word: String?, warehouseId: String?, customId: String?, isGoodFifoOrigin: Boolean, isBatchFifoOrigin: Boolean) {
        // The two Boolean flags are sent to the server as 1 or 0.
        StockService()
                .getGoodListFifo(start, limit, owner_id, word, "2", warehouseId, cat_id, if (isGoodFifoOrigin) 1 else 0, if (isBatchFifoOrigin) 1 else 0, null, customId)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(t: ListData<Stock>?) {
                        //数据请求慢，选择货主的时候会多次调用接口，造成多次请求数据。解决方式，当查询货物回来时，货主已经不是该货主，则不更新列表
                        if (fragment.ownerId==owner_id){
                            if (t != null) {
                                // start is written onto the result because onLoadGoodsFifoSuccess
                                // receives only the ListData and would otherwise not know which
                                // page arrived.
                                t.start = start
                            }
                            t?.let { fragment.onLoadGoodsFifoSuccess(it) }
                        }
                    }
                })
    }

    ///////////////////////////////货位列表///////////////////////////////////
    ///////////////////////////////货位列表///////////////////////////////////

    fun getProductBoardList(agentSellId: String?, batchNumber: String?, warehouseId: String?, productId: String?, word: String?, type: Int, isSearch: Boolean, isClick: Boolean) {
        val bean = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        // The flag is worked out the same way as in getContainerList.
        val noBatchCancelStock = if (bean?.no_batch_cancel_stock == "1") "1" else null
        StockService()
                .getProductBoardList(agentSellId, batchNumber, warehouseId, productId, word, type, noBatchCancelStock)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<ProductBoardEntity>>() {
                    override fun onSucceed(t: List<ProductBoardEntity>?) {
                        if (t != null) {
                            // isSearch and isClick are never sent to the server; they only travel
                            // to the fragment callback with the board list.
                            fragment.returnProductBoardList(t, isSearch, isClick)
                        }
                    }
                })
    }
}
