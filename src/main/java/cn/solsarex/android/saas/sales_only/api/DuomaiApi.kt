/*
 * Declares the Retrofit endpoints for a store module: saving the store, managing its categories
 * and products, paging and acting on its orders, uploading images and fetching share data.
 * Retrofit generates the implementation at runtime. Each call returns a cold RxJava 3 Flowable, so
 * nothing is sent until something subscribes, and each subscription issues a fresh request. Write
 * calls take a caller-built RequestBody, so the caller chooses the payload format and media type.
 * Most reads are decoded into the ResponseData envelope, while a few return a raw ResponseBody.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.duomai.DuomaiInfo
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodList
import cn.solsarex.android.saas.sales_only.entity.duomai.OrderItem
import cn.solsarex.android.saas.sales_only.entity.duomai.ShopInfo

import io.reactivex.rxjava3.core.Flowable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface DuomaiApi {

    /**
     * The path starts with a slash, so Retrofit resolves it against the host root of the base URL
     * and drops any path segments the base URL carries; the same holds for every endpoint here.
     */
    @POST("/dmStore/storeSave")
    fun editOrAddShop(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreCategory/setDm_product_name")
    fun setCategoryName(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreCategory/save")
    fun addOrEditCategory(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreCategory/deleted")
    fun deleteCategory(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreCategory/setOrderBy")
    fun categorySort(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreCategory/setState")
    fun setCategorySate(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreProduct/setState")
    fun setGoodState(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreProduct/setHot")
    fun setHotGood(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreProduct/deleted")
    fun deleteGood(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreProduct/save")
    fun editOrAddGood(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmStoreProduct/updateProduct")
    fun updateProduct(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @GET("/dmStore/storeDetail")
    fun getShopInfo(@Query("dm_store_id") dm_store_id:String): Flowable<ResponseData<ShopInfo>>

    /**
     * Returns the raw body instead of ResponseData, so the caller must parse it and close it;
     * getShareInfo, getQrCode and uploadImg work the same way.
     */
    @GET("/dmStore/getStoreOrderData")
    fun getStoreOrderData(@Query("dm_store_id") dm_store_id:String): Flowable<ResponseBody>

    /**
     * The store id is nullable; Retrofit leaves a query parameter out of the URL when its value is
     * null.
     */
    @GET("/dmStore/getShareIndexInfo")
    fun getShareInfo(@Query("dm_store_id") dm_store_id:String?): Flowable<ResponseBody>

    @GET("/dmStore/getXcxShareQrCode")
    fun getQrCode(@Query("id") dm_store_id: String): Flowable<ResponseBody>

    @Multipart
    @POST("/upload/image")
    fun uploadImg(@Part requestBody: List<MultipartBody.Part>): Flowable<ResponseBody>

    /**
     * start and limit page the results. word and category_ids are dropped from the URL when null,
     * while the Int filters are sent on every call.
     */
    @GET("/dmStoreProduct/index")
    fun getGoodList(@Query("dm_store_id")dm_store_id: String,
                    @Query("status")status: String,
                    @Query("start")start: Int,
                    @Query("limit")limit: Int,
                    @Query("market_attr")market_attr: Int,
                    @Query("word")word: String?,
                    @Query("category_ids")category_ids: String?,
                    @Query("is_store")is_store: Int
                    ): Flowable<ResponseData<GoodList>>

    /**
     * Either product id may be null and is then omitted, so a lookup can send dm_product_id,
     * product_id or both alongside the required store id.
     */
    @GET("/dmStoreProduct/detail")
    fun getGoodDetail(@Query("dm_product_id") dm_product_id: String?,
                      @Query("product_id") product_id: String?,
                      @Query("dm_store_id") dm_store_id: String):Flowable<ResponseData<GoodItem>>

    @GET("/dmStoreCategory/index")
    fun getCategoryList(@Query("dm_store_id")dm_store_id: String?): Flowable<ResponseData<List<GoodCategory>>>

    @GET("/dmOrder/orderList")
    fun getOrderList(@Query("dm_store_id")storeId: String?,
                     @Query("state")state: String?,
                     @Query("sort_type")sortType: Int,
                     @Query("start")start: Int,
                     @Query("limit")limit: Int,
                     @Query("key_name")key_name: String?,
                     @Query("start_date")start_date: String?,
                     @Query("end_date")end_date: String?
                     ): Flowable<ResponseData<ListData<OrderItem>>>

    @GET("/dmOrder/orderDetail")
    fun getOrderDetail(@Query("order_sn")orderSn: String): Flowable<ResponseData<OrderItem>>

    @POST("/dmOrder/orderAccept")
    fun takeOrder(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmOrder/OrderCancel")
    fun cancelOrder(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @POST("/dmOrder/orderTake")
    fun confirmOrder(@Body requestBody: RequestBody): Flowable<ResponseData<Any>>

    @GET("/dmStore/index")
    fun loadStoreIndex(): Flowable<ResponseData<DuomaiInfo>>
}
