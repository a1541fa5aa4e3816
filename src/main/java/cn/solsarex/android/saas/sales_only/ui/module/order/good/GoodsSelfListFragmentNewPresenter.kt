/*
 * Loads data for the self-goods list fragment from StockService: categories, batches, pages of
 * goods stock, FIFO goods pages and product boards. Each method builds a new StockService, applies
 * the response transform and the fragment's lifecycle binding, and hands only a non-null result to
 * a matching fragment callback. Null results produce no callback here. Two methods read cached
 * shop settings under "sp_shop_settings" and the FIFO method reads two SalesSettingsUtils flags,
 * so those values must be set before a call for them to take effect. Values such as start,
 * needRefresh, isSearch and isClick are only echoed back so the fragment can tell which request a
 * result belongs to.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils

class GoodsSelfListFragmentNewPresenter(private val fragment: GoodsSelfListFragmentNew){

    fun getCategoryList(warehouseId:String?) {
        StockService().catStat(warehouseId)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<GoodsCategory>>() {
                    override fun onSucceed(t: List<GoodsCategory>?) {
                        t?.let {
                            // toMutableList gives the fragment its own list that it can modify.
                            fragment.returnCategoryListResult(it.toMutableList())
                        }
                    }
                })
    }
    fun getBatchList(warehouseId:String?, filterId:String?,needRefresh:Boolean) {
        val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        // The value is "1" only when no_batch_cancel_stock is exactly "1". Any other value, such
        // as "0", or a missing cache entry gives null.
        val isCancel= if(shopSetEntity?.no_batch_cancel_stock == "1"){"1"}else null
        // Only warehouseId, filterId and isCancel vary between calls; the other arguments are
        // fixed.
        StockService().getBatchList(warehouseId, filterId, null, null, true, isCancel)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<BatchInfo>>() {
                    override fun onSucceed(t: List<BatchInfo>?) {
                        t?.let {
                            // needRefresh plays no part in the request; it is passed through to
                            // the fragment unchanged.
                            fragment.returnBatchListResult(it.toMutableList(),needRefresh)
                        }
                    }
                })

    }

    fun getSelfGoodList(start: Int, limit: Int, cat_id: String?, word: String?,warehouseId: String?,batchNumber: String?, board_id: String?,customId:String?){
        // start is also handed back with the list so the fragment can place the page it receives.
        StockService().getProductStockListNew(start,limit,warehouseId,word,cat_id,"1",null,batchNumber,null,board_id,customId)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(t: List<Stock>?) {
                        t?.let {
                            fragment.onLoadGoodsSuccess(start,it)
                        }
                    }
                })
    }

    fun getSelfGoodFifoList(start: Int, limit: Int,cat_id: String?, word: String?,warehouseId: String?,is_batch:String?,customId:String?){
        // The Booleans become 1/0 ints for the request: goods FIFO on and batch FIFO off send 1
        // and 0.
        val goodFifo =if(SalesSettingsUtils.isGoodsFifo()) 1 else 0
        val batchFifo =if(SalesSettingsUtils.isBatchFifo()) 1 else 0
        StockService().getGoodListFifo(start,limit,null,word,"1",warehouseId,cat_id,goodFifo,batchFifo,is_batch,customId)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(t: ListData<Stock>?) {
                        t?.let {
                            // Overwrites start on the response with the offset that was requested,
                            // so the fragment sees the value it asked for whatever the server put
                            // there.
                            it.start = start
                            fragment.onLoadGoodsFifoSuccess(it)
                        }
                    }
                })
    }

    /**
     * needRefresh defaults to true. isSearch, isClick and needRefresh do not affect the request
     * and are only echoed back.
     */
    fun getProductBoardList(agentSellId:String?,batchNumber:String?,warehouseId:String?,productId:String?,word:String?,type:Int,isSearch:Boolean,isClick:Boolean,needRefresh:Boolean=true){
        val shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity::class.java)
        // Same rule as in getBatchList: "1" only for an exact "1" setting, otherwise null.
        val isCancel= if(shopSetEntity?.no_batch_cancel_stock == "1"){"1"}else null
        StockService().getProductBoardList(agentSellId,batchNumber,warehouseId,productId,word,type,isCancel)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<ProductBoardEntity>>() {
                    override fun onSucceed(t: List<ProductBoardEntity>?) {
                        t?.let {
                            fragment.returnProductBoardList(it.toMutableList(),isSearch,isClick,needRefresh)
                        }
                    }
                })
    }

}
