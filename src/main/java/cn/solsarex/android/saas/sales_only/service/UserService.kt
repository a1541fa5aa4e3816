/*
 * Wraps the account endpoints of UserApi (login, profile, passwords, SMS codes, version check,
 * share count and company switching) as Flowables ready for UI code. Every method uses the same
 * chain: build a UserApi implementation from the Retrofit instance HttpUtils returns for
 * SaasSalesApp.BASE_URL, call the matching endpoint with the arguments unchanged, run the request
 * on the RxJava IO scheduler and deliver results on the Android main thread. The object holds no
 * state of its own. Nothing is sent until a caller subscribes. Because a Flowable re-runs on each
 * subscription, subscribing twice sends the request twice.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.api.UserApi
import cn.solsarex.android.saas.sales_only.entity.AppVersionEntity
import cn.solsarex.android.saas.sales_only.entity.CheckResetCodeEntity
import cn.solsarex.android.saas.sales_only.entity.EnterpriseEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.UserInfo
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 用户
 */
object UserService {


    /**
     * 登录
     * @param phone 电话
     * @param type 暂不知道做啥用
     * @param password 密码
     * @param salt 盐
     */
    fun login(phone: String?, password: String? = null, salt: String? = null, type: String? = null,code: String? = null)
            : Flowable<ResponseData<UserInfo>> {
        // Arguments go to UserApi.login in this same order; with the null defaults a caller can
        // pass only what it has, e.g. login(phone, code = c) sends password, salt and type as
        // null.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .login(phone, password, salt, type,code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 用户信息
     */
    fun loadUserInfo()
            : Flowable<ResponseData<UserInfo>> {
        // Takes no arguments, so this method adds nothing that identifies the user; the result has
        // the same UserInfo payload type as login.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .loadUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @param old_password 旧密码
     * @param new_password 新密码
     * @return ResponseData<String>
     */
    fun updatePassword(old_password: String, new_password: String): Flowable<ResponseData<String>> {
        // Unlike most methods here, both parameters are non-null String, so Kotlin callers cannot
        // pass null passwords into this request.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .updatePassword(old_password, new_password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @param version  版本号
     * @param is_hua
     * @return ResponseData<AppVersionEntity>
     */
    fun checkVersion(version: String?, is_hua: String?): Flowable<ResponseData<AppVersionEntity>> {
        // Both values are nullable and forwarded as is; the reply is parsed into AppVersionEntity
        // inside the usual ResponseData envelope.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .checkVersion(version, is_hua)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 统计用户分享数量
     */
    fun userReportShare() : Flowable<ResponseData<Any>> {
        // The payload type is Any, so callers can only rely on the ResponseData envelope, not on a
        // typed body.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .userReportShare()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @param phone 电话号码
     * @param push 方式
     * @return ResponseData<Any>
     */
    fun sendMsg(phone: String?, push: String? = null): Flowable<ResponseData<Any>> {
        // push defaults to null, so sendMsg(phone) sends the phone number alone.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .sendMsg(phone, push)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @param phone 电话号码
     * @param code 短信验证码
     * @return ResponseData<CheckResetCodeEntity>
     */
    fun checkResetCode(phone: String?, code: String?): Flowable<ResponseData<CheckResetCodeEntity>> {
        // The phone and code pair is checked remotely; the result comes back typed as
        // CheckResetCodeEntity, while resetPassword needs a token that its parameter doc says is
        // obtained after the SMS check.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .checkResetCode(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @param token 短信校验后得到的token
     * @param password 密码
     * @return ResponseData<Any>
     */
    fun resetPassword(token: String?, password: String? = null): Flowable<ResponseData<Any>> {
        // password defaults to null, so resetPassword(token) sends the token with a null password.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .resetPassword(token, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @return ResponseData<Any>
     */
    fun setUserUnbind(): Flowable<ResponseData<Any>> {
        // Takes no arguments and returns an untyped Any payload, like userReportShare.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .setUserUnbind()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @param company_id 公司id
     * @param account 用户账号
     * @return ResponseData<UserInfo>
     */
    fun changeCompany(company_id: String?, account: String?): Flowable<ResponseData<UserInfo>> {
        // Returns the same UserInfo payload type as login and loadUserInfo, after sending
        // company_id and account unchanged.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .changeCompany(company_id, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *
     * @return ResponseData<ListData<EnterpriseEntity>>
     */
    fun getUserCompanyList(): Flowable<ResponseData<ListData<EnterpriseEntity>>> {
        // The list comes back wrapped in ListData inside ResponseData, so callers unwrap two
        // layers to reach the EnterpriseEntity items.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .getUserCompanyList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @param phone 电话号码
     * @return ResponseData<Any>
     */
    fun loginRegCode(phone: String?): Flowable<ResponseData<Any>> {
        // Sends only the phone number; the reply payload is untyped Any.
        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UserApi::class.java)
                .loginRegCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
