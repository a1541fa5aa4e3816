/*
 * Loads the goods for the common list screen and gives every result to
 * fragment.onLoadGoodsSuccess. getCommonGoodList gathers the goods already ticked in the DataUtils
 * check-state maps, self-run goods first and then agent goods, each kept only if its setting is
 * on. It turns them into StockSimple items stamped with the current warehouse and asks the server
 * for their up-to-date stock. If nothing is ticked, it asks for the hot-selling list instead. The
 * two search methods ask for every match in one request.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.entity.StockSimple
import cn.solsarex.android.saas.sales_only.entity.StockSimpleListData
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.util.BeanUtils
import cn.solsarex.android.saas.sales_only.util.DataUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils

class SalesBrevityGoodCommonListPresenter(private var fragment: SalesBrevityGoodCommonListFragment) {

    fun getCommonGoodList(warehouseId: String?, customId: String?) {
        // Items are added in map order, self-run goods before agent goods, and the same Stock
        // ticked in both maps is added twice because nothing removes duplicates.
        val stockList: MutableList<StockSimple> = ArrayList()
        //放入自营选择的列表
        if (SalesSettingsUtils.isOpenGoodsSelf()){
            // Each outer value is cast to a LinkedHashMap whose values are cast to Stock; an entry
            // of any other type throws ClassCastException here.
            for ((_, value) in DataUtils.getGoodsSelfTotalCheckStates()) {
                value as LinkedHashMap<*, *>
                for ((_, value1) in value) {
                    value1 as Stock
                    val stockSimple = StockSimple()
                    try {
                        // A failed copy is only printed, and the item is still stamped and added,
                        // so the server can receive a partly filled StockSimple.
                        BeanUtils.copyProperties(value1, stockSimple)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The warehouse id is always replaced with the current warehouseId, whatever
                    // value was copied from the Stock.
                    stockSimple.warehouse_id = warehouseId
                    stockList.add(stockSimple)
                }
            }
        }

        //放入货主选择的列表
        if (SalesSettingsUtils.isOpenGoodsAgent()){
            for ((_, value) in DataUtils.getGoodsAgentTotalCheckStates()) {
                value as java.util.LinkedHashMap<*, *>
                for ((_, value1) in value) {
                    value1 as Stock
                    val stockSimple = StockSimple()
                    try {
                        BeanUtils.copyProperties(value1, stockSimple)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    stockSimple.warehouse_id = warehouseId
                    stockList.add(stockSimple)
                }
            }
        }

        //如果含有选择的货物，则查询时加上列表参数；如果未选择货物，则查询默认热销商品
        if (stockList.isNotEmpty()) {
            //获取选中商品的信息
            var data = StockSimpleListData()
            // custom_id goes with the whole request body rather than with each product.
            data.products = stockList
            data.custom_id = customId

            // Like the other requests this one is bound to the fragment's lifetime, so
            // onSucceed does not run after the fragment is destroyed.
            StockService().updateStockList(data)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun showProgressDialog(): Context? {
                        return fragment!!.activity
                    }

                    override fun onSucceed(t: List<Stock>?) {
                        // Unlike the agent presenter, a null result is passed straight on, so
                        // onLoadGoodsSuccess must accept null.
                        fragment.onLoadGoodsSuccess(t)
                    }
                })
        } else {
            // Reached only when both settings are off or neither map holds any goods.
            getHighSellGoodList(warehouseId, customId)
        }
    }

    //获取热销商品列表
    private fun getHighSellGoodList(warehouseId: String?, customId: String?) {
        StockService().getHighSellGoodList(warehouseId, customId)
                .compose<List<Stock>>(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun showProgressDialog(): Context? {
                        return fragment!!.activity
                    }

                    override fun onSucceed(t: List<Stock>?) {
                        fragment.onLoadGoodsSuccess(t)
                    }
                })
    }


    ///////////////////////////////搜索货物列表///////////////////////////////////
    ///////////////////////////////搜索货物列表///////////////////////////////////

    fun getSearchGoodList(word: String?, cat_id: String?, self_agent: String, warehouseId: String?, customId: String?) {
        // A start of 0 and a limit of Integer.MAX_VALUE ask for all matches in one page, and no
        // owner, container or board filter is sent.
        StockService()
                .getProductStockListNew(0, Integer.MAX_VALUE, warehouseId, word, cat_id, self_agent, null, null, null, null, customId)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<List<Stock>>() {
                    override fun onSucceed(t: List<Stock>?) {
                        fragment.onLoadGoodsSuccess(t)
                    }
                })
    }

    ///////////////////////////////获取先进先出货物列表///////////////////////////////////
    ///////////////////////////////获取先进先出货物列表///////////////////////////////////
    fun getSearchGoodFifoList(word: String?, cat_id: String?, self_agent: String, warehouseId: String?, customId: String?) {
        // The FIFO flags come from the global sales settings here, not from the caller as in the
        // agent presenter, and owner is sent as null.
        StockService()
                .getGoodListFifo(0, Integer.MAX_VALUE, null, word, self_agent, warehouseId, cat_id,
                        if (SalesSettingsUtils.isGoodsFifo()) 1 else 0, if (SalesSettingsUtils.isBatchFifo()) 1 else 0, null, customId)
                .compose(ResponseTransformer.transform())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Stock>>() {
                    override fun onSucceed(t: ListData<Stock>?) {
                        // Only the list inside ListData is passed on; a null ListData gives the
                        // fragment null.
                        fragment.onLoadGoodsSuccess(t?.list_)
                    }
                })
    }


}
