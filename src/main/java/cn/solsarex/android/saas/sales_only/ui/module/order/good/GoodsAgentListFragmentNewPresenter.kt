/*
 * Loads owners, containers, goods pages and product boards for a goods list fragment, and saves an
 * owner setting. Each method builds one AgentService or StockService request, runs it through the
 * shared response transform and the fragment's destroy binding, and forwards a non-null result to
 * a fragment callback. Goods responses are checked against the fragment's current ownerId. A page
 * requested for one owner is therefore discarded if the fragment has moved to another owner before
 * the page arrives. Shop settings and FIFO settings are read at call time and not kept.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import android.content.Context
import cn.solsarex.android.common.http.flowable.ResponseTransformer.transform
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
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils

class GoodsAgentListFragmentNewPresenter internal constructor(private val fragment: GoodsAgentListFragmentNew) {

    fun getOwnerListCommon(start: Int, limit: Int, warehouseId: String?) {
        AgentService.getOwnerListCommon(start, limit, warehouseId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OwnerInfo>>() {
                    override fun onSucceed(listData: ListData<OwnerInfo>?) {
                        listData?.apply { fragment.onLoadOwnerSuccess(listData) }
                    }

                    // The fragment's activity is offered as the Context for the observer's
                    // progress dialog; it is null if the fragment is detached.
                    override fun showProgressDialog(): Context? {
                        return fragment.activity
                    }
                })
    }

    /**
     * position is not sent with the request; it is only handed back to setOwnerSuccess, so the
     * fragment gets back the index it passed in.
     */
    fun setOwn(params: OwnerSettingSetParams?, position: Int) {
        AgentService.setOwner(params)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(`object`: Any?) {
                        // Success ignores the response body entirely, and the callback fires even
                        // when that body is null.
                        fragment.setOwnerSuccess(position)
                    }

                    override fun showProgressDialog(): Context? {
                        return fragment.activity
                    }
                })
    }

    fun getContainerList(warehouseId: String?, owner_id: String?, keyword: String?) {
        var noBatchCancelStock = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock
        // Only a stored "1" is forwarded; anything else, including missing settings, becomes null.
        noBatchCancelStock = if( noBatchCancelStock == "1"){ "1" }else{ null }
        StockService().containerStat(warehouseId, owner_id, "0", keyword,noBatchCancelStock)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Container>>() {
                    override fun onSucceed(list: List<Container>?) {
                        list?.apply { fragment.onLoadContainerSuccess(list) }
                    }
                })
    }

    fun getAgentGoodList(start: Int, limit: Int, cat_id: String?, container_no: String?, owner_id: String?, word: String?, warehouseId: String?, board_id: String?, customId: String?) {
        // Here "2" fills the slot where the self-goods query passes "1". owner_id and container_no
        // are filled, and the batch number is left null.
        StockService().getProductStockListNew(start, limit, warehouseId, word, cat_id, "2", owner_id, null, container_no, board_id, customId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(list: List<Stock>?) {
                        if (list == null) return
                        // Drops stale pages: if the user switched from owner "A" to "B" while A's
                        // request was in flight, fragment.ownerId is "B" and A's list is ignored.
                        if (fragment.ownerId == owner_id){
                            fragment.onLoadGoodsSuccess(start,list)
                        }

                    }
                })
    }

    fun getAgentGoodFifoList(start: Int, limit: Int, cat_id: String?, owner_id: String?, word: String?, warehouseId: String?, customId: String?) {
        // FIFO flags come from the sales settings at call time and are sent as 1 or 0; e.g. goods
        // FIFO on and batch FIFO off gives 1 and 0.
        val isGoodFifo = if (SalesSettingsUtils.isGoodsFifo()) 1 else 0
        val isBatchFifo = if (SalesSettingsUtils.isBatchFifo()) 1 else 0
        StockService().getGoodListFifo(start, limit, owner_id, word, "2", warehouseId, cat_id, isGoodFifo, isBatchFifo, null, customId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(listData: ListData<Stock>?) {
                        listData?.apply {
                            // Uses the same owner check as the plain list, so the offset is only
                            // stamped when the page is still wanted.
                            if (fragment.ownerId == owner_id){
                                listData.start = start
                                fragment.onLoadGoodsFifoSuccess(listData)
                            }

                        }
                    }
                })
    }

    fun getProductBoardList(agentSellId: String?, batchNumber: String?, warehouseId: String?, productId: String?, word: String?, type: Int, isSearch: Boolean, isClick: Boolean) {
        var noBatchCancelStock= SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock
        noBatchCancelStock = if(noBatchCancelStock == "1"){"1"}else { null }
        StockService().getProductBoardList(agentSellId, batchNumber, warehouseId, productId, word, type,noBatchCancelStock)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<ProductBoardEntity>>() {
                    override fun onSucceed(t: List<ProductBoardEntity>?) {
                        // Unlike the board query in the self-goods presenter, no refresh flag is
                        // passed, so the fragment receives only the search and click flags.
                        t?.let {  fragment.returnProductBoardList(it, isSearch,isClick)  }
                    }
                })
    }

}
