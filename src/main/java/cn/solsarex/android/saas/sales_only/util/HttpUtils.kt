/*
 * Builds Retrofit instances for a base URL through three RetrofitProvider factories, and each one
 * is given the same set of request headers.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.common.http.RetrofitProvider
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.SaasSalesApp

import com.blankj.utilcode.util.DeviceUtils

import java.util.HashMap

import retrofit2.Retrofit

object HttpUtils {

    fun retrofit(baseUrl: String): Retrofit {
        return RetrofitProvider.newInstance(baseUrl,getHeadParams())
    }

    fun retrofit2(baseUrl: String): Retrofit {
        return RetrofitProvider.newInstance2(baseUrl,getHeadParams())
    }
    fun retrofitRemoveDuplicate(baseUrl: String): Retrofit {
        return RetrofitProvider.newInstanceRemoveDuplicate(baseUrl,getHeadParams())
    }

    /**
     * A fresh map is built on every call, so each Retrofit gets the Auth token, device ids and
     * version values as they are stored when it is created; "App-id" is always "4".
     */
    fun getHeadParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["Auth"]= SpUtils.getString("sp_auth")
            this["App-id"]= "4"
            this["Version"]= AppUtils.VERSION
            this["Client-id"]= DeviceUtils.getAndroidID()
            this["Device-id"]= SaasSalesApp.deviceId
            this["Client-Version"]= AppUtils.getVersionName()
        }
    }

}
