/*
 * Fills a common-goods list. If goods are checked in the self or agent lists, it sends them to the
 * server as simplified stock records and receives a Stock list back; otherwise it loads the
 * high-sell list. The checked goods are read from DataUtils' shared check-state maps, where each
 * entry is a map of Stock values. Only the maps whose feature is enabled in SalesSettingsUtils are
 * scanned. The search methods fetch the whole result set in one request and report through
 * onLoadSearchGoodsSuccess, while the other two paths use onLoadGoodsSuccess.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.good

import android.content.Context
import cn.solsarex.android.common.http.flowable.ResponseTransformer.transform
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.entity.StockSimple
import cn.solsarex.android.saas.sales_only.entity.StockSimpleListData
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.util.BeanUtils
import cn.solsarex.android.saas.sales_only.util.DataUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils

class GoodsCommonListFragmentNewPresenter internal constructor(private val fragment: GoodsCommonListFragmentNew) {

    fun getCommonGoodList(warehouseId: String?, customId: String?) {
        // Self entries are added before agent entries, and within each inner LinkedHashMap they
        // follow insertion order.
        val stockList = ArrayList<StockSimple>()
        if (SalesSettingsUtils.isOpenGoodsSelf()) {
            for ((_, value) in DataUtils.getGoodsSelfTotalCheckStates()) {
                for ((_, value1) in value as LinkedHashMap<String, Stock>) {
                    val stock = value1 as Stock
                    val stockSimple = StockSimple()
                    try {
                        // If the property copy throws, the trace is printed and the partly filled
                        // StockSimple is still added below.
                        BeanUtils.copyProperties(stock, stockSimple)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The warehouse is set after copying, so the passed warehouseId replaces any
                    // copied value.
                    stockSimple.warehouse_id = warehouseId
                    stockList.add(stockSimple)
                }
            }
        }
        if (SalesSettingsUtils.isOpenGoodsAgent()) {
            for ((_, value) in DataUtils.getGoodsAgentTotalCheckStates()) {
                for ((_, value1) in value as LinkedHashMap<String, Stock>) {
                    val stock = value1 as Stock
                    val stockSimple = StockSimple()
                    try {
                        BeanUtils.copyProperties(stock, stockSimple)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    stockSimple.warehouse_id = warehouseId
                    stockList.add(stockSimple)
                }
            }
        }
        // An empty selection falls through to the high-sell list instead of posting an empty
        // update; this happens when nothing is checked or both features are off.
        if (stockList.isNotEmpty()) {
            val stockSimpleListData = StockSimpleListData()
            stockSimpleListData.products = stockList
            stockSimpleListData.custom_id = customId
            // Like the other requests this one is bound to the fragment's lifetime, so its
            // callback does not reach the fragment after destruction.
            StockService().updateStockList(stockSimpleListData)
                    .compose(transform())
                    .compose(fragment.bindUntilDestroy())
                    .subscribe(object : HttpObserver<List<Stock>>() {
                        override fun onSucceed(list: List<Stock>?) {
                            if (list == null) return
                            fragment.onLoadGoodsSuccess(list)
                        }

                        override fun showProgressDialog(): Context? {
                            return fragment.activity
                        }
                    })
        } else {
            getHighSellGoodList(warehouseId, customId)
        }
    }

    /**
     * Serves as the fallback of getCommonGoodList and reports through the same onLoadGoodsSuccess
     * callback, so the fragment receives both results the same way.
     */
    private fun getHighSellGoodList(warehouseId: String?, customId: String?) {
        StockService().getHighSellGoodList(warehouseId, customId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(list: List<Stock>?) {
                        if (list == null) return
                        fragment.onLoadGoodsSuccess(list)
                    }

                    override fun showProgressDialog(): Context? {
                        return fragment.activity
                    }
                })
    }

    fun getSearchGoodList(word: String?, cat_id: String?, self_agent: String?, warehouseId: String?, customId: String?) {
        // Offset 0 with Integer.MAX_VALUE as the limit asks for every match in a single page, so
        // search results are not paged.
        StockService().getProductStockListNew(0, Integer.MAX_VALUE, warehouseId, word, cat_id, self_agent, null, null, null, null, customId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(list: List<Stock>?) {
                        list?.apply { fragment.onLoadSearchGoodsSuccess(list) }
                    }
                })
    }

    fun getSearchGoodFifoList(word: String?, cat_id: String?, self_agent: String?, warehouseId: String?, customId: String?) {
        val isGoodFifo = if (SalesSettingsUtils.isGoodsFifo()) 1 else 0
        val isBatchFifo = if (SalesSettingsUtils.isBatchFifo()) 1 else 0
        // Makes the same whole-set request as the plain search, with the FIFO settings sent as 1
        // or 0 and no owner or batch filter.
        StockService().getGoodListFifo(0, Integer.MAX_VALUE, null, word, self_agent, warehouseId, cat_id, isGoodFifo, isBatchFifo, null, customId)
                .compose(transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(listData: ListData<Stock>?) {
                        // Only the page's list_ is passed on, so both search methods feed the same
                        // fragment callback.
                        listData?.apply { fragment.onLoadSearchGoodsSuccess(listData.list_) }
                    }
                })
    }

}
