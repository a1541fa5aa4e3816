/*
 * Wraps endpoints of CarApi as functions that each return a Flowable the caller subscribes to. The
 * endpoints cover car-service cities and vehicle models, saved routes, the address book, price
 * estimates, coupons, orders and bills, authorization and virtual phone binding. Every function
 * takes the same path: it asks HttpUtils for a Retrofit built on SaasSalesApp.BASE_URL and creates
 * a CarApi proxy from it. It then calls the CarApi method of the same name with its own arguments
 * unchanged, and moves subscription onto the IO scheduler and delivery onto the Android main
 * thread. The object holds no state, so the functions have no required call order among
 * themselves.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.CarApi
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
import cn.solsarex.android.saas.sales_only.util.HttpUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.ResponseBody

/**
 * A Kotlin object, so callers use CarService.someCall() with no instance. It declares no fields,
 * so concurrent callers share nothing here beyond what HttpUtils itself keeps.
 */
object CarService {

    /**
     * 市场授权页面数据
     */
    fun getAuthorizeUrl(): Flowable<ResponseData<Any>> {
        // This chain is the pattern every function below repeats. Each call looks up the Retrofit
        // for BASE_URL again and creates a new CarApi proxy. subscribeOn(Schedulers.io()) moves
        // the subscription, and the request work that starts on subscribe, onto the IO pool.
        // observeOn(AndroidSchedulers.mainThread()) delivers results and errors on the UI thread,
        // so subscribers may touch views directly. Dropping observeOn would deliver on an IO
        // thread.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getAuthorizeUrl()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取开通车服务的城市的车型列表
     */
    fun getCityCarList(city_id: String?): Flowable<ResponseData<ListData<CityCarEntity>>> {
        // city_id is forwarded exactly as given, null included. Any defaulting for a missing city
        // happens in CarApi or on the server, not here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCityCarList(city_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取开通车服务的城市列表
     */
    fun getCityList(): Flowable<ResponseData<ListData<CitySelectEntity>>> {
        // Takes no arguments, so the result depends only on the server and whatever HttpUtils
        // attaches to the request.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCityList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same return type as getCityList but backed by its own CarApi method, so callers can switch
     * between the two without changing how they read the list.
     */
    fun getCityListNew(): Flowable<ResponseData<ListData<CitySelectEntity>>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCityListNew()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取常用路线列表
     */
    fun getCommonWayList(start: Int, limit: Int, search: String?): Flowable<ResponseData<ListData<CommonRouteEntity>>> {
        // start and limit are both Int and forwarded in that order, so a swapped call still
        // compiles but asks a different question: (0, 20) and (20, 0) send different values.
        // search may be null and is passed through as is.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCommonWayList(start, limit, search)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-保存常用路线
     */
    fun saveCommonRoute(params: CommonRouteAddParams?): Flowable<ResponseData<Any>> {
        // Returns ResponseData<Any>, so success is read from the response wrapper rather than a
        // typed payload. A null params is forwarded without any check here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).saveCommonRoute(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取常用路线详情
     */
    fun getCommonRouteDetail(id: String?): Flowable<ResponseData<CommonRouteEntity>> {
        // The id is passed through untouched; no local validation means a null or blank id reaches
        // CarApi as is.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCommonRouteDetail(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-编辑更新常用路线
     */
    fun updateCommonRoute(params: CommonRouteAddParams?): Flowable<ResponseData<Any>> {
        // Shares CommonRouteAddParams with saveCommonRoute; only the CarApi method differs, so the
        // params object decides which route is edited.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).updateCommonRoute(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-删除常用路线
     */
    fun deleteCommonRoute(id: String?): Flowable<ResponseData<Any>> {
        // Like the other delete and update calls, the result carries no typed payload.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).deleteCommonRoute(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取地址簿
     */
    fun getAddressBookList(start: Int, limit: Int, search: String?): Flowable<ResponseData<ListData<CarServiceDeliverAddressEntity>>> {
        // Same start/limit argument order as getCommonWayList; keep the two consistent when paging
        // either list.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getAddressBookList(start, limit, search)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-地址簿地址模糊搜索
     */
    fun addressSearch(keyword: String?, city: String?, city_id: String?): Flowable<ResponseData<ListData<CarServiceDeliverAddressEntity>>> {
        // Three nullable Strings are forwarded positionally. A swapped city and city_id would
        // still compile, so keep the argument order aligned with CarApi.addressSearch.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).addressSearch(keyword, city, city_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-地址识别
     */
    fun addressParse(word: String?): Flowable<ResponseData<AddressDistinguishEntity>> {
        // word is the raw text; the parsed fields come back typed as AddressDistinguishEntity
        // rather than as a list.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).addressParse(word)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-新增地址簿
     */
    fun saveAddress(params: AddressAddParams?): Flowable<ResponseData<Any>> {
        // Uses the same AddressAddParams type as updateAddress; the two differ only in the CarApi
        // method called.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).saveAddress(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-编辑更新地址簿
     */
    fun updateAddress(params: AddressAddParams?): Flowable<ResponseData<Any>> {
        // Any id needed to pick the edited entry travels inside params, since no separate id
        // argument exists.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).updateAddress(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取地址簿详情
     */
    fun getAddressBookDetail(id: String?): Flowable<ResponseData<CarServiceDeliverAddressEntity>> {
        // Returns a single CarServiceDeliverAddressEntity, the same type the list and search calls
        // return per item.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getAddressBookDetail(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-删除地址簿
     */
    fun deleteAddress(id: String?): Flowable<ResponseData<Any>> {
        // Result is ResponseData<Any>; callers check the wrapper for success.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).deleteAddress(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取其他类型服务列表
     */
    fun getOtherServiceList(city_id: String?): Flowable<ResponseData<ListData<OtherServiceEntity>>> {
        // city_id is forwarded unchanged, like getCityCarList.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getOtherServiceList(city_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-车价测算
     */
    fun carCountPrice(params: CarCountPriceParams?): Flowable<ResponseData<CarCountPriceResultEntity>> {
        // The typed result CarCountPriceResultEntity is returned as is; no pricing logic runs on
        // the client here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).carCountPrice(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取优惠券列表
     */
    fun getCouponsList(params: CouponSelectParams?): Flowable<ResponseData<ListData<CouponSelectEntity>>> {
        // Coupon filtering is carried entirely by CouponSelectParams; compare getAllCouponsList,
        // which pages by size and number instead.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCouponsList(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-保存订单
     */
    fun saveOrder(params: CarServiceOrderParams?): Flowable<ResponseData<CarServiceOrderResultEntity>> {
        // Unlike the other save calls, this returns a typed CarServiceOrderResultEntity, so
        // callers can read the created order's result fields.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).saveOrder(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-订单列表
     */
    fun getCarServiceOrderList(
            start: Int, limit: Int, status: String?, word: String?, time_type: String?,
            start_date: String?, end_date: String?, show_type: String?, type: String?): Flowable<ResponseData<ListData<CarServiceOrderListEntity>>> {
        // Nine arguments are forwarded positionally in the declared order. Seven of them are
        // String?, so a reordering in CarApi would not be caught by the compiler; keep both
        // signatures in step.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java)
                .getCarServiceOrderList(start, limit, status, word, time_type, start_date, end_date, show_type, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-订单详情
     */
    fun getCarServiceOrderDetail(id: String?): Flowable<ResponseData<CarServiceOrderDetailEntity>> {
        // The id is forwarded as given; the detail is one CarServiceOrderDetailEntity.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCarServiceOrderDetail(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-取消订单
     */
    fun cancelOrder(id: String?, reason: String?, cancel_role: String? = null): Flowable<ResponseData<Any>> {
        // cancel_role defaults to null, so two-argument calls still compile and send a null role
        // to CarApi.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).cancelOrder(id, reason, cancel_role)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取订单取消原因列表
     */
    fun getCancelReasonList(): Flowable<ResponseData<ListData<ReasonSelectListEntity>>> {
        // Takes no arguments; the reason list comes entirely from the server.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCancelReasonList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 车服务-订单起始地址收藏到常用路线
     */
    fun saveOrderAddressToCommonWay(id: String?): Flowable<ResponseData<Any>> {
        // Only the order id is sent; the addresses to save are not supplied by the client.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).saveOrderAddressToCommonWay(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-订单申请账单
     */
    fun saveBillAppeal(params: BillAppealParams?): Flowable<ResponseData<Any>> {
        // Result is ResponseData<Any>; failure surfaces through the wrapper or onError.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).saveBillAppeal(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-账单支付
     */
    fun billPay(id: String?, price: String?, fee_type: String? = null): Flowable<ResponseData<DriverBillPayEntity>> {
        // price is a String, not a number, and is forwarded without parsing. fee_type defaults to
        // null so callers may omit it.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).billPay(id, price, fee_type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-路径轨迹
     */
    fun getPathTrack(id: String?): Flowable<ResponseData<PathTrackEntity>> {
        // Returns the whole track as a single PathTrackEntity for the given id.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getPathTrack(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-授权数据
     */
    fun getAuthorizeData(): Flowable<ResponseData<CarServiceAuthorizeEntity>> {
        // Returns typed CarServiceAuthorizeEntity data, unlike the three url-taking calls that
        // follow.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getAuthorizeData()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-获取图形验证码
     */
    fun getCaptchaData(url: String?): Flowable<ResponseBody> {
        // Returns a raw ResponseBody, not ResponseData, so the caller must read and interpret the
        // bytes itself. The url argument is passed to CarApi unchanged alongside the BASE_URL
        // Retrofit.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCaptchaData(url)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-发送验证码
     */
    fun getPhoneCode(url: String?, params: PhoneCodeParams?): Flowable<ResponseBody> {
        // Also a raw ResponseBody with a caller-supplied url; any success flag must be parsed by
        // the caller from the body.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getPhoneCode(url, params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车服务-保存授权
     */
    fun saveAuthorize(url: String?, params: AuthorizeParams?): Flowable<ResponseBody> {
        // Same raw-body shape as getPhoneCode; params is forwarded even when null.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).saveAuthorize(url, params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 授权码提交回调
     */
    fun getAuthorizeCallBack(code: String?): Flowable<ResponseData<Any>> {
        // The code is forwarded as is; the result is an untyped ResponseData<Any>.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getAuthorizeCallBack(code)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取所有优惠券列表
     */
    fun getAllCouponsList(page_size: Int, page_no: Int): Flowable<ResponseData<ListData<CouponSelectEntity>>> {
        // The argument order is size first, then page number, the reverse of the start/limit pair
        // above. getAllCouponsList(10, 2) sends page_size 10 and page_no 2; swapping them compiles
        // silently.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getAllCouponsList(page_size, page_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取优惠券信息
     */
    fun getCouponMsg(): Flowable<ResponseData<CouponMsgEntity>> {
        // Takes no arguments and returns one CouponMsgEntity.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCouponMsg()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 领取优惠券
     */
    fun pickCoupon(code_id: String?): Flowable<ResponseData<Any>> {
        // Only code_id is sent; the result carries no typed payload.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).pickCoupon(code_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取默认收、发地
     */
    fun getDefaultAddressData(): Flowable<ResponseData<DefaultAddressEntity>> {
        // Returns both default addresses in one DefaultAddressEntity.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getDefaultAddressData()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取车型数据
     */
    fun getVehicleList(keyword: String? = null): Flowable<ResponseData<ListData<CityCarNewEntity>>> {
        // keyword is passed by name, so it binds to CarApi's keyword parameter even if that method
        // gains or reorders parameters. The null default lets getVehicleList() fetch without a
        // keyword.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getVehicleList(keyword = keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取货物名称联想搜索列表
     */
    fun getGoodsNameSearch():Flowable<ResponseData<ListData<FreightTypeEntity>>>{
        // Takes no input; the suggestion list is whatever the server returns.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getGoodsNameSearch()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取包装类型列表
     */
    fun getPackingTypeRecommend():Flowable<ResponseData<ListData<CommonFilterSelectEntity>>>{
        // Returns CommonFilterSelectEntity items, a type shared with generic filter lists.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getPackingTypeRecommend()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取推荐车型
     */
    fun getRecommendVehicle(weight:String?):Flowable<ResponseData<VehicleRecommendEntity>>{
        // weight is a String passed by name to CarApi's weight parameter; no numeric check happens
        // here.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getRecommendVehicle(weight = weight)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 绑定中间号
     */
    fun bindVirtualPhone(id:String?,type:String?,phone:String?,callerType:String?,calleeType:String?):Flowable<ResponseData<VirtualPhoneEntity>>{
        // Five String? values are forwarded positionally; a swapped caller and callee type would
        // still compile.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java)
                .bindVirtualPhone(id, type, phone, callerType, calleeType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 线下支付
     */
    fun offlinePay(id: String?): Flowable<ResponseData<Any>> {
        // Only the id is sent; the result is ResponseData<Any>.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).offlinePay(id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取车辆订单进度与状态
     */
    fun getCarOrderProgressStatus(): Flowable<ResponseData<CarOrderProgressStatusEntity>> {
        // Takes no arguments; it returns one CarOrderProgressStatusEntity.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).getCarOrderProgressStatus()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 车辆订单确认
     */
    fun confirmOrder(id: String?, confirm_type: String?): Flowable<ResponseData<Any>> {
        // confirm_type is forwarded as given; what it selects is decided by CarApi and the server.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(CarApi::class.java).confirmOrder(id, confirm_type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
