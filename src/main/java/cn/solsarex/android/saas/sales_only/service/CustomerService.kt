/*
 * Sends customer-related requests to the server, with each method building a CustomerApi proxy
 * from HttpUtils.retrofit(BASE_URL), handing its arguments to the matching API method and
 * returning that Flowable. Each result is subscribed on the io scheduler and observed on the
 * Android main thread, so subscribers can update views directly. Some methods do this with
 * explicit subscribeOn/observeOn and others with RxHelper.ioMainThread(). A few methods first pack
 * their arguments into a JSON RequestBody. The object holds no fields, so calls share no state and
 * need no order, apart from the shop id that getList reads from SpUtils.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp.Companion.BASE_URL
import cn.solsarex.android.saas.sales_only.api.CustomerApi
import cn.solsarex.android.saas.sales_only.entity.CheckCustomerOverDueResult
import cn.solsarex.android.saas.sales_only.entity.CustomSettingSetParams
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.Customer2
import cn.solsarex.android.saas.sales_only.entity.CustomerCategory
import cn.solsarex.android.saas.sales_only.entity.CustomerCreditEntity
import cn.solsarex.android.saas.sales_only.entity.CustomerDetail
import cn.solsarex.android.saas.sales_only.entity.CustomerSaveParams
import cn.solsarex.android.saas.sales_only.entity.CustomerSearch
import cn.solsarex.android.saas.sales_only.entity.InitAmountRecord
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ListData_2
import cn.solsarex.android.saas.sales_only.entity.MyContacts
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SendMsgData
import cn.solsarex.android.saas.sales_only.entity.recharges.CertAddressBean
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton; every method calls retrofit(BASE_URL) and create again rather than reusing
 * a stored proxy.
 */
object CustomerService {

    /**
     * Filter arguments default to null and are handed to the API unchanged, so a caller sets only
     * the filters it needs.
     */
    fun list(start: Int, limit: Int, area_id: String? = null, type_id: String? = null, state: String? = null, keyword: String? = null, need_san: String? = null): Flowable<ResponseData<ListData<Customer>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).list(start, limit, area_id, type_id, state, keyword, need_san)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Overload chosen by passing a CustomerSearch: its areaId, customerTypeId and state become the
     * filters, need_san is never sent, and rows come back as Customer2 rather than Customer.
     */
    fun list(start: Int, limit: Int, searchEntity: CustomerSearch, keyword: String? = null): Flowable<ResponseData<ListData<Customer2>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).list2(start, limit, searchEntity.areaId, searchEntity.customerTypeId, searchEntity.state, keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * Reads the shop id stored under "sp_shop_id" at call time, so it must already be saved in
     * SpUtils before this is called.
     */
    fun getList(start: Int, limit: Int, keyword: String? = null): Flowable<ResponseData<ListData<Customer>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getList(start, limit, keyword,SpUtils.getString("sp_shop_id"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * With three arguments, getList(0, 20, "abc") resolves to the keyword overload above, because
     * Kotlin prefers the candidate that needs no default value; to filter by type, pass a fourth
     * argument or name type_id.
     */
    fun getList(start: Int, limit: Int, type_id: String?, keyword: String? = null): Flowable<ResponseData<ListData<Customer>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getList(start, limit, type_id, keyword,SpUtils.getString("sp_shop_id"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Asks for rows 0 to Int.MAX_VALUE, so the whole usual-customer list arrives in one response,
     * with the third argument fixed at "0".
     */
    fun getUsualList(keyword: String? = null): Flowable<ResponseData<ListData<Customer>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getUsualList(0, Int.MAX_VALUE, "0", keyword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the settings object as given and returns only the generic response, with no data to
     * read back.
     */
    fun setUsualCustom(params: CustomSettingSetParams): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).setUsualCustom(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Default start 0 and limit Int.MAX_VALUE fetch every category in one call unless the caller
     * pages explicitly.
     */
    fun getCategoryList(start: Int = 0, limit: Int = Int.MAX_VALUE, keyword: String? = null): Flowable<ResponseData<ListData<CustomerCategory>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getCategoryList(start, limit, keyword)
                .compose(RxHelper.ioMainThread())
    }

    fun saveCategory(name: String, note: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).saveCategory(name, note)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Returns the saved Customer inside the response, so the caller can read the server's copy
     * after creating one.
     */
    fun save(customerBody: CustomerSaveParams): Flowable<ResponseData<Customer>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).save(customerBody)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Unlike save, this accepts a null parameter object and passes it through as it is.
     */
    fun editSave(customerBody: CustomerSaveParams?): Flowable<ResponseData<Customer>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).editSave(customerBody)
                .compose(RxHelper.ioMainThread())
    }

    fun getDetail(custom_id: String?): Flowable<ResponseData<CustomerDetail>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getDetail(custom_id)
                .compose(RxHelper.ioMainThread())
    }

    fun delete(custom_id: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).delete(custom_id)
                .compose(RxHelper.ioMainThread())
    }

    fun deleteCategory(type_id: String): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).deleteCategory(type_id)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Pages through the init amount records of one customer by start and limit.
     */
    fun getInitAmountList(start: Int, limit: Int, custom_id: String?): Flowable<ResponseData<ListData<InitAmountRecord>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getInitAmountList(start, limit, custom_id)
                .compose(RxHelper.ioMainThread())
    }

    fun revokeReceipts(id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).revokeReceipts(id)
                .compose(RxHelper.ioMainThread())
    }

    fun revoke(id: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).revoke(id)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Result wraps plain strings in ListData_2 instead of ListData.
     */
    fun getCarCode(customer_id: String?): Flowable<ResponseData<ListData_2<String>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getCarCode(customer_id)
                .compose(RxHelper.ioMainThread())
    }

    fun addCarCode(customer_id: String?, car_number: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).addCarCode(customer_id, car_number)
                .compose(RxHelper.ioMainThread())
    }

    fun deleteCarCode(customer_id: String?, car_number: String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).deleteCarCode(customer_id, car_number)
                .compose(RxHelper.ioMainThread())
    }

    @JvmStatic
    fun getCustomCreditData( customer_id:String?): Flowable<ResponseData<CustomerCreditEntity>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getCustomCreditData(customer_id)
            .compose(RxHelper.ioMainThread())
    }

    /**
     * Builds {"customs":[{"name":...,"phone":...}, ...]} in list order; an empty list still sends
     * {"customs":[]}.
     */
    fun importCustomer(list:List<MyContacts>):Flowable<ResponseData<Any>> {
        val json = JSONObject()
        val customs = JSONArray()
        val itr: Iterator<MyContacts> = list.iterator()
        while (itr.hasNext()) {
            val data: MyContacts = itr.next()
            // org.json removes a key when put is given null, so a contact with a null name or
            // phone is sent without that field.
            customs.put(JSONObject()
                .put("name", data.name).put("phone", data.phone))
        }
        json.put("customs", customs)
        // OkHttp 3 form of RequestBody.create taking the media type first; the body is the
        // serialized JSON as UTF-8.
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString())
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).importCustomer(body)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Posts {"custom_id":..., "code":...} as JSON; under org.json a null argument leaves its key
     * out of the body.
     */
    fun changeCustomPhoneCheck(custom_id:String?,code:String?): Flowable<ResponseData<SendMsgData>> {
        val json = JSONObject()
        json.put("custom_id", custom_id)
        json.put("code", code)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString())
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).changeCustomPhoneCheck(body)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Unlike changeCustomPhoneCheck, these five values go to the API as separate arguments rather
     * than a JSON body, and the response is read as a CertAddressBean.
     */
    fun changeCustomPhone( custom_id:String?,  phone:String?,  code:String?,  key:String? ,  redirect_url:String?): Flowable<ResponseData<CertAddressBean>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).changeCustomPhone(  custom_id,   phone,   code,   key,   redirect_url)
            .compose(RxHelper.ioMainThread())
    }
    /**
     * Both id arguments are single strings handed over unchanged; any joining of several ids is
     * left to the caller.
     */
    fun setCustomSave( custom_ids:String?,  user_ids:String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).setCustomSave(  custom_ids, user_ids)
                .compose(RxHelper.ioMainThread())
    }
    /**
     * Sends the customer id and the link_custom_ids string as separate arguments and returns only
     * the generic response.
     */
    fun checkCustomLink( custom_id:String?,  link_custom_ids:String?): Flowable<ResponseData<Any>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).checkCustomLink(  custom_id, link_custom_ids)
                .compose(RxHelper.ioMainThread())
    }

    /**
     * Schedules with explicit subscribeOn/observeOn, which puts work on io and delivery on the
     * main thread just like the methods that use RxHelper.
     */
    fun getCustomListByName(name: String?): Flowable<ResponseData<ListData<Customer>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getCustomListByName(name)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getCustomLinkCustomList(custom_id: String?): Flowable<ResponseData<ListData<Customer>>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).getCustomLinkCustomList(custom_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Result is a CheckCustomerOverDueResult for the customer and warehouse pair given.
     */
    fun checkCustomOverdue(custom_id: String?,warehouse_id:String?):Flowable<ResponseData<CheckCustomerOverDueResult>> {
        return HttpUtils.retrofit(BASE_URL).create(CustomerApi::class.java).checkCustomOverdue(custom_id,warehouse_id)
            .compose(RxHelper.ioMainThread())
    }


}
