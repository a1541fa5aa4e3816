/*
 * Wraps ShareApi calls as Flowables: three reads (statistics, logs and sale share settings) and
 * two saves. The read methods only forward their arguments. Each save method first builds a
 * JSONObject, turns it into an OkHttp RequestBody of type application/json with UTF-8, and passes
 * that body to the API. Every result is subscribed on the io scheduler and observed on the Android
 * main thread.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.ShareApi
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.SaleShareSetting
import cn.solsarex.android.saas.sales_only.entity.ShareLog
import cn.solsarex.android.saas.sales_only.entity.ShareStatistics
import cn.solsarex.android.saas.sales_only.util.HttpUtils.retrofit

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

object ShareService {
    /** 获取分享统计数据 */
    fun getShareStatistics(): Flowable<ResponseData<ShareStatistics>> {
        return retrofit(SaasSalesApp.BASE_URL)
                .create(ShareApi::class.java)
                .getShareStatistics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /** 获取销售、退货分享日志列表 */
    fun getShareLogs(share_type: String? = null): Flowable<ResponseData<List<ShareLog>>>{
        // share_type defaults to null, so a bare getShareLogs() call forwards null as the type.
        return retrofit(SaasSalesApp.BASE_URL)
                .create(ShareApi::class.java)
                .getShareLogs(share_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取销售分享设置
     */
    fun getSellShareSet(): Flowable<ResponseData<SaleShareSetting>> {
        return retrofit(SaasSalesApp.BASE_URL)
                .create(ShareApi::class.java)
                .getSellShareSet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 保存销售单明细设置
     * id  字段id
     * show_state 明细字段是否显示，1是 0否
     */
    fun saveSellShareDetailSet(id: String?, showState: String?): Flowable<ResponseData<Any?>> {
        // JSONObject.put with a null value removes the key rather than writing JSON null, so id =
        // null with showState "1" produces {"show_state":"1"} and no "id" key at all.
        val json = JSONObject()
        json.put("id", id)
        json.put("show_state", showState)
        // With a charset named in the media type, RequestBody.create encodes json.toString() as
        // UTF-8, which keeps non-ASCII text intact.
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        val api = retrofit(SaasSalesApp.BASE_URL).create(ShareApi::class.java)
        return api
            .saveSellShareDetailSet(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * 保存销售单二维码设置
     * set_id  设置id
     * qr_code_note 二维码名称
     * qr_code_filename 二维码路径
     */
    fun saveSellShareQrCode(set_id: String?, qr_code_note: String?, qr_code_filename: String?): Flowable<ResponseData<Any?>> {
        // The same null rule applies here: if qr_code_note is null, the body carries only set_id
        // and qr_code_filename.
        val json = JSONObject()
        json.put("set_id", set_id)
        json.put("qr_code_note", qr_code_note)
        json.put("qr_code_filename", qr_code_filename)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )
        val api = retrofit(SaasSalesApp.BASE_URL).create(ShareApi::class.java)
        return api
            .saveSellShareQrCode(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


}
