/*
 * Wraps the stock endpoints of StockApi_New so screens can query stock, goods categories,
 * warehouses, batches, containers and owners. Each method builds a Retrofit proxy for
 * SaasSalesApp.BASE_URL and passes its arguments straight through. It returns the resulting
 * Flowable with the request moved onto the IO scheduler and results delivered on the Android main
 * thread. No state is kept between calls, so the methods can be called in any order, and nothing
 * is sent until the returned Flowable is subscribed.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.StockApi_New
import cn.solsarex.android.saas.sales_only.entity.BatchInfo
import cn.solsarex.android.saas.sales_only.entity.Container
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.StockList_New
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Stateless singleton; every method asks HttpUtils.retrofit for a Retrofit instance and creates a
 * StockApi_New proxy on each call instead of holding one in a field.
 */
object StockService_New {


    /**
     * 查询库存列表
     * @param start Int
     * @param limit Int
     * @param keyword String?
     * @param cat_id String?
     * @param batch_type String?
     * @param warehouse_id String?
     * @param batch_number String?
     * @param container_no String?
     * @param shop_id String?
     * @param is_all String?
     * @param is_show_down String?
     * @param is_finish String?
     * @param owner_id String?
     * @return Flowable<ResponseData<StockList_New>>
     */
    fun get_stock_list(start: Int,limit: Int,keyword: String?,cat_id: String?, batch_type: String?, warehouse_id: String?, batch_number: String?,
                       container_no: String?,shop_id: String?,is_all: String?,is_show_down: String?,is_finish:   String?,owner_id: String?): Flowable<ResponseData<StockList_New>> {
        // start and limit are passed as given, and the eleven nullable filters are forwarded in
        // the order the API method declares them; since all are String?, swapping two arguments
        // still compiles and would send a value under the wrong name.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi_New::class.java)
           .get_stock_list(start,limit,keyword,cat_id, batch_type, warehouse_id, batch_number,
                container_no,shop_id,is_all,is_show_down,is_finish,owner_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 查询商品分类
     * @param warehouse_id String
     * @return Flowable<ResponseData<ListData<GoodsCategory>>>
     */
    fun get_cat_list(warehouse_id: String): Flowable<ResponseData<ListData<GoodsCategory>>>{
        // Categories are requested for one warehouse; subscribeOn(io) keeps the network call off
        // the caller's thread and observeOn(mainThread) lets subscribers update views directly.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi_New::class.java)
            .get_cat_list(warehouse_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 获取仓库列表
     * @param shop_id String
     * @param filter_warehouse String?
     * @return Flowable<ResponseData<ListData<Warehouse>>>
     */
    fun get_warehouse_list(shop_id: String,filter_warehouse: String? = null): Flowable<ResponseData<ListData<Warehouse>>>{
        // filter_warehouse defaults to null, so callers that only have a shop_id can call
        // get_warehouse_list(shopId) and the null is forwarded unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi_New::class.java)
            .get_warehouse_list(shop_id,filter_warehouse)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取批次号列表
     * @param shop_id String
     * @return Flowable<ResponseData<ListData<BatchInfo>>>
     */
    fun get_batch_list(shop_id: String): Flowable<ResponseData<ListData<BatchInfo>>>{
        // Batches here are selected by shop only; getBuyComplainBatchList below returns the same
        // BatchInfo shape but filters by supplier_id and buy_id and is paged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi_New::class.java)
            .get_batch_list(shop_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取指定采购单的批次号列表
     */
    fun getBuyComplainBatchList(start: Int, limit: Int, supplier_id: String?, buy_id: String?): Flowable<ResponseData<ListData<BatchInfo>>>{
        // Unlike get_batch_list, this takes no shop_id; start and limit page the result and the
        // nullable supplier_id and buy_id are forwarded as they are.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi_New::class.java)
            .getBuyComplainBatchList(start,limit,supplier_id,buy_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }



    /**
     * 获取货柜号列表
     * @param shop_id String
     * @param owner_id String
     * @return Flowable<ResponseData<ListData<Container>>>
     */
    fun get_container_list(shop_id: String, owner_id: String): Flowable<ResponseData<ListData<Container>>>{
        // Both shop_id and owner_id are non-null, so callers must have an owner chosen before
        // containers can be listed.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi_New::class.java)
            .get_container_list(shop_id,owner_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取货主列表
     * @param shop_id String
     * @return Flowable<ResponseData<ListData<OwnerInfo>>>
     */
    fun get_owner_list(shop_id: String): Flowable<ResponseData<ListData<OwnerInfo>>>{
        // Uses the same scheduling as the other methods, so errors as well as results reach
        // subscribers on the main thread.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockApi_New::class.java)
            .get_owner_list(shop_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }




}
