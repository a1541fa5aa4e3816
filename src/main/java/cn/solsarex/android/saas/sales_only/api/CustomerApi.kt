/*
 * Declares the Retrofit calls for customer records: several list queries, detail, save and delete,
 * car numbers attached to a customer, phone changes, linked-customer checks, receipt revocation,
 * customer categories and initial-balance records. Each method returns a ResponseData-wrapped
 * result through an RxJava Flowable. Two methods take a raw okhttp RequestBody, which leaves the
 * content type and encoding to the caller. getCustomCreditData is the only method that fills a
 * parameter from SpUtils.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.CheckCustomerOverDueResult
import cn.solsarex.android.saas.sales_only.entity.CustomSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Customer2
import cn.solsarex.android.saas.sales_only.entity.CustomerCategory
import cn.solsarex.android.saas.sales_only.entity.CustomerCreditEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerDetail
import cn.solsarex.android.saas.sales_only.entity.CustomerSaveParams
import cn.solsarex.android.saas.sales_only.entity.InitAmountRecord
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ListData_2
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SendMsgData
import cn.solsarex.android.saas.sales_only.entity.recharges.CertAddressBean

import io.reactivex.rxjava3.core.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Several methods share a path and differ only in parameters or result type. Kotlin overload
 * resolution picks the variant, and each variant builds its own query.
 */
interface CustomerApi {

    @GET("/custom/getCustomLinkCustomList")
    fun getCustomLinkCustomList(@Query("custom_id") custom_id: String?): Flowable<ResponseData<ListData<Customer>>>

    @GET("/custom/getCustomListByName")
    fun getCustomListByName(@Query("name") name: String?): Flowable<ResponseData<ListData<Customer>>>

    /**
     * This getList overload adds type_id. shopId is non-null, so shop_id is always sent, while a
     * null categoryId or keyWord is omitted.
     */
    @GET("/custom/getCustomList")
    fun getList(@Query("start") startPage: Int,
                @Query("limit") pageSize: Int,
                @Query("type_id") categoryId: String?,
                @Query("keyword") keyWord: String?,
                @Query("shop_id") shopId: String): Flowable<ResponseData<ListData<Customer>>>

    /**
     * Same path without type_id. For example, getList(0, 20, null, shop) sends only start=0,
     * limit=20 and shop_id.
     */
    @GET("/custom/getCustomList")
    fun getList(@Query("start") startPage: Int,
                @Query("limit") pageSize: Int,
                @Query("keyword") keyWord: String?,
                @Query("shop_id") shopId: String): Flowable<ResponseData<ListData<Customer>>>

    /**
     * showAll is a required String, so show_all is always in the query.
     */
    @GET("/custom/usualList")
    fun getUsualList(@Query("start") startPage: Int,
                     @Query("limit") pageSize: Int,
                     @Query("show_all") showAll: String,
                     @Query("keyword") keyWord: String?): Flowable<ResponseData<ListData<Customer>>>

    /**
     * The body parameter is non-null, so Kotlin rejects a null at compile time instead of Retrofit
     * throwing at runtime.
     */
    @POST("/custom/setUsual")
    fun setUsualCustom(@Body params: CustomSettingSetParams): Flowable<ResponseData<Any>>

    @GET("/custom/checkCustomOverdue")
    fun checkCustomOverdue(@Query("custom_id") custom_id: String?, @Query("warehouse_id") warehouse_id: String?): Flowable<ResponseData<CheckCustomerOverDueResult>>

    /**
     * The shopId default is evaluated on every call that omits it, not once, and Java callers get
     * no default at all. The path sits under /sell rather than /custom.
     */
    @GET("/sell/getCustomCreditData")
    fun getCustomCreditData(@Query("custom_id") custom_id: String?, @Query("shop_id") shopId: String = SpUtils.getString("sp_shop_id")): Flowable<ResponseData<CustomerCreditEntity>>

    /**
     * list and list2 share /custom/index. list adds need_san and decodes into Customer, while
     * list2 leaves need_san out and decodes into Customer2.
     */
    @GET("/custom/index")
    fun list(@Query("start") startPage: Int,
             @Query("limit") pageSize: Int,
             @Query("area_id") areaId: String?,
             @Query("type_id") categoryId: String?,
             @Query("state") state: String?,
             @Query("keyword") keyWord: String?,
             @Query("need_san") needSan: String?): Flowable<ResponseData<ListData<Customer>>>

    @GET("/custom/index")
    fun list2(@Query("start") startPage: Int,
              @Query("limit") pageSize: Int,
              @Query("area_id") areaId: String?,
              @Query("type_id") categoryId: String?,
              @Query("state") state: String?,
              @Query("keyword") keyWord: String?): Flowable<ResponseData<ListData<Customer2>>>

    /**
     * The page type here is ListData_2 with plain String items rather than entities.
     */
    @GET("/custom/getCarNumber")
    fun getCarCode(@Query("custom_id") custom_id: String?): Flowable<ResponseData<ListData_2<String>>>

    /**
     * addCarCode and deleteCarCode post the same two fields to different paths.
     */
    @FormUrlEncoded
    @POST("/custom/addCarNumber")
    fun addCarCode(@Field("custom_id") custom_id: String?, @Field("car_number") car_number: String?): Flowable<ResponseData<Any>>

    @FormUrlEncoded
    @POST("/custom/removeCarNumber")
    fun deleteCarCode(@Field("custom_id") custom_id: String?, @Field("car_number") car_number: String?): Flowable<ResponseData<Any>>

    /**
     * sms_code is posted as code, and the reply carries a CertAddressBean rather than Any.
     */
    @FormUrlEncoded
    @POST("/custom/changeCustomPhone")
    fun changeCustomPhone(@Field("custom_id") custom_id: String?, @Field("phone") phone: String?, @Field("code") sms_code: String?, @Field("key") key: String?, @Field("redirect_url") redirect_url: String?): Flowable<ResponseData<CertAddressBean>>

    /**
     * The caller builds the whole body, including its media type, and gets back SendMsgData.
     */
    @POST("/custom/changeCustomPhoneCheck")
    fun changeCustomPhoneCheck(@Body requestBody: RequestBody): Flowable<ResponseData<SendMsgData>>

    @GET("/custom/checkCustomLink")
    fun checkCustomLink(@Query("custom_id") custom_id: String?, @Query("link_custom_ids") link_custom_ids: String?): Flowable<ResponseData<Any>>

    /**
     * 账款接收
     */
    @FormUrlEncoded
    @POST("/financialLog/revokeReceive")
    fun revokeReceipts(@Field("receipt_id") id: String?): Flowable<ResponseData<Any>>

    /**
     * Posts the same receipt_id field as revokeReceipts, but to /receipt/revoke.
     */
    @FormUrlEncoded
    @POST("/receipt/revoke")
    fun revoke(@Field("receipt_id") id: String?): Flowable<ResponseData<Any>>

    /**
     * 客户
     */
    @GET("/custom/detail")
    fun getDetail(@Query("custom_id") id: String?): Flowable<ResponseData<CustomerDetail>>

    /**
     * save takes a non-null params object. editSave accepts null, which Retrofit rejects at call
     * time. Both return the saved Customer.
     */
    @POST("/custom/save")
    fun save(@Body customerBody: CustomerSaveParams): Flowable<ResponseData<Customer>>

    @POST("/custom/editSave")
    fun editSave(@Body customerBody: CustomerSaveParams?): Flowable<ResponseData<Customer>>

    @FormUrlEncoded
    @POST("/custom/delete")
    fun delete(@Field("custom_id") id: String): Flowable<ResponseData<Any>>

    /**
     * Both id lists travel as single query strings on a GET.
     */
    @GET("/custom/setCustomSave")
    fun setCustomSave(@Query("custom_ids") custom_ids: String?, @Query("user_ids") user_ids: String?): Flowable<ResponseData<Any>>

    @POST("/custom/importCustom")
    fun importCustomer(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    /**
     * 客户分类
     */
    @GET("/customType/index")
    fun getCategoryList(@Query("start") startPage: Int, @Query("limit") pageSize: Int, @Query("keyword") keyword: String?): Flowable<ResponseData<ListData<CustomerCategory>>>

    /**
     * name and notes are non-null, so both fields are always posted; notes goes out as note.
     */
    @FormUrlEncoded
    @POST("/customType/save")
    fun saveCategory(@Field("name") name: String, @Field("note") notes: String): Flowable<ResponseData<Any>>

    /**
     * The category id is posted as type_id and is non-null, so it is always present.
     */
    @FormUrlEncoded
    @POST("/customType/delete")
    fun deleteCategory(@Field("type_id") id: String): Flowable<ResponseData<Any>>

    /**
     * 初始化欠款批量
     */
    @GET("/custom/getInitList")
    fun getInitAmountList(@Query("start") startPage: Int, @Query("limit") pageSize: Int, @Query("custom_id") customId: String?): Flowable<ResponseData<ListData<InitAmountRecord>>>
}
