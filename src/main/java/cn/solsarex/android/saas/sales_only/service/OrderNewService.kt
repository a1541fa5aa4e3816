/*
 * Wraps OrderNewApi endpoints for owner, material and account lists and settings as Flowables.
 * Each method calls HttpUtils.retrofit with SaasSalesApp.BASE_URL, creates the OrderNewApi proxy
 * and calls one endpoint with its arguments unchanged. It then applies RxHelper.ioMainThread()
 * through compose. It is a class, not an object, so callers must instantiate it, yet it has no
 * fields, so instances share nothing and the methods can be called in any order.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.OrderNewApi
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.CommonAccountSettingEntity
import cn.solsarex.android.saas.sales_only.entity.CommonAccountSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketListEntity
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketSetParams
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketSortParams
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingListEntity
import cn.solsarex.android.saas.sales_only.entity.OwnerSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.core.Flowable

/**
 * Description :
 * 新建订单的接口
 */
class OrderNewService {

    /**
     * 货主列表
     */
    fun getOwnerCommonList(
        start: Int? = null,
        limit: Int? = null,
        keyword: String? = null,
        warehouse_id: String? = null,
        show_all: Int? = null
    ): Flowable<ResponseData<OwnerSettingListEntity>> {
        // All five filters default to null, so getOwnerCommonList() with no arguments is valid.
        // They reach OrderNewApi.getOwnerList in the order start, limit, keyword, warehouse_id,
        // show_all, and the wrapper and endpoint names differ.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .getOwnerList(start, limit, keyword, warehouse_id, show_all)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 货主设置
     */
    fun setOwner(req: OwnerSettingSetParams): Flowable<ResponseData<Any>> {
        // Sends the whole OwnerSettingSetParams as given, and the ResponseData<Any> reply offers
        // callers no typed result data.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .setOwner(req)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 物料列表
     */
    fun getMetarialList(
        start: Int? = null,
        limit: Int? = null,
        keyword: String? = null,
        show_all: Int? = null
    ): Flowable<ResponseData<CommonPlasticBasketListEntity>> {
        // Returns the whole result as one CommonPlasticBasketListEntity. getMetarialList_ takes
        // the same arguments but calls a separate endpoint returning ListData<PlasticBox>.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .getMetarialList(start, limit, keyword, show_all)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 物料列表（分页数据）
     */
    fun getMetarialList_(
        start: Int? = null,
        limit: Int? = null,
        keyword: String? = null,
        show_all: Int? = null
    ): Flowable<ResponseData<ListData<PlasticBox>>> {
        // Takes the same four optional arguments as getMetarialList and forwards them to
        // OrderNewApi.getMetarialList_, whose reply wraps PlasticBox items in ListData.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .getMetarialList_(start, limit, keyword, show_all)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 物料设置
     */
    fun setMetarial(req: CommonPlasticBasketSetParams): Flowable<ResponseData<Any>> {
        // Sends CommonPlasticBasketSetParams as given, with no field checked here before the
        // request.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .setMetarial(req)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 支出账户列表
     */
    fun getUserUsuallyAccountList(): Flowable<ResponseData<List<CommonAccountSettingEntity>>> {
        // Takes no arguments and yields a plain List of CommonAccountSettingEntity instead of a
        // ListData wrapper.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .getUserUsuallyAccountList()
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 账户设置
     */
    fun setAccount(req: CommonAccountSettingSetParams): Flowable<ResponseData<Any>> {
        // Sends CommonAccountSettingSetParams as given, and the reply payload is untyped.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .setAccount(req)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 获取默认账户
     */
    fun getDefaultAccount(): Flowable<ResponseData<Account>> {
        // Reads the default Account, and saveDefaultAccount below is the matching write call.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .getDefaultAccount()
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 设置默认账户
     */
    fun saveDefaultAccount(accountId: String?): Flowable<ResponseData<Any>> {
        // accountId may be null and is forwarded unchanged to OrderNewApi.saveDefaultAccount.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .saveDefaultAccount(accountId)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * 物料掉前排序
     *
     */
    fun updateMetarialSort(params: CommonPlasticBasketSortParams): Flowable<ResponseData<Any>> {
        // Sends the ordering held in CommonPlasticBasketSortParams as given, and the reply payload
        // is untyped.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL)
            .create(OrderNewApi::class.java)
            .updateMetarialSort(params)
            .compose(RxHelper.ioMainThread())
    }

}
