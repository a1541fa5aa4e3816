/*
 * Wraps each finance endpoint of the Retrofit interface FinanceApi in a one-line function that
 * returns the interface's Flowable with its threading already set. Every function gets a Retrofit
 * instance from HttpUtils.retrofit for SaasSalesApp.BASE_URL, creates FinanceApi from it, forwards
 * its arguments and applies subscribeOn(Schedulers.io()) and
 * observeOn(AndroidSchedulers.mainThread()). The object has no fields, so its functions may be
 * called in any order and share nothing between calls. Data goes from the caller's arguments into
 * the request and comes back as a ResponseData wrapper on the main thread. Nothing here
 * subscribes, so no request is sent until the caller subscribes to the returned Flowable.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.FinanceApi
import cn.solsarex.android.saas.sales_only.entity.AccountDebt
import cn.solsarex.android.saas.sales_only.entity.AccountsType
import cn.solsarex.android.saas.sales_only.entity.AdvancePaymentDetailEntity
import cn.solsarex.android.saas.sales_only.entity.AdvancePaymentListEntity
import cn.solsarex.android.saas.sales_only.entity.CollectionCountEntity
import cn.solsarex.android.saas.sales_only.entity.CustomAccountBody
import cn.solsarex.android.saas.sales_only.entity.CustomAccountData
import cn.solsarex.android.saas.sales_only.entity.CustomAnalysisListEntity
import cn.solsarex.android.saas.sales_only.entity.CustomBaseDetailEntity
import cn.solsarex.android.saas.sales_only.entity.CustomFinancialListEntity
import cn.solsarex.android.saas.sales_only.entity.CustomSetResult
import cn.solsarex.android.saas.sales_only.entity.CustomSharePost
import cn.solsarex.android.saas.sales_only.entity.CustomTodayListData
import cn.solsarex.android.saas.sales_only.entity.CustomTodayOweListData
import cn.solsarex.android.saas.sales_only.entity.CustomerAmountsData
import cn.solsarex.android.saas.sales_only.entity.CustomerBorrowDetail
import cn.solsarex.android.saas.sales_only.entity.CustomerDocData
import cn.solsarex.android.saas.sales_only.entity.CustomerOwed
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDetail
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsDocBody
import cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsResultEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerType
import cn.solsarex.android.saas.sales_only.entity.Employee
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.ReturnBoxDetail
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayParams
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams
import cn.solsarex.android.saas.sales_only.entity.Share
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import retrofit2.http.Query

/**
 * A Kotlin object, so callers use FinanceService.name without creating an instance. Each call
 * repeats the HttpUtils.retrofit lookup and the FinanceApi creation instead of keeping one service
 * in a field.
 */
object FinanceService {

    /**
     * Customer account list, paged by start and limit. Unlike the other filters, filterOwed
     * defaults to an empty string rather than null, so a non-null value always reaches FinanceApi.
     * The other optional filters default to null. Arguments go through in declaration order, so
     * any reordering here or in FinanceApi must be done on both sides.
     */
    fun getCustomerAccountsData(start: Int, limit: Int, keyword: String? = null, filterOwed: String = "", typeId: String? = null,  shopId: String? = null, begin_date:String? = null, end_date:String?= null, orderBy: String? = null, orderType: String? =null): Flowable<ResponseData<CustomerAmountsData>> {
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
        // results and errors on the Android main thread so subscribers can update views. Unit
        // tests that have no Android looper need the RxAndroidPlugins scheduler hook to replace
        // the main-thread scheduler.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomerAccountsData(start, limit, keyword, filterOwed, typeId, shopId, begin_date, end_date, orderBy, orderType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 商户欠款列表
     */
    fun getCustomCounterList(start: Int, limit: Int, keyword: String?, date: String?, shopId: String?, order_by: String?, order_type: String?): Flowable<ResponseData<CustomTodayOweListData>> {
        // None of these parameters has a default, so callers must pass null explicitly for unused
        // filters such as date or order_type.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomCounterList(start, limit, keyword, date, shopId, order_by, order_type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 收款记录列表
     */
    fun getCustomReceiptList2(start: Int, limit: Int, keyword: String?, date: String?, shopId: String?, order_by: String?, order_type: String?,start_date:String?, end_date:String?): Flowable<ResponseData<CustomTodayListData>> {
        // All nine values are forwarded by position, with start_date and end_date last after
        // order_type. Every filter is nullable with no default, so each call site must supply all
        // nine.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomReceiptList2(start, limit, keyword, date, shopId, order_by, order_type,start_date,end_date).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 获取商户类型
     */
    fun getCustomTypeList(@Query("start") start: Int, @Query("limit") limit: Int): Flowable<ResponseData<ListData<CustomerType>>> {
        // Only the paging pair is forwarded, so no filter or ordering can be applied through this
        // wrapper.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomTypeList(start, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 商户账目列表
     */
    fun getCustomDocList(customId: String, start: Int, limit: Int, beginDate:String? = null, endDate:String?= null, filterPay:String? = null, filterOwed:String?= null, filterReturn:String? = null, paymentType:String?= null, orderNo:String?= null, createUserId:String?= null, shopId:String?= null, payStateId:String?= null, accountId:String?= null): Flowable<ResponseData<CustomerDocData>> {
        // Fourteen arguments go through by position. customId is required and non-null, and every
        // filter after limit defaults to null, so a caller can name just the ones it needs, e.g.
        // getCustomDocList(id, 0, 20, beginDate = d1, endDate = d2).
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomDocList(customId, start, limit, beginDate, endDate, filterPay, filterOwed, filterReturn, paymentType, orderNo, createUserId, shopId, payStateId, accountId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Takes the same filters as getCustomDocList without filterPay, filterOwed and filterReturn,
     * and returns the same CustomerDocData type. Here customId is nullable, and a null id is
     * forwarded to FinanceApi.getOwedOrder unchanged.
     */
    fun getOwedOrder(customId: String?, start: Int, limit: Int, beginDate:String? = null, endDate:String?= null,  paymentType:String?= null, orderNo:String?= null, createUserId:String?= null, shopId:String?= null, payStateId:String?= null, accountId:String?= null): Flowable<ResponseData<CustomerDocData>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getOwedOrder(customId, start, limit, beginDate, endDate, paymentType, orderNo, createUserId, shopId, payStateId, accountId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Extends the getOwedOrder parameter list with real_custom_id, order_by and order_type, added
     * after accountId. Both customId and real_custom_id are forwarded, and this wrapper does not
     * reconcile them.
     */
    fun getCustomReceiptList(customId: String?, start: Int, limit: Int, beginDate:String? = null, endDate:String?= null,  paymentType:String?= null, orderNo:String?= null, createUserId:String?= null, shopId:String?= null, payStateId:String?= null, accountId:String?= null, real_custom_id:String?= null, order_by:String?= null, order_type:String?= null): Flowable<ResponseData<CustomerDocData>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomReceiptList(customId, start, limit, beginDate, endDate, paymentType, orderNo, createUserId, shopId, payStateId, accountId, real_custom_id, order_by, order_type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 商户仓库列表
     */
    fun getStoreList(start: Int, limit: Int, keyword: String? = "", filter_shop: String? = "0", state: String? = null): Flowable<ResponseData<ListData<Shop>>> {
        // Parameters are declared as keyword, filter_shop, state but forwarded as keyword, state,
        // filter_shop, so this swap must match FinanceApi.getStoreList's order. keyword defaults
        // to an empty string, filter_shop to "0" and state to null, so a plain getStoreList(0, 20)
        // still sends non-null keyword and filter_shop values.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java)
                .getStoreList(start, limit, keyword, state, filter_shop)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 获取商户发布的所有标题模版
     */
    fun getCustomSharePostList(): Flowable<ResponseData<ListData<CustomSharePost>>> {
        // Takes no arguments, so no paging or filter can be applied to this list.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomSharePostList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 分享账单内容
     */
    fun shareSuccess(id: String?): Flowable<ResponseData<Any>> {
        // Returns ResponseData<Any>, so callers can rely only on the wrapper's fields, not on a
        // typed payload. A null id is forwarded as is.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).shareSuccess(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAccountsTypeList(start: Int, limit: Int, type: Int? = null): Flowable<ResponseData<ListData<AccountsType>>> {
        // The third FinanceApi argument is fixed at the string "0" and callers cannot set it. type
        // is an optional Int that defaults to null.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getAccountsTypeList(start, limit, "0", type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getEmployeeList(start: Int, limit: Int, shop_id: String?, name: String? = null): Flowable<ResponseData<ListData<Employee>>> {
        // FinanceApi.getEmployeeList takes six values, and this wrapper fixes the third and fifth
        // to "0", passing shop_id fourth and name sixth. For example, getEmployeeList(0, 20,
        // shopId) sends (0, 20, "0", shopId, "0", null).
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getEmployeeList(start, limit, "0", shop_id, "0", name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 老板,经理,维护员的员工列表
     */
    fun getEmployeeListMaintainer(start: Int, limit: Int, name: String?): Flowable<ResponseData<ListData<Employee>>> {
        // Unlike getEmployeeList, this variant sends no shop and no fixed values, only paging and
        // the nullable name.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getEmployeeListMaintainer(start, limit, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCustomerReceiptsDetail(receipt_id: String?): Flowable<ResponseData<CustomerReceiptsDetail>> {
        // Forwards to getCustomerReceiptsDetailNew rather than a method of the same name, so
        // renaming either side means keeping this mapping in step.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomerReceiptsDetailNew(receipt_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCustomerBorrowDetail(borrow_id: String?): Flowable<ResponseData<CustomerBorrowDetail>> {
        // A null borrow_id is passed straight through. Any missing-id handling happens beyond this
        // wrapper.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomerBorrowDetail(borrow_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun revokeCustomerBorrow(borrow_id: String?): Flowable<ResponseData<Any>> {
        // Revocation returns ResponseData<Any>. An earlier getCustomerBorrowDetail result is not
        // refreshed here, so a caller showing it must fetch it again.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).revokeCustomerBorrow(borrow_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getReturnBoxDetail(return_id: String?): Flowable<ResponseData<ReturnBoxDetail>> {
        // A single-record detail lookup by return_id. A null id is forwarded unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getReturnBoxDetail(return_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    fun customerReceipts(body: CustomerReceiptsBody): Flowable<ResponseData<Any>> {
        // customerReceipts and newCustomerReceipts take the same CustomerReceiptsBody but call
        // different FinanceApi methods. This one yields ResponseData<Any>, while
        // newCustomerReceipts returns a CustomerReceiptsResultEntity.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).customerReceipts(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 查单收款
     */
    fun newCustomerReceipts(body: CustomerReceiptsBody): Flowable<ResponseData<CustomerReceiptsResultEntity>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).newCustomerReceipts(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 客户账单详情收款
     */
    fun customerReceiptsByDoc(body: CustomerReceiptsDocBody): Flowable<ResponseData<Any>> {
        // Takes CustomerReceiptsDocBody rather than CustomerReceiptsBody, so a body built for
        // customerReceipts cannot be passed here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).customerReceiptsByDoc(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 首页快捷收款新增退货
     */
    fun customAccount(body: CustomAccountBody): Flowable<ResponseData<CustomAccountData>> {
        // The body is handed to FinanceApi as given, with no checks in this wrapper, and the
        // result comes back as CustomAccountData.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).customAccount(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * There are three owed-amount variants. This one and getCustomerOwedAmountSales accept
     * nullable ids and an optional warehouse_id that defaults to null. newGetCustomerOwedAmount
     * requires both ids to be non-null and takes no warehouse.
     */
    fun getCustomerOwedAmount(custom_id: String?, shop_id: String?, warehouse_id: String? = null): Flowable<ResponseData<CustomerOwed>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomerOwedAmount(custom_id, shop_id, warehouse_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 获取客户应收金额
     */
    fun newGetCustomerOwedAmount(custom_id: String, shop_id: String): Flowable<ResponseData<CustomerOwed>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).newGetCustomerOwedAmount(custom_id, shop_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Same signature as getCustomerOwedAmount but forwards to
     * FinanceApi.getCustomerOwedAmountSales. Choosing between the two selects the endpoint, not
     * different arguments.
     */
    fun getCustomerOwedAmountSales(custom_id: String?, shop_id: String?, warehouse_id: String? = null): Flowable<ResponseData<CustomerOwed>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomerOwedAmountSales(custom_id, shop_id, warehouse_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * init_amount_set has no default even though it follows defaulted parameters, so every call
     * must supply it. Pass it either by position after all eight earlier values or by name, e.g.
     * getShareOwedOrder(id, init_amount_set = v).
     */
    fun getShareOwedOrder(customId: String?,
                          beginDate:String? = null,
                          endDate:String?= null,
                          orderNo:String?= null,
                          createUserId:String?= null,
                          shopId:String?= null,
                          accountId:String?= null,
                          ids:String?= null, init_amount_set:String?): Flowable<ResponseData<Share>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getShareOwedOrder(customId, beginDate, endDate, orderNo, createUserId, shopId, accountId, ids, init_amount_set)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    fun receiptPay(params: SellPayParams?): Flowable<ResponseData<SellPayEntity>> {
        // params is nullable and passed through unchanged, so this wrapper does no null handling
        // before the request.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).receiptPay(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    fun receiptPayQuery(params: SellPayQueryParams?): Flowable<ResponseData<SellPayQueryEntity>> {
        // Runs the query once per subscription and does no polling, so any repeated checking after
        // receiptPay is up to the caller.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).receiptPayQuery(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 商户账单详情
     */
    fun getCustomCounterOwedList(customId: String?, start: Int, limit: Int, beginDate:String? = null, endDate:String?= null,  orderNo:String?= null, pay_state_id:String?= null, filte:String? = null, accountId:String?= null, show_type:String?= null, real_custom_id:String?= null, word:String?= null, deal_type_id:String?= null, sell_user_id:String?= null, create_user_id:String?= null, shopId:String?=null): Flowable<ResponseData<CustomerDocData>> {
        // Sixteen values are forwarded by position, with shopId last after create_user_id. Every
        // filter after limit defaults to null, so callers usually pass them by name.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomCounterOwedList(customId, start, limit, beginDate, endDate, orderNo, pay_state_id, filte, accountId, show_type, real_custom_id, word, deal_type_id, sell_user_id, create_user_id, shopId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * filte is a required Int placed before the date filters, so positional callers must give it
     * fourth, e.g. getCustomOwedList(id, 0, 20, f). In this list shopId comes after createUserId,
     * and word is last.
     */
    fun getCustomOwedList(customId: String?, start: Int, limit: Int, filte:Int, beginDate:String? = null, endDate:String?= null, paymentType:String?= null, orderNo:String?= null, createUserId:String?= null, shopId:String? = null, payStateId:String?= null, accountId:String?= null, word:String?= null): Flowable<ResponseData<CustomerDocData>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomOwedList(customId, start, limit, filte, beginDate, endDate, paymentType, orderNo, createUserId, shopId, payStateId, accountId, word).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 预收订单列表接口
     */
    fun getAdvancePaymentOrderList(start: Int, limit: Int, beginDate:String?, endDate:String?, deal_user_id:String?, deal_user_type:String?, shop_id:String?): Flowable<ResponseData<ListData<AdvancePaymentListEntity>>> {
        // All seven parameters lack defaults. Callers must write out nulls for unused filters,
        // including the deal_user_id and deal_user_type pair.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getAdvancePaymentOrderList(start, limit, beginDate, endDate, deal_user_id, deal_user_type, shop_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 预收-预支单详情
     */
    fun getOtherReceivable(other_receivable_id: String?): Flowable<ResponseData<AccountDebt>> {
        // Returns a single AccountDebt for the given id, and a null id is forwarded unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getOtherReceivable(other_receivable_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 其他应收和其他应收撤回
     */
    fun revokeOtherReceivable(other_receivable_id: String?): Flowable<ResponseData<Any>> {
        // Takes the same other_receivable_id used by getOtherReceivable and returns an untyped Any
        // payload.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).revokeOtherReceivable(other_receivable_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 预收订单详情
     */
    fun getAdvancePaymentDetail(prepareReceiptId: String?): Flowable<ResponseData<AdvancePaymentDetailEntity>> {
        // getAdvancePaymentDetail and getAdvanceChargeDetail both return
        // AdvancePaymentDetailEntity but call different FinanceApi methods, so one entity type
        // serves both kinds of record.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getAdvancePaymentDetail(prepareReceiptId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 预收单撤回
     */
    fun revokeAdvancePaymentOrder(id: String?): Flowable<ResponseData<Any>> {
        // Revokes by id with an Any payload, the same shape as revokeAdvanceChargeOrder uses for
        // the other record kind.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).revokeAdvancePaymentOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 预支详情
     */
    fun getAdvanceChargeDetail(preparePayId: String?): Flowable<ResponseData<AdvancePaymentDetailEntity>> {
        // Takes a preparePayId rather than the prepareReceiptId used by getAdvancePaymentDetail.
        // Passing the wrong kind of id is not caught here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getAdvanceChargeDetail(preparePayId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 预支付单撤回
     */
    fun revokeAdvanceChargeOrder(id: String?): Flowable<ResponseData<Any>> {
        // Both revocations accept a nullable id and forward it unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).revokeAdvanceChargeOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 账务首页中员工积压客户及金额 获取
     */
    fun getCollectionCountByUser(): Flowable<ResponseData<CollectionCountEntity>> {
        // Takes no arguments, so no user is passed from here, and which user's counts come back is
        // decided beyond this wrapper.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCollectionCountByUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 记录老板/经理查看积压客户列表的时间
     */
    fun updateCollectionLog(): Flowable<ResponseData<Any>> {
        // A no-argument write returning ResponseData<Any>. Nothing here ties it to
        // getCollectionCountByUser, so the order of the two calls is the caller's choice.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).updateCollectionLog()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 商户详情自定义 获取设置显示内容列表
     */
    fun getCustomSetDetail(cols_type: String?): Flowable<ResponseData<CustomSetResult>> {
        // Returns a CustomSetResult selected by cols_type. customSetSave takes that same type, so
        // a caller can load one object, edit it and save it back.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomSetDetail(cols_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 商户详情自定义 保存自定义内容
     */
    fun customSetSave(customSet: CustomSetResult): Flowable<ResponseData<Any>> {
        // The whole CustomSetResult is sent as given, with no merging against the loaded copy.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).customSetSave(customSet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取历史搜索
     */
    fun getSearchHistory(): Flowable<ResponseData<ListData<String>>> {
        // History comes back as a ListData of plain strings, with no paging arguments.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getSearchHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 清除历史搜索
     */
    fun emptySearchHistory(): Flowable<ResponseData<Any>> {
        // Takes no arguments, so this wrapper offers no way to remove a single entry.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).emptySearchHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 商户详情页 基本信息
     */
    fun getCustomBaseDetail(custom_id: String?): Flowable<ResponseData<CustomBaseDetailEntity>> {
        // A null custom_id is forwarded as is to the base-detail request.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomBaseDetail(custom_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 商户详情页 往来记录
     */
    fun getCustomDetailFinancialLog(start:Int, limit:Int, custom_id: String?): Flowable<ResponseData<CustomFinancialListEntity>> {
        // Paged log for one customer. Unlike most list calls here, custom_id comes after start and
        // limit.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomDetailFinancialLog(start, limit, custom_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 商户详情页 往来记录统计
     */
    fun getCustomerFinancialTrend(custom_id: String?, time_type: String?, start_date: String?, end_date: String?): Flowable<ResponseData<CustomAnalysisListEntity>> {
        // time_type, start_date and end_date are nullable strings forwarded in that order after
        // custom_id. No date formatting or validation happens in this wrapper.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).getCustomerFinancialTrend(custom_id, time_type, start_date, end_date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取收款单分享信息接口
     */
    fun shareReceiptOrder(receipt_id: String?): Flowable<ResponseData<Share>> {
        // Returns the same Share type as getShareOwedOrder, but for a single receipt_id rather
        // than a filtered set of orders.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(FinanceApi::class.java).shareReceiptOrder(receipt_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
