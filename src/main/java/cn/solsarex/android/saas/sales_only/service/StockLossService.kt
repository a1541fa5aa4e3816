/*
 * Wraps the StockLossApi endpoints for saving, listing, viewing, revoking and deleting loss
 * orders, and for the stock-cost permission check, each returning a Flowable of ResponseData.
 * Every method creates the API from HttpUtils.retrofit(SaasSalesApp.BASE_URL), forwards its
 * arguments, subscribes on the IO pool and observes on the Android main thread. The object holds
 * no state.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.StockLossApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.StockLoss
import cn.solsarex.android.saas.sales_only.entity.StockLossDetail
import cn.solsarex.android.saas.sales_only.entity.StockLossSaveBody
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

object StockLossService {

    /**
     * 保存/新增报损单
     */
    fun save(body: StockLossSaveBody): Flowable<ResponseData<StockLossDetail>> {
        // The same StockLossDetail type comes back from save and from getStockLossDetailData.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockLossApi::class.java).save(body)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 报损单列表
     */
    fun getStockLossList(
        start: Int,
        limit: Int,
        state: Int?,
        warehouse_id: String? = null,
        order_no: String? = null,
        begin_date: String? = null,
        end_date: String? = null,
        create_user_id: String? = SpUtils.getString("sp_user_id"),
        shop_id: String? = SpUtils.getString("sp_shop_id")
    ): Flowable<ResponseData<ListData<StockLoss>>> {
        // Kotlin evaluates the SpUtils defaults at each call where the argument is omitted, so the
        // stored user and shop ids current at that moment are sent. Passing null explicitly sends
        // null instead of falling back to them. Example: getStockLossList(0, 20, null) sends start
        // 0, limit 20, state null, nulls for the four filters, and the two stored ids.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockLossApi::class.java).getStockLossList(
            start, limit, state, warehouse_id, order_no, begin_date, end_date, create_user_id,
            shop_id
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 详情
     */
    fun getStockLossDetailData(loss_id: String?): Flowable<ResponseData<StockLossDetail>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockLossApi::class.java).getStockLossDetailData(loss_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 撤销
     */
    fun revoke(loss_id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockLossApi::class.java).revoke(loss_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 删除
     */
    fun delete(loss_id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockLossApi::class.java).delete(loss_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 检查是否显示库存成本权限
     */
    fun checkShowStockPriceAuth(): Flowable<ResponseData<String>> {
        // The permission result arrives as a String body, not a boolean, and reading it is up to
        // the caller.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(StockLossApi::class.java).checkShowStockPriceAuth()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
