/*
 * Wraps the Retrofit interface StockApi for the stock, batch, container, board and commission
 * endpoints, returning each response as an RxJava Flowable of ResponseData. Every method asks
 * HttpUtils for a Retrofit instance bound to SaasSalesApp.BASE_URL, creates a StockApi proxy and
 * forwards its arguments to the endpoint of the same name. Most methods then subscribe on the IO
 * scheduler and observe on the Android main thread, while list gets its threading from RxHelper
 * instead. The class keeps no state between calls. A few methods build values before the call:
 * detail reads the saved shop id, getBatchList turns a Boolean into a string flag, and both
 * updateStock overloads wrap one GoodsItem into a request body.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.StockApi
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.GoodCommission
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity
import cn.solsarex.android.saas.sales_only.entity.ProductBoardWholeEntity
import cn.solsarex.android.saas.sales_only.entity.ProductManager
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.Stock
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams
import cn.solsarex.android.saas.sales_only.entity.StockDetail
import cn.solsarex.android.saas.sales_only.entity.StockProductBatchEntity
import cn.solsarex.android.saas.sales_only.entity.StockSimple
import cn.solsarex.android.saas.sales_only.entity.StockSimpleListData
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Has no fields or constructor parameters, so any instance behaves like any other and callers may
 * create one wherever they need it.
 */
class StockService {
    /**
     * 获取出货商品列表
     */
    fun getSellList(start: Int, limit: Int, warehouse_id: String? = null,
                    cat_id: String? = null, batch_number: String? = null,
                    word: String? = null, filter_empty: String? = null)
            : Flowable<ResponseData<ListData<Stock>>> {
        // subscribeOn(Schedulers.io()) runs the request off the main thread, and
        // observeOn(mainThread()) delivers results where views can be touched. Dropping the
        // observeOn would leave callers updating the UI from an IO thread. Parameters left at
        // their null defaults are passed straight through to StockApi.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getSellList(start, limit, warehouse_id, cat_id, batch_number, word, filter_empty)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 投诉补偿产品获取
     */
    fun getComplainProductList(start: Int, limit: Int, word: String?, cat_id: String?, buy_batch_number: String?, supplierId: String?, buy_id: String?)
            : Flowable<ResponseData<ListData<Stock>>> {
        // Unlike getSellList, none of these nullable filters has a default value, so every call
        // site must pass all seven, even when the value is null.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getComplainProductList(start, limit, word, cat_id, buy_batch_number, supplierId, buy_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 代销出货列表
     */
    fun getAgentSellList(start: Int, limit: Int, warehouse_id: String?, cat_id: String? = "",
                           container_no: String?, owner_id: String?,
                           word: String?, filter_empty: String? = null, filter_check: String? = null): Flowable<ResponseData<ListData<Stock>>> {
        // cat_id defaults to an empty string rather than null, so leaving it out still hands
        // StockApi a value. filter_empty and filter_check default to null.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getAgentSellList(start, limit, warehouse_id, cat_id, container_no, owner_id, word, filter_empty, filter_check)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取detail详情
     */
    fun detail(product_id: String, filter: String = "0",
               is_sell: String, batch_number: String? = null, container_no: String? = null): Flowable<ResponseData<StockDetail>> {
        // The shop id is read from preferences under "sp_shop_id" with null as the fallback. The
        // read happens on every call and on the caller's thread, before subscribeOn takes effect,
        // so a shop switch applies to the next request. filter defaults to "0" when the caller
        // leaves it out.
        var shopId = SpUtils.getString("sp_shop_id", null)
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .detail(product_id, filter, is_sell, batch_number, container_no, shopId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Fetches batch info for a warehouse. The optional filters are forwarded unchanged, apart from
     * isSellOut, which is converted first.
     */
    fun getBatchList(warehouse_id: String?, cat_id: String? = null, keyword: String? = null, is_all: String? = null,
                     isSellOut: Boolean? = null, is_show_all: String? = null): Flowable<ResponseData<List<BatchInfo>>> {
        // Only an explicit true becomes "0". Both false and null become "", so the endpoint cannot
        // tell an omitted isSellOut from false.
        var sellOut = if (isSellOut == true) "0" else ""
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getBatchList(warehouse_id, cat_id, keyword, is_all, sellOut, is_show_all)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns an ArrayList of owner statistics, which callers can change in place. It can be
     * narrowed by keyword or by product_id.
     */
    fun ownerStat(warehouse_id: String?, keyword: String? = null, product_id: String? = null): Flowable<ResponseData<ArrayList<OwnerInfo>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .ownerStat(warehouse_id, keyword, product_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /* 商品种类统计 */
    fun catStat(warehouse_id: String?): Flowable<ResponseData<List<GoodsCategory>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .catStat(warehouse_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 货柜统计
     */
    fun containerStat(warehouse_id: String?, owner_id: String?, is_all: String? = null, keyword: String? = null,
                      is_show_all: String? = null): Flowable<ResponseData<List<Container>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .containerStat(warehouse_id, owner_id, is_all, keyword, is_show_all)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the high-sell list for a warehouse and customer. It returns a plain List, not a
     * paged ListData.
     */
    fun getHighSellGoodList(warehouse_id: String?, customId: String?)
            : Flowable<ResponseData<List<Stock>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getHighSellGoodList(warehouse_id, customId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Paged with start and limit like the list endpoints, but the result is a bare List<Stock>
     * with no ListData wrapper. All eleven arguments are positional and forwarded in the order
     * StockApi declares them.
     */
    fun getProductStockListNew(start: Int, limit: Int, warehouse_id: String?, word: String?, cat: String?,
                               self_agent: String?, owner_id: String?, batch_number: String?,
                               container_no: String?, board_id: String?,customId:String?): Flowable<ResponseData<List<Stock>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getProductStockListNew(start, limit, warehouse_id, word, cat, self_agent, owner_id, batch_number, container_no, board_id,customId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the caller's body as given, even when it is null. The two updateStock overloads below
     * build this body for a single item.
     */
    fun updateStockList(stockSimpleListData: StockSimpleListData?): Flowable<ResponseData<List<Stock>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .updateStockList(stockSimpleListData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Wraps one GoodsItem into a StockSimpleListData with a one-element product list. If item is
     * null, every field taken from it is null, but warehouse_id is still set from warehouseId.
     * board_id comes from the item itself.
     */
    fun updateStock(item: GoodsItem?, warehouseId: String?): Flowable<ResponseData<List<Stock>>> {
        val data = StockSimpleListData()
        val list = ArrayList<StockSimple>()
        val simple = StockSimple()
        simple.agent_sell_id = item?.agent_sell_id
        simple.batch_number = item?.batch_number
        simple.container_no = item?.container_no
        simple.product_id = item?.product_id
        simple.warehouse_id = warehouseId
        simple.board_id = item?.board_id
        list.add(simple)
        data.products = list
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .updateStockList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same as the overload above, except that board_id comes from the argument instead of the
     * item. For example, an item with board_id "A" called with board_id "B" sends "B".
     */
    fun updateStock(item: GoodsItem?, warehouseId: String?, board_id: String?): Flowable<ResponseData<List<Stock>>> {
        val data = StockSimpleListData()
        val list = ArrayList<StockSimple>()
        val simple = StockSimple()
        simple.agent_sell_id = item?.agent_sell_id
        simple.batch_number = item?.batch_number
        simple.container_no = item?.container_no
        simple.product_id = item?.product_id
        simple.warehouse_id = warehouseId
        simple.board_id = board_id
        list.add(simple)
        data.products = list
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .updateStockList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * is_fifo and is_batch_fifo are non-null Ints with no default, so every call sends both flags.
     * is_batch and customId are nullable but must still be passed explicitly.
     */
    fun getGoodListFifo(start: Int, limit: Int, owner_id: String? = null, word: String? = null, self_agent: String? = null,
                        warehouse_id: String? = null, cat_id: String? = null, is_fifo: Int,
                        is_batch_fifo: Int, is_batch: String?, customId: String?): Flowable<ResponseData<ListData<Stock>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getGoodListFifo(start, limit, owner_id, word, self_agent, warehouse_id, cat_id,
                        is_fifo, is_batch_fifo, is_batch, customId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * custom_commission_unit is the only optional argument and defaults to null. Owner, product
     * and warehouse must always be supplied, even if null.
     */
    fun getStockAgentCommission(owner_id: String?, product_id: String?, warehouse_id: String?, custom_commission_unit: String? = null)
            : Flowable<ResponseData<GoodCommission>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getStockAgentCommission(owner_id, product_id, warehouse_id, custom_commission_unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the same GoodCommission type as getStockAgentCommission, but it is keyed only by
     * product and warehouse.
     */
    fun getBatchSellProduct(product_id: String?, warehouse_id: String?)
            : Flowable<ResponseData<GoodCommission>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getBatchSellProduct(product_id, warehouse_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * type is a required Int, while pick_stock is optional and defaults to null. The remaining
     * filters are nullable and are forwarded in the declared order.
     */
    fun getProductBoardList(agent_sell_id: String?, batch_number: String?, warehouse_id: String?,
                            product_id: String?, word: String?, type: Int,
                            pick_stock: String? = null): Flowable<ResponseData<List<ProductBoardEntity>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getProductBoardList(agent_sell_id, batch_number, warehouse_id, product_id, word, type, pick_stock)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * is_agent_sell is a non-null Int. The response is a single ProductBoardWholeEntity rather
     * than a list.
     */
    fun getBoardAllProductList(is_agent_sell: Int, batch_number: String?, warehouse_id: String?,
                               board_id: String?): Flowable<ResponseData<ProductBoardWholeEntity>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getBoardAllProductList(is_agent_sell, batch_number, warehouse_id, board_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Threading comes from RxHelper.ioMainThread() instead of the explicit subscribeOn/observeOn
     * pair used elsewhere. The last argument to StockApi.list is always the literal true, so
     * callers cannot change it.
     */
    fun list(start: Int, limit: Int, cat_id: String? = null, order_by: String? = null,
             order_type: String? = null, word: String? = null): Flowable<ResponseData<ListData<ProductManager>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .list(start, limit, cat_id, order_by, order_type, word,true)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * owner_ids and agent_sell_ids are single strings. Any joining of several ids has to be done
     * by the caller before this call.
     */
    fun getSellAgentList(start: Int, limit: Int,owner_ids: String?, agent_sell_ids: String?, is_fifo: String?,
                         word: String?): Flowable<ResponseData<ListData<Container>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getSellAgentList(start, limit,owner_ids, agent_sell_ids, is_fifo, word)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The response payload is typed as Any, so callers get no typed body and can only rely on the
     * ResponseData wrapper.
     */
    fun saveStockChange(params: StockChangeSaveParams): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .saveStockChange(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Paged product lookup with nullable filters, including barcode. They are forwarded
     * positionally in the same order as this signature.
     */
    fun getProductList(start: Int, limit: Int, type: String?, warehouse_id: String?, word: String?,
                       cat_id: String?, owner_id: String?, batch_number: String?,
                       agent_sell_id: String?,barcode:String?): Flowable<ResponseData<ListData<Stock>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getProductList(start, limit, type, warehouse_id, word, cat_id, owner_id,
                        batch_number, agent_sell_id,barcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 商品出货批次列表
     */
    fun getProductBatchList(start: Int, limit: Int, type: String?= null, warehouse_id: String?, keyword: String?= null, is_all: String?= null,
                            cat_id: String?= null, owner_id: String?= null,
                            isSellOut: String? = null,
                            filter: String? = "0"): Flowable<ResponseData<ListData<StockProductBatchEntity>>> {
        // Arguments are reordered on the way to StockApi: cat_id and owner_id move ahead of
        // keyword and is_all. Because all of these are Strings, a mismatch with StockApi's
        // parameter order would still compile and send values under the wrong names. filter
        // defaults to "0", the same as in detail.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi::class.java)
                .getProductBatchList(start, limit, type, warehouse_id, cat_id, owner_id, keyword, is_all, isSellOut, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
