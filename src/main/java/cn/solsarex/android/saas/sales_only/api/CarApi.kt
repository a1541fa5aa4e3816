/*
 * Declares the Retrofit calls behind vehicle transport ordering: address search and parsing, city
 * and vehicle catalogues, price quotes, building and tracking orders, cancelling and paying for
 * them, coupons, saved addresses and saved routes. Retrofit turns each method into an HTTP
 * request. The JSON reply is decoded into ResponseData, often around a ListData page, and emitted
 * through an RxJava Flowable. Every annotated path starts with a slash, so Retrofit resolves it
 * against the host root of the base URL. The three @Url methods instead take their address from
 * the caller and hand back the raw ResponseBody.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.AddressAddParams
import cn.solsarex.android.saas.sales_only.entity.AddressDistinguishEntity
import cn.solsarex.android.saas.sales_only.entity.AuthorizeParams
import cn.solsarex.android.saas.sales_only.entity.BillAppealParams
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceParams
import cn.solsarex.android.saas.sales_only.entity.CarCountPriceResultEntity
import cn.solsarex.android.saas.sales_only.entity.CarOrderProgressStatusEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceAuthorizeEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderDetailEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderParams
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderResultEntity
import cn.solsarex.android.saas.sales_only.entity.CityCarEntity
import cn.solsarex.android.saas.sales_only.entity.CityCarNewEntity
import cn.solsarex.android.saas.sales_only.entity.CitySelectEntity
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.CommonRouteAddParams
import cn.solsarex.android.saas.sales_only.entity.CommonRouteEntity
import cn.solsarex.android.saas.sales_only.entity.CouponMsgEntity
import cn.solsarex.android.saas.sales_only.entity.CouponSelectEntity
import cn.solsarex.android.saas.sales_only.entity.CouponSelectParams
import cn.solsarex.android.saas.sales_only.entity.DefaultAddressEntity
import cn.solsarex.android.saas.sales_only.entity.DriverBillPayEntity
import cn.solsarex.android.saas.sales_only.entity.FreightTypeEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OtherServiceEntity
import cn.solsarex.android.saas.sales_only.entity.PathTrackEntity
import cn.solsarex.android.saas.sales_only.entity.PhoneCodeParams
import cn.solsarex.android.saas.sales_only.entity.ReasonSelectListEntity
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.VehicleRecommendEntity
import cn.solsarex.android.saas.sales_only.entity.VirtualPhoneEntity

import io.reactivex.rxjava3.core.Flowable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit implements this interface as a dynamic proxy. The Flowable return types only work if
 * the Retrofit instance that creates it has an RxJava3 call adapter factory.
 */
interface CarApi {
    /**
     * Retrofit leaves out any query parameter whose value is null, so a null keyword, city or
     * cityId is simply missing from the URL. The type default of "2" only applies to Kotlin
     * callers that omit it; Java callers see no default and must pass it.
     */
    @GET("/callCar/addressSearch")
    fun addressSearch(@Query("keyword") keyword: String?, @Query("city") city: String?, @Query("city_id") cityId: String?, @Query("type") type: String="2"): Flowable<ResponseData<ListData<CarServiceDeliverAddressEntity>>>

    /**
     * Returns a single AddressDistinguishEntity rather than a ListData page. The type parameter
     * defaults to "2", as in addressSearch.
     */
    @GET("/callCar/addressParse")
    fun addressParse(@Query("word") word: String?, @Query("type") type: String="2"): Flowable<ResponseData<AddressDistinguishEntity>>

    @GET("/callCar/indexCarOrderStatus")
    fun getCarOrderProgressStatus(): Flowable<ResponseData<CarOrderProgressStatusEntity>>

    @FormUrlEncoded
    @POST("/callCar/confirmOrder")
    fun confirmOrder(@Field("id") id: String?, @Field("confirm_type") confirmType: String?): Flowable<ResponseData<Any>>

    /**
     * All five values travel as form fields, and a null one, such as a missing callerType, is
     * dropped rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/callCar/bindVirtualPhone")
    fun bindVirtualPhone(@Field("id") id: String?, @Field("type")type:String?, @Field("phone") phone: String?, @Field("callerType") callerType: String?, @Field("calleeType") calleeType: String?): Flowable<ResponseData<VirtualPhoneEntity>>

    /**
     * getCityList and getCityListNew call different paths but decode into the same
     * CitySelectEntity list, so a caller can switch between them without changing its parsing.
     */
    @GET("/callCar/getCityList")
    fun getCityList(): Flowable<ResponseData<ListData<CitySelectEntity>>>

    @GET("/callCar/cityList")
    fun getCityListNew(): Flowable<ResponseData<ListData<CitySelectEntity>>>

    @GET("/callCar/getGoodsNameSearch")
    fun getGoodsNameSearch(): Flowable<ResponseData<ListData<FreightTypeEntity>>>

    @GET("/callCar/getPathTrack")
    fun getPathTrack(@Query("id") id: String?): Flowable<ResponseData<PathTrackEntity>>

    @GET("/callCar/getDefaultAddressData")
    fun getDefaultAddressData(): Flowable<ResponseData<DefaultAddressEntity>>

    @GET("/callCar/getCityCarList")
    fun getCityCarList(@Query("city_id") cityId: String?): Flowable<ResponseData<ListData<CityCarEntity>>>

    /**
     * The Kotlin name differs from the server path getSpecReqItem, so trace server behaviour by
     * the path.
     */
    @GET("/callCar/getSpecReqItem")
    fun getOtherServiceList(@Query("city_id") cityId: String?): Flowable<ResponseData<ListData<OtherServiceEntity>>>

    @GET("/callCar/getPackingTypeRecommend")
    fun getPackingTypeRecommend(): Flowable<ResponseData<ListData<CommonFilterSelectEntity>>>

    /**
     * startPage and pageSize are primitive Int and are always sent. Every filter is nullable and
     * is omitted from the query when null. selectCompanyState goes out as show_type and carType as
     * type.
     */
    @GET("/callCar/getOrderList")
    fun getCarServiceOrderList(
            @Query("start") startPage: Int,
            @Query("limit") pageSize: Int,
            @Query("status") status: String?,
            @Query("word") keyWord: String?,
            @Query("time_type") timeType: String?,
            @Query("start_date") startDate: String?,
            @Query("end_date") endDate: String?,
            @Query("show_type") selectCompanyState: String?,
            @Query("type") carType: String?
    ): Flowable<ResponseData<ListData<CarServiceOrderListEntity>>>

    @GET("/callCar/queryOrder")
    fun getCarServiceOrderDetail(@Query("id") orderId: String?): Flowable<ResponseData<CarServiceOrderDetailEntity>>

    @POST("/callCar/getPrice")
    fun carCountPrice(@Body params: CarCountPriceParams?): Flowable<ResponseData<CarCountPriceResultEntity>>

    /**
     * type comes before keyword and has a default, so a Kotlin caller relying on it must name the
     * later argument. For example, getVehicleList(keyword = "van") posts type=2 and keyword=van.
     */
    @FormUrlEncoded
    @POST("/callCar/getVehicleList")
    fun getVehicleList(@Field("type") type:String? = "2", @Field("keyword") keyword: String?): Flowable<ResponseData<ListData<CityCarNewEntity>>>

    /**
     * As in getVehicleList, type is defaulted ahead of a required argument. weight is posted as a
     * string, so the caller formats the number.
     */
    @FormUrlEncoded
    @POST("/callCar/getRecommendVehicle")
    fun getRecommendVehicle(@Field("type") type:String? = "2", @Field("weight") weight: String?): Flowable<ResponseData<VehicleRecommendEntity>>

    /**
     * cancelRole is posted as cancel_role, and a null reason is omitted rather than sent as an
     * empty field.
     */
    @FormUrlEncoded
    @POST("/callCar/cancelOrder")
    fun cancelOrder(@Field("id") id: String?, @Field("reason") reason: String?, @Field("cancel_role") cancelRole: String?): Flowable<ResponseData<Any>>

    @FormUrlEncoded
    @POST("/callCar/offlinePay")
    fun offlinePay(@Field("id") id: String?): Flowable<ResponseData<Any>>

    /**
     * The result comes back untyped as Any inside ResponseData, so the caller must cast or convert
     * whatever the server puts there.
     */
    @GET("/callCar/getAuthorizeUrl")
    fun getAuthorizeUrl(): Flowable<ResponseData<Any>>

    @GET
    fun getCaptchaData(@Url url: String?): Flowable<ResponseBody>

    /**
     * Both the target address and the payload come from the caller. params goes through the body
     * converter, and the reply is returned raw for the caller to decode.
     */
    @POST
    fun getPhoneCode(@Url url: String?, @Body params: PhoneCodeParams?): Flowable<ResponseBody>

    @POST
    fun saveAuthorize(@Url url: String?, @Body params: AuthorizeParams?): Flowable<ResponseBody>

    /**
     * This path and the callback below sit under /callCarCommon rather than /callCar.
     */
    @GET("/callCarCommon/getAuthorizeData")
    fun getAuthorizeData(): Flowable<ResponseData<CarServiceAuthorizeEntity>>

    /**
     * The caller's proof value is sent as the code query parameter.
     */
    @GET("/callCarCommon/huolalaAuthCallback")
    fun getAuthorizeCallBack(@Query("code") proof: String?): Flowable<ResponseData<Any>>

    /**
     * Paged with start and limit, with an optional search term that is dropped when null. It
     * decodes into the same CarServiceDeliverAddressEntity list type as addressSearch.
     */
    @GET("/callCar/addressList")
    fun getAddressBookList(
            @Query("start") startPage: Int,
            @Query("limit") pageSize: Int,
            @Query("search") keyWord: String?
    ): Flowable<ResponseData<ListData<CarServiceDeliverAddressEntity>>>

    @GET("/callCar/addressDetail")
    fun getAddressBookDetail(@Query("id") addressId: String?): Flowable<ResponseData<CarServiceDeliverAddressEntity>>

    /**
     * saveAddress and updateAddress post the same AddressAddParams type to different paths, so
     * only the path separates insert from update.
     */
    @POST("/callCar/insertAddress")
    fun saveAddress(@Body params: AddressAddParams?): Flowable<ResponseData<Any>>

    @POST("/callCar/updateAddress")
    fun updateAddress(@Body params: AddressAddParams?): Flowable<ResponseData<Any>>

    @FormUrlEncoded
    @POST("/callCar/deleteAddress")
    fun deleteAddress(@Field("id") addressId: String?): Flowable<ResponseData<Any>>

    /**
     * Takes an order id, not an address id, and posts it under the field name id.
     */
    @FormUrlEncoded
    @POST("/callCar/saveOrderAddrToCommonWay")
    fun saveOrderAddressToCommonWay(@Field("id") orderId: String?): Flowable<ResponseData<Any>>

    @POST("/callCar/buildOrder")
    fun saveOrder(@Body carServiceOrderParams: CarServiceOrderParams?): Flowable<ResponseData<CarServiceOrderResultEntity>>

    @POST("/callCar/getCouponsList")
    fun getCouponsList(@Body params: CouponSelectParams?): Flowable<ResponseData<ListData<CouponSelectEntity>>>

    /**
     * Paging here uses page_size and page_no instead of start and limit, and size comes first. For
     * example, getAllCouponsList(20, 1) asks for page 1 with 20 coupons.
     */
    @GET("/callCar/getAllCouponsList")
    fun getAllCouponsList(@Query("page_size") pageSize: Int, @Query("page_no") pageNo: Int): Flowable<ResponseData<ListData<CouponSelectEntity>>>

    @GET("/callCar/getCouponMsg")
    fun getCouponMsg(): Flowable<ResponseData<CouponMsgEntity>>

    @FormUrlEncoded
    @POST("/callCar/pickCoupon")
    fun pickCoupon(@Field("code_id") codeId: String?): Flowable<ResponseData<Any>>

    /**
     * waybill_id is posted as id, and price is a string, so the caller formats the amount. This is
     * one of the few form posts that returns a typed entity.
     */
    @FormUrlEncoded
    @POST("/callCar/billPay")
    fun billPay(@Field("id") waybill_id: String?, @Field("price") price: String?, @Field("fee_type") feeType: String?): Flowable<ResponseData<DriverBillPayEntity>>

    @POST("/callCar/billAppeal")
    fun saveBillAppeal(@Body params: BillAppealParams?): Flowable<ResponseData<Any>>

    /**
     * The country_id argument is posted under the field name id.
     */
    @FormUrlEncoded
    @POST("/callCar/deleteWay")
    fun deleteCommonRoute(@Field("id") country_id: String?): Flowable<ResponseData<Any>>

    /**
     * saveCommonRoute and updateCommonRoute post the same CommonRouteAddParams type and differ
     * only by path.
     */
    @POST("/callCar/insertWay")
    fun saveCommonRoute(@Body params: CommonRouteAddParams?): Flowable<ResponseData<Any>>

    @POST("/callCar/updateWay")
    fun updateCommonRoute(@Body params: CommonRouteAddParams?): Flowable<ResponseData<Any>>

    /**
     * Uses the same start, limit and search paging as getAddressBookList.
     */
    @GET("/callCar/commonWayList")
    fun getCommonWayList(
            @Query("start") startPage: Int,
            @Query("limit") pageSize: Int,
            @Query("search") keyWord: String?
    ): Flowable<ResponseData<ListData<CommonRouteEntity>>>

    @GET("/callCar/wayDetail")
    fun getCommonRouteDetail(@Query("id") id: String?): Flowable<ResponseData<CommonRouteEntity>>

    @GET("/callCar/getCancelReason")
    fun getCancelReasonList(): Flowable<ResponseData<ListData<ReasonSelectListEntity>>>

}
