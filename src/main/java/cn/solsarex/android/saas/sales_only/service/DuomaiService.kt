/*
 * Wraps the remote calls of DuomaiApi used by the store screens. Each method reads the saved store
 * id from SpUtils where the call needs it, then packs its arguments either as direct API arguments
 * or as a JSON RequestBody. It returns a Flowable from a DuomaiApi proxy built on
 * SaasSalesApp.BASE_URL. Most calls subscribe on the RxJava IO scheduler and deliver on the
 * Android main thread, so subscribers may update views directly. The object keeps no state of its
 * own; the only shared input is the stored store id.
 */
package cn.solsarex.android.saas.sales_only.service

import android.text.TextUtils

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.DuomaiApi
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.duomai.DuomaiInfo
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodItem
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodList
import cn.solsarex.android.saas.sales_only.entity.duomai.OrderItem
import cn.solsarex.android.saas.sales_only.entity.duomai.ShopInfo
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * There are no fields here. Each call asks HttpUtils for a Retrofit instance and creates a new
 * DuomaiApi proxy, so nothing is cached in this object between calls.
 */
object DuomaiService {
    /**
     * Unlike most calls below, this one passes no store id, so the request carries no store
     * selection from this side.
     */
    fun loadStoreIndex(): Flowable<ResponseData<DuomaiInfo>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).loadStoreIndex()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Built with HttpUtils.retrofit2 and typed as a raw ResponseBody, so the caller must parse the
     * payload itself and close the body once it is read.
     */
    fun getStoreOrderData(id:String): Flowable<ResponseBody> {
        return HttpUtils.retrofit2(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getStoreOrderData(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The store id is read when this method runs, not at subscription. A store switch that happens
     * between the call and the subscribe is therefore not seen by this request.
     */
    fun setCategorySate(categoryId: String,state:String): Flowable<ResponseData<Any>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        val params = JSONObject().apply {
            put("category_id", categoryId)
            put("state", state)
            put("dm_store_id", storeId)
        }
        // The JSON object is serialised to text and sent with a UTF-8 JSON media type. The same
        // pattern is used by every body-based call in this object.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).setCategorySate(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The annotation only declares the checked JSONException for Java callers; the other builders
     * make the same put calls without it.
     */
    @Throws(JSONException::class)
    fun setCategoryName(categoryId: String,name: String): Flowable<ResponseData<Any>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        val params = JSONObject().apply {
            put("category_id", categoryId)
            // The new name goes under the dm_product_name key rather than under name, which is the
            // key that addOrEditCategory uses.
            put("dm_product_name", name)
            put("dm_store_id", storeId)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).setCategoryName(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun addOrEditCategory(categoryId: String,name: String): Flowable<ResponseData<Any>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        val params = JSONObject().apply {
            // An empty or null categoryId leaves the key out. For example, addOrEditCategory("",
            // "Fruit") sends only name and dm_store_id.
            if (!TextUtils.isEmpty(categoryId)) {
                put("category_id", categoryId)
            }
            put("name", name)
            put("dm_store_id", storeId)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).addOrEditCategory(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteCategory(categoryId: String): Flowable<ResponseData<Any>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        val params = JSONObject().apply {
            put("category_id", categoryId)
            put("dm_store_id", storeId)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).deleteCategory(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only the ids are sent, in list order and wrapped as a JSONArray, with no store id. For
     * example, ["5","2"] becomes {"categoryIds":["5","2"]}.
     */
    fun categorySort(categoryIds: List<String>): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            put("categoryIds", JSONArray(categoryIds))
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).categorySort(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOrderList(state: String?, sortType: Int, start: Int, limit: Int): Flowable<ResponseData<ListData<OrderItem>>> {
        // Delegates with empty strings for the keyword, start date and end date, so this overload
        // never filters by them.
        return getOrderList(state, sortType, start, limit, "", "", "")
    }

    fun getOrderList(state: String?, sortType: Int, start: Int, limit: Int, key_name: String?, startDate: String?, endDate: String?): Flowable<ResponseData<ListData<OrderItem>>> {
        // The stored store id is passed first, ahead of the caller's filters and paging values.
        val storeId = SpUtils.getString("sp_duomai_store_id")
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getOrderList(storeId, state, sortType, start, limit, key_name, startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Order actions are keyed by dm_order_id alone. confirmOrder below also needs dm_order_sn.
     */
    fun takeOrder(orderId: String): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            put("dm_order_id", orderId)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).takeOrder(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Both identifiers are required here, while takeOrder and cancelOrder send only the order id.
     */
    fun confirmOrder(orderId: String, orderSn: String): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            put("dm_order_id", orderId)
            put("dm_order_sn", orderSn)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).confirmOrder(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun cancelOrder(orderId: String): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            put("dm_order_id", orderId)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).cancelOrder(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The order detail is looked up by order sn, not by the dm_order_id used by the order actions
     * above.
     */
    fun getOrderDetail(orderSn: String): Flowable<ResponseData<OrderItem>> {
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getOrderDetail(orderSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCategoryList(): Flowable<ResponseData<List<GoodCategory>>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getCategoryList(storeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getGoodList(status: String, start: Int, limit: Int,market_attr:Int,word:String?,categoryIds:String?,is_store: Int): Flowable<ResponseData<GoodList>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        // The request uses "1" for status "0" and "2" for status "1"; other values pass through
        val status_ = when(status){
            "0"-> "1"
            "1"-> "2"
            else->status
        }
        // word and categoryIds may be null and are forwarded unchanged. Only status is remapped
        // before the call.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getGoodList(storeId, status_,
                start, limit, market_attr,word,categoryIds,is_store)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Either product id may be null. Both are forwarded together with the store id.
     */
    fun getGoodDetail(dm_product_id:String?,product_id:String?): Flowable<ResponseData<GoodItem>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getGoodDetail(dm_product_id,product_id,storeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Flattens a GoodItem into one JSON body. Optional ids are left out, enum-like fields are
     * remapped, and lists are joined into comma-separated strings.
     */
    fun editOrAddGood(info: GoodItem): Flowable<ResponseData<Any>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        val params = JSONObject().apply {
            // dm_product_id is sent only when it is non-empty, but product_id is sent whenever it
            // is non-null, even when it is an empty string.
            if (!TextUtils.isEmpty(info.dm_product_id)) {
                put("dm_product_id", info.dm_product_id)
            }
            if (info.product_id != null) {
                put("product_id", info.product_id)
            }
            put("dm_store_id", storeId)
            put("dm_product_name", info.dm_product_name)
            // Android's JSONObject.put removes the key when given a null object. Any null value
            // among these fields is therefore left out of the body rather than sent as null.
            put("price", info.price)
            put("starting_quantity", info.starting_quantity)
            // Only is_fixed equal to "2" sends sold_weight. Any other value, including null, sends
            // sold_package instead, so exactly one of the two keys is present.
            if (info.is_fixed == "2") {
                put("sold_weight", info.sold_weight)
            } else {
                put("sold_package", info.sold_package)
            }
            // An empty or null sort becomes the string "0".
            put("sort", if (TextUtils.isEmpty(info.sort))  "0" else info.sort)
            // This uses the same mapping as getGoodList: status "0" is sent as the integer 1, and
            // every other value, including null, is sent as 2.
            put("status", if (info.status == "0")  1 else 2)
            put("is_fixed", info.is_fixed)

            var categoryIds=""
            info.category?.forEach {
                categoryIds=categoryIds+it.category_id+","
            }
            // When category is null or empty, categoryIds stays "" and is sent as an empty
            // string. With categories "3" and "7" the loop builds "3,7," and this trims it to
            // "3,7".
            if(categoryIds.isNotEmpty()) categoryIds=categoryIds.substring(0,categoryIds.length-1)
            // Unlike img_url below, this key is always present, even when there are no categories.
            put("category_ids",categoryIds)

            // Image urls are joined the same way as the categories. For example, "a.jpg" and
            // "b.jpg" become "a.jpg,b.jpg".
            var imgUrls=""
            info.img_url?.forEach {
                imgUrls=imgUrls+it.img_url+","
            }
            // The key is added only when at least one image exists, so a good with no images sends
            // no img_url at all.
            if(imgUrls.isNotEmpty()) {
                imgUrls = imgUrls.substring(0, imgUrls.length - 1)
                put("img_url",imgUrls)
            }
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).editOrAddGood(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun setHotGood(goodList: List<GoodItem>): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            var dm_product_ids=""
            goodList.forEach {
                dm_product_ids=dm_product_ids+it.dm_product_id+","
            }
            // The trailing comma is trimmed only when something was appended. An empty goodList
            // therefore sends dm_product_ids as "".
            if(!TextUtils.isEmpty(dm_product_ids)) dm_product_ids=dm_product_ids.substring(0,dm_product_ids.length-1)
            put("dm_product_ids",dm_product_ids)
            put("dm_store_id",SpUtils.getString("sp_duomai_store_id"))
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).setHotGood(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Joins ids exactly as setHotGood does, but sends them under the singular key dm_product_id
     * together with the integer state.
     */
    fun setGoodState(goodList: List<GoodItem>,state: Int): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            var dm_product_ids=""
            goodList.forEach {
                dm_product_ids=dm_product_ids+it.dm_product_id+","
            }
            if(!TextUtils.isEmpty(dm_product_ids)) dm_product_ids=dm_product_ids.substring(0,dm_product_ids.length-1)
            put("dm_product_id",dm_product_ids)
            put("dm_store_id",SpUtils.getString("sp_duomai_store_id"))
            put("state",state)
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).setGoodState(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteGood(product_id: String?,dm_product_id: String?): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            // If either id is null, put drops that key, so the body may carry only one of the two
            // ids.
            put("dm_product_id",dm_product_id)
            put("product_id",product_id)
            put("dm_store_id",SpUtils.getString("sp_duomai_store_id"))
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).deleteGood(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun editOrAddShop(info: ShopInfo): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            // An empty or null id leaves the key out of the body. All other shop fields are always
            // passed to put.
            if (!TextUtils.isEmpty(info.id)) {
                put("id", info.id)
            }
            put("name",info.name)
            put("person",info.person)
            put("phone",info.phone)
            put("descript",info.descript)
            // The img_url value is taken from the img_url_name field, not from the imgs list.
            put("img_url",info.img_url_name)
            put("province_id",info.province_id)
            put("city_id",info.city_id)
            put("town_id",info.town_id)
            put("mention_name",info.mention_name)
            // Only the first image's url is sent, as a one-element array. For example, three
            // images give ["<first url>"], and an empty or null list omits imgs entirely.
            if(info.imgs!=null&&info.imgs!!.size>0){
                val jsonArray= arrayListOf<String?>(info.imgs!![0].img_url)
                put("imgs",JSONArray(jsonArray))
            }
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).editOrAddShop(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getShopInfo(): Flowable<ResponseData<ShopInfo>> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getShopInfo(storeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Wraps the file as a single form-data part named "file" and carrying the file's own name.
     */
    fun uploadImg(file: File): Flowable<ResponseBody> {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("file", file.name, body)
        // The MultipartBody is built only to produce its parts, and the API receives that list of
        // parts.
        val parts = builder.build().parts()
        // Threading comes from the RxHelper.ioMainThread() transformer rather than from the
        // explicit subscribeOn/observeOn pair used elsewhere in this object.
        return HttpUtils.retrofit2(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).uploadImg(parts).compose(RxHelper.ioMainThread())
    }

    /**
     * Returns the raw ResponseBody for the stored store id, so decoding the QR code payload is
     * left to the caller.
     */
    fun getQrcode(): Flowable<ResponseBody>{
        val storeId = SpUtils.getString("sp_duomai_store_id")
        return HttpUtils.retrofit2(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getQrCode(storeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The body holds only the store id and no product data.
     */
    fun updateProduct(): Flowable<ResponseData<Any>> {
        val params = JSONObject().apply {
            put("dm_store_id", SpUtils.getString("sp_duomai_store_id"))
        }
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).updateProduct(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Like getQrcode, this goes through retrofit2 and returns the raw body for the caller to parse
     * and close.
     */
    fun getShareInfo(): Flowable<ResponseBody> {
        val storeId = SpUtils.getString("sp_duomai_store_id")
        return HttpUtils.retrofit2(SaasSalesApp.BASE_URL).create(DuomaiApi::class.java).getShareInfo(storeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
