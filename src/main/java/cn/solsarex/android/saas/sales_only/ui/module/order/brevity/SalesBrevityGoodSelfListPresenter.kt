/*
 * Requests goods data for a self-stock goods list fragment and hands each result back to a
 * matching fragment method. Each method builds one StockService request, runs it through the
 * shared response transform and the fragment's destroy binding, then subscribes with an
 * HttpObserver. The requests are independent and may be made in any order. Apart from the
 * arguments, the only state read is the stored shop settings, whose no_batch_cancel_stock flag is
 * sent with the batch and board queries. Null success payloads are dropped, except for categories,
 * which are replaced by an empty list.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import cn.solsarex.android.common.http.flowable.ResponseTransformer.transform
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

internal class SalesBrevityGoodSelfListPresenter(private var fragment: SalesBrevityGoodSelfListFragment) {

    fun getCategoryList(warehouseId: String?) {
        StockService().catStat(warehouseId).compose(transform()).compose(fragment.bindUntilDestroy()).subscribe(object : HttpObserver<List<GoodsCategory>>() {
            override fun onSucceed(t: List<GoodsCategory>?) {
                // A null category payload becomes an empty list, so a successful call still
                // reaches the fragment with a non-null list.
                fragment.returnCategoryListResult(t ?: ArrayList())
            }
        })

    }

    fun getBatchList(warehouseId: String?, filterId: String?, needRefresh: Boolean, keyWord: String? = null,isBatchDialogSearch:Boolean=false) {
        var noBatchCancelStock = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock
        // Any stored value other than "1", and missing settings, collapses to null; e.g. a stored
        // "0" is sent as null, so this flag only ever carries "1" or null.
        noBatchCancelStock = if( noBatchCancelStock == "1"){ "1" }else{ null }
        StockService().getBatchList(warehouseId, filterId, keyWord, null, true, noBatchCancelStock).compose(transform()).compose(fragment.bindUntilDestroy()).subscribe(object : HttpObserver<List<BatchInfo>>() {
            override fun onSucceed(t: List<BatchInfo>?) {
                // A null list produces no fragment call at all, neither the success nor the error
                // callback.
                t?.apply { fragment.returnBatchListResult(t, needRefresh,isBatchDialogSearch) }
            }

            override fun onFailed(e: Throwable?, errMsg: String?) {
                super.onFailed(e, errMsg)
                // Runs after the observer's default failure handling and gives the fragment its
                // only signal that the batch request failed.
                fragment.returnBatchListErrorResult()
            }
        })
    }

    fun getSelfGoodList(start: Int, limit: Int, cat_id: String?, word: String?, warehouseId: String?, batchNumber: String?, board_id: String?, customId: String?) {
        // Offset and page size pass straight through, and the literal "1" fills the slot where the
        // agent presenter passes "2".
        StockService().getProductStockListNew(start, limit, warehouseId, word, cat_id, "1", null, batchNumber, null, board_id, customId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(list: List<Stock>?) {
                        // The requested start offset is passed along with the list, since the bare
                        // list carries no paging information.
                        list?.apply { fragment.onLoadGoodsSuccess(start, list) }
                    }
                })
    }

    fun getSelfGoodFifoList(start: Int, limit: Int, cat_id: String?, word: String?, warehouseId: String?, is_batch: String?, customId: String?, isGoodFifoOrigin: Boolean, isBatchFifoOrigin: Boolean) {
        // Both FIFO booleans are sent as integers, e.g. isGoodFifoOrigin true becomes 1 and false
        // becomes 0.
        StockService().getGoodListFifo(start, limit, null, word, "1", warehouseId, cat_id, if (isGoodFifoOrigin) 1 else 0, if (isBatchFifoOrigin) 1 else 0, is_batch, customId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(listData: ListData<Stock>?) {
                        listData?.apply {
                            // Stamps the requested offset onto the returned page before it reaches
                            // the fragment.
                            listData.start = start
                            fragment.onLoadGoodsFifoSuccess(listData)
                        }
                    }
                })
    }

    fun getProductBoardList(agentSellId: String?, batchNumber: String?, warehouseId: String?, productId: String?, word: String?, type: Int, isSearch: Boolean, isClick: Boolean,needRefresh:Boolean = true) {
        val noBatchCancelStock = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)?.no_batch_cancel_stock
        val no_batch_cancel_stock = if (noBatchCancelStock == "1") "1" else null
        StockService().getProductBoardList(agentSellId, batchNumber, warehouseId, productId, word, type,no_batch_cancel_stock)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<ProductBoardEntity>>() {
                    override fun onSucceed(t: List<ProductBoardEntity>?) {
                        t?.let {  fragment.returnProductBoardList(it, isSearch,isClick,needRefresh)  }
                    }
                })
    }

}
