/*
 * Declares the Retrofit endpoints for money owed and collected: customer debts and their
 * documents, receipts and payments, advance receipts and payments, borrowing, other receivables,
 * employee and store lookups, statement column settings and shared posters. Each method only
 * describes an HTTP request. Retrofit builds the implementation, and the RxJava 3 Flowable it
 * returns stays idle until something subscribes. Most list calls page with start and limit and
 * take many nullable filters, which Retrofit leaves out of the URL when null, so callers narrow a
 * query by passing values. Responses are decoded into the ResponseData envelope, with ListData
 * wrapping paged results. Request payloads come in three forms: typed bodies serialized by the
 * converter, form-encoded fields, and one multipart part.
 */
package cn.solsarex.android.saas.sales_only.api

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

import io.reactivex.rxjava3.core.Flowable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 账款
 */
interface FinanceApi {

    /**
     *  收款- 今日欠款 客户搜索列表
     */
    @GET("/financialLog/customCounterOwedList")
    fun getCustomCounterOwedList(@Query("custom_id") customId: String?,
                        @Query("start") start: Int,
                        @Query("limit") limit: Int,
                        @Query("start_date") beginDate: String?,
                        @Query("end_date") endDate: String?,
                        @Query("order_no") orderNo: String?,
                        @Query("pay_state_id") pay_state_id: String?,
                        @Query("filte") filte: String?,
                        @Query("account_id") accountId: String?,
                        @Query("show_type") show_type: String?,
                        @Query("real_custom_id") real_custom_id: String?,
                        @Query("word") word: String?,
                        @Query("deal_type_id") deal_type_id: String?,
                        @Query("sell_user_id") sell_user_id: String?,
                        @Query("create_user_id") create_user_id: String?,
                        @Query("shop_id") shopId: String?): Flowable<ResponseData<CustomerDocData>>

    /**
     * 收款-今日欠款客户列表
     */
    @GET("/financialLog/customCounterList")
    fun getCustomCounterList(@Query("start") start: Int,
                             @Query("limit") limit: Int,
                             @Query("keyword") keyword: String?,
                             @Query("date") date: String?,
                             @Query("shop_id") shop_id: String?,
                             @Query("order_by") order_by: String?,
                             @Query("order_type") order_type: String?): Flowable<ResponseData<CustomTodayOweListData>>

    /**
     * 收款-收款列表
     */
    @GET("/receipt/customReceiptList")
    fun getCustomReceiptList2(@Query("start") start: Int,
                              @Query("limit") limit: Int,
                              @Query("keyword") keyword: String?,
                              @Query("date") date: String?,
                              @Query("shop_id") shop_id: String?,
                              @Query("order_by") order_by: String?,
                              @Query("order_type") order_type: String?,
                              @Query("start_date") start_date: String?,
                              @Query("end_date") end_date: String?): Flowable<ResponseData<CustomTodayListData>>

    /**
     * 客户列表
     */
    @GET("/financialLog/customList")
    fun getCustomerAccountsData(@Query("start") start: Int,
                                @Query("limit") limit: Int,
                                @Query("keyword") keyword: String?,
                                @Query("filter_owed") filterOwed: String?,
                                @Query("type_id") typeId: String?,
                                @Query("shop_id") shopId: String?,
                                @Query("begin_date") begin_date: String?,
                                @Query("end_date") end_date: String?,
                                @Query("order_by") order_by: String?,
                                @Query("order_type") order_type: String?): Flowable<ResponseData<CustomerAmountsData>>

    /**
     * Pages customer types with only start and limit. Both are non-null Ints and are sent on every
     * call, so each request names an explicit page. Results come back as CustomerType items inside
     * the ListData wrapper.
     */
    @GET("/customType/index")
    fun getCustomTypeList(@Query("start") start: Int, @Query("limit") limit: Int): Flowable<ResponseData<ListData<CustomerType>>>

    /**
     * The Kotlin names beginDate and endDate are sent as start_date and end_date, so the wire
     * names differ from the parameter names. deal_user_id, deal_user_type and shop_id filter
     * further. Each nullable filter is dropped from the query when null, so passing null for all
     * of them leaves only start and limit in the URL.
     */
    @GET("/prepareReceipt/getOrderList")
    fun getAdvancePaymentOrderList(@Query("start") start: Int,
                                   @Query("limit") limit: Int,
                                   @Query("start_date") beginDate: String?,
                                   @Query("end_date") endDate: String?,
                                   @Query("deal_user_id") deal_user_id: String?,
                                   @Query("deal_user_type") deal_user_type: String?,
                                   @Query("shop_id") shop_id: String?): Flowable<ResponseData<ListData<AdvancePaymentListEntity>>>

    /**
     * Sends a bare GET with no query parameters and decodes a single CollectionCountEntity rather
     * than a list. It shares the collect path with updateCollectionLog, getCustomSharePostList and
     * shareSuccess near the end of this interface.
     */
    @GET("/collect/getCollectionCountByUser")
    fun getCollectionCountByUser(): Flowable<ResponseData<CollectionCountEntity>>

    /**
     *  客户欠款详情
     */
    @GET("/financialLog/customCounterOwedList")
    fun getCustomOwedList(@Query("custom_id") customId: String?,
                          @Query("start") start: Int,
                          @Query("limit") limit: Int,
                          @Query("filte") filte: Int,
                          @Query("start_date") beginDate: String?,
                          @Query("end_date") endDate: String?,
                          @Query("payment_type") paymentType: String?,
                          @Query("order_no") orderNo: String?,
                          @Query("create_user_id") createUserId: String?,
                          @Query("shop_id") shopId: String?,
                          @Query("pay_state_id") payStateId: String?,
                          @Query("account_id") accountId: String?,
                          @Query("word") word: String?,
                          @Query("show_type") show_type: Int = 2): Flowable<ResponseData<CustomerDocData>>

    /**
     * 客户欠款详情-单据标签列表
     */
    @GET("/financialLog/customDetail")
    fun getCustomDocList(@Query("custom_id") customId: String?,
                         @Query("start") start: Int,
                         @Query("limit") limit: Int,
                         @Query("begin_date") beginDate: String?,
                         @Query("end_date") endDate: String?,
                         @Query("filter_pay") filterPay: String?,
                         @Query("filter_owed") filterOwed: String?,
                         @Query("filter_return") filterReturn: String?,
                         @Query("payment_type") paymentType: String?,
                         @Query("order_no") orderNo: String?,
                         @Query("create_user_id") createUserId: String?,
                         @Query("shop_id") shopId: String?,
                         @Query("pay_state_id") payStateId: String?,
                         @Query("account_id") accountId: String?): Flowable<ResponseData<CustomerDocData>>

    /**
     * 账款操作-客户详情-基本信息
     */
    @GET("/financialLog/customBaseDetail")
    fun getCustomBaseDetail(@Query("custom_id") custom_id: String?): Flowable<ResponseData<CustomBaseDetailEntity>>

    /**
     * 账款操作-客户详情-欠款单据
     */
    @GET("/financialLog/customOwedList")
    fun getOwedOrder(@Query("custom_id") customId: String?,
                     @Query("start") start: Int,
                     @Query("limit") limit: Int,
                     @Query("start_date") beginDate: String?,
                     @Query("end_date") endDate: String?,
                     @Query("payment_type") paymentType: String?,
                     @Query("order_no") orderNo: String?,
                     @Query("create_user_id") createUserId: String?,
                     @Query("shop_id") shopId: String?,
                     @Query("pay_state_id") payStateId: String?,
                     @Query("account_id") accountId: String?): Flowable<ResponseData<CustomerDocData>>

    /**
     * 账款操作-客户详情-欠款单据-分享
     */
    @GET("/receipt/shareOwedOrder")
    fun getShareOwedOrder(@Query("custom_id") customId: String?,
                          @Query("start_date") beginDate: String?,
                          @Query("end_date") endDate: String?,
                          @Query("order_no") orderNo: String?,
                          @Query("create_user_id") createUserId: String?,
                          @Query("shop_id") shopId: String?,
                          @Query("account_id") accountId: String?,
                          @Query("ids") ids: String?,
                          @Query("init_amount_set") init_amount_set: String?): Flowable<ResponseData<Share>>

    // 账款操作-客户详情-收款记录
    @GET("/financialLog/customReceiptList")
    fun getCustomReceiptList(@Query("custom_id") customId: String?,
                             @Query("start") start: Int,
                             @Query("limit") limit: Int,
                             @Query("start_date") beginDate: String?,
                             @Query("end_date") endDate: String?,
                             @Query("payment_type") paymentType: String?,
                             @Query("order_no") orderNo: String?,
                             @Query("create_user_id") createUserId: String?,
                             @Query("shop_id") shopId: String?,
                             @Query("pay_state_id") payStateId: String?,
                             @Query("account_id") accountId: String?,
                             @Query("real_custom_id") real_custom_id: String?,
                             @Query("order_by") order_by: String?,
                             @Query("order_type") order_type: String?): Flowable<ResponseData<CustomerDocData>>

    // 账款操作-客户详情-资金变动历史
    @GET("/financialLog/customDetailFinancialLog")
    fun getCustomDetailFinancialLog(@Query("start") start: Int,
                                    @Query("limit") limit: Int,
                                    @Query("custom_id") custom_id: String?): Flowable<ResponseData<CustomFinancialListEntity>>

    // 账款操作-实付-客户(销售开单一致)
    @GET("/receipt/getCustomOwedAmount")
    fun getCustomerOwedAmountSales(@Query("custom_id") custom_id: String?,
                                   @Query("shop_id") shop_id: String?,
                                   @Query("warehouse_id") warehouse_id: String?): Flowable<ResponseData<CustomerOwed>>

    // 账款操作-实付-供应商(采购开单一致)
    @GET("/financialLog/getCustomOwedAmount")
    fun getCustomerOwedAmount(@Query("custom_id") custom_id: String?,
                              @Query("shop_id") shop_id: String?,
                              @Query("warehouse_id") warehouse_id: String?): Flowable<ResponseData<CustomerOwed>>

    // 账款操作-实付
    @POST("/receipt/add")
    fun newCustomerReceipts(@Body body: CustomerReceiptsBody): Flowable<ResponseData<CustomerReceiptsResultEntity>>

    // 账款操作-实付
    @POST("/financialLog/customDefaultPay")
    fun customerReceipts(@Body body: CustomerReceiptsBody): Flowable<ResponseData<Any>>

    /**
     * Posts to customOrderPay with a CustomerReceiptsDocBody, where customerReceipts posts a
     * CustomerReceiptsBody to customDefaultPay. The converter serializes the typed body to the
     * request payload. The reply is typed as ResponseData<Any>, so callers get no typed result
     * object back, only the envelope.
     */
    @POST("/financialLog/customOrderPay")
    fun customerReceiptsByDoc(@Body body: CustomerReceiptsDocBody): Flowable<ResponseData<Any>>

    // 账款操作-获取代付信息
    @GET("/receipt/getCustomOwedAmount")
    fun newGetCustomerOwedAmount(@Query("custom_id") custom_id: String?, @Query("shop_id") shop_id: String?): Flowable<ResponseData<CustomerOwed>>

    // 账款操作-资金账户
    @GET("/paymentType/index")
    fun getAccountsTypeList(@Query("start") start: Int, @Query("limit") limit: Int, @Query("state") state: String?, @Query("type") type: Int?): Flowable<ResponseData<ListData<AccountsType>>>

    // 账款操作-收款记录-收款详情
    @GET("/financialLog/customPayDetail")
    fun getCustomerReceiptsDetail(@Query("receipt_id") receipt_id: String?): Flowable<ResponseData<CustomerReceiptsDetail>>

    /**
     * Takes the same receipt_id query and returns the same CustomerReceiptsDetail type as
     * getCustomerReceiptsDetail, but calls /receipt/detail instead of
     * /financialLog/customPayDetail. The two are interchangeable only as far as both endpoints
     * fill the same fields. A null id leaves receipt_id out of the URL entirely.
     */
    @GET("/receipt/detail")
    fun getCustomerReceiptsDetailNew(@Query("receipt_id") receipt_id: String?): Flowable<ResponseData<CustomerReceiptsDetail>>

    // 装箱管理-详情
    @GET("/metarialReturn/detail")
    fun getReturnBoxDetail(@Query("return_id") return_id: String?): Flowable<ResponseData<ReturnBoxDetail>>

    // 获取其他应收款详情
    @GET("/otherReceivable/detail")
    fun getOtherReceivable(@Query("other_receivable_id") other_receivable_id: String?): Flowable<ResponseData<AccountDebt>>

    // 撤销其他应收款详情
    @GET("/otherReceivable/revoke")
    fun revokeOtherReceivable(@Query("other_receivable_id") other_receivable_id: String?): Flowable<ResponseData<Any>>

    // 账款操作-预收账款-详情
    @GET("/prepareReceipt/detail")
    fun getAdvancePaymentDetail(@Query("prepareReceiptId") prepareReceiptId: String?): Flowable<ResponseData<AdvancePaymentDetailEntity>>

    // 账款操作-预收账款-撤销
    @FormUrlEncoded
    @POST("/prepareReceipt/revoke")
    fun revokeAdvancePaymentOrder(@Field("id") id: String?): Flowable<ResponseData<Any>>

    // 账款操作-预付账款-详情
    @GET("/preparePay/detail")
    fun getAdvanceChargeDetail(@Query("preparePayId") preparePayId: String?): Flowable<ResponseData<AdvancePaymentDetailEntity>>

    // 账款操作-预付账款-撤销
    @FormUrlEncoded
    @POST("/preparePay/revoke")
    fun revokeAdvanceChargeOrder(@Field("id") id: String?): Flowable<ResponseData<Any>>

    // 客户管理-员工
    @GET("/user/index")
    fun getEmployeeList(@Query("start") start: Int,
                        @Query("limit") limit: Int,
                        @Query("state") state: String?,
                        @Query("shop_id") shop_id: String?,
                        @Query("bind_status") bind_status: String?,
                        @Query("name") name: String?): Flowable<ResponseData<ListData<Employee>>>

    // 客户管理-员工
    @GET("/user/userList")
    fun getEmployeeListMaintainer(@Query("start") start: Int,
                                  @Query("limit") limit: Int,
                                  @Query("name") name: String?): Flowable<ResponseData<ListData<Employee>>>

    // 客户管理-获取门店列表
    @GET("/shop/index")
    fun getStoreList(@Query("start") start: Int, @Query("limit") limit: Int,
                     @Query("name") keyword: String?, @Query("state") state: String?,
                     @Query("filter_shop") filter_shop: String?): Flowable<ResponseData<ListData<Shop>>>

    // 账款操作-借款-撤销
    @Multipart
    @POST("/borrow/revoke")
    fun revokeCustomerBorrow(@Part("borrow_id") borrow_id: String?): Flowable<ResponseData<Any>>

    // 账款操作-借款-详情
    @GET("/borrow/detail")
    fun getCustomerBorrowDetail(@Query("borrow_id") borrow_id: String?): Flowable<ResponseData<CustomerBorrowDetail>>


    // -------------------------------------------------------------
    // -----------------------个人中心-----------------------------

    // 对账单-客户 账户设置 初始欠款 新增自定义栏目
    @POST("/columnsSet/save")
    fun customSetSave(@Body customSet: CustomSetResult): Flowable<ResponseData<Any>>

    // 对账单-客户 账户设置 详情
    @GET("/columnsSet/detail")
    fun getCustomSetDetail(@Query("cols_type") cols_type: String?): Flowable<ResponseData<CustomSetResult>>

    // 对账单-客户 账户设置 是否显示初始欠款
    @POST("/financialLog/customAccount")
    fun customAccount(@Body body: CustomAccountBody): Flowable<ResponseData<CustomAccountData>>

    // 对账单-搜索客户-删除搜索记录
    @GET("/financialLog/emptySearchHistory")
    fun emptySearchHistory(): Flowable<ResponseData<Any>>

    // 对账单-搜索客户-搜索记录
    @GET("/financialLog/getSearchHistory")
    fun getSearchHistory(): Flowable<ResponseData<ListData<String>>>

    /**
     * Every filter is a nullable String, and null ones are omitted. A call may therefore send any
     * subset of custom_id, time_type and the two date bounds, for example only custom_id and
     * time_type with both dates null.
     */
    @GET("/dataCenter/getCustomerFinancialTrend")
    fun getCustomerFinancialTrend(@Query("custom_id") custom_id:String?, @Query("time_type") time_type:String?, @Query("start_date") start_date:String?,@Query("end_date") end_date:String?): Flowable<ResponseData<CustomAnalysisListEntity>>

    /**
     * The converter serializes the SellPayParams body, and the reply decodes into a SellPayEntity.
     * It pairs with receiptPayQuery, which posts SellPayQueryParams to /receipt/queryPay and
     * returns a SellPayQueryEntity.
     */
    @POST("/receipt/pay")
    fun receiptPay(@Body params: SellPayParams?): Flowable<ResponseData<SellPayEntity>>

    /**
     * Each subscription to the returned Flowable issues a new HTTP request. Subscribing to the
     * same Flowable again repeats the query without rebuilding the params object.
     */
    @POST("/receipt/queryPay")
    fun receiptPayQuery(@Body params: SellPayQueryParams?): Flowable<ResponseData<SellPayQueryEntity>>

    /**
     * A POST with neither body nor parameters. Retrofit sends it with an empty request body, and
     * the typed result is only the ResponseData envelope around an untyped payload.
     */
    @POST("/collect/updateCollectionLog")
    fun updateCollectionLog(): Flowable<ResponseData<Any>>

    /**
     * Unlike the other ListData endpoints here, it takes no start or limit. The client cannot ask
     * for a particular page and receives whatever list the single response holds.
     */
    @GET("/collect/getList")
    fun getCustomSharePostList(): Flowable<ResponseData<ListData<CustomSharePost>>>

    /**
     * Sends id as a field in an application/x-www-form-urlencoded body, as the two revoke calls
     * for advance receipts and advance payments also do. A null id is left out of the form rather
     * than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("/collect/clickCollect")
    fun shareSuccess(@Field("id") id: String?): Flowable<ResponseData<Any>>

    /**
     * Returns the same Share type as getShareOwedOrder, so callers can handle shared receipts and
     * shared owed documents with the same code. Only receipt_id is sent, and it is dropped from
     * the URL when null.
     */
    @GET("/receipt/shareReceiptOrder")
    fun shareReceiptOrder(@Query("receipt_id")receipt_id:String?):Flowable<ResponseData<Share>>
}
