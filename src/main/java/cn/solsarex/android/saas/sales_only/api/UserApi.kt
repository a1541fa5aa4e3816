/*
 * Wraps the account endpoints: login, SMS codes, password reset and change, profile and version
 * checks, unbinding, and listing and switching companies. Both login and changeCompany return
 * UserInfo, so either one can supply the user's data. Form posts send nullable fields, which
 * Retrofit omits when null.
 */
package cn.solsarex.android.saas.sales_only.api

import cn.solsarex.android.saas.sales_only.entity.AppVersionEntity
import cn.solsarex.android.saas.sales_only.entity.CheckResetCodeEntity
import cn.solsarex.android.saas.sales_only.entity.EnterpriseEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.entity.UserInfo
import io.reactivex.rxjava3.core.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Password reset spans three calls. sendMsg posts phone and push; checkResetCode posts phone and
 * code and returns a CheckResetCodeEntity; resetPassword posts a token and the new password
 * instead of the phone.
 */
interface UserApi {
    /**
     * The phone argument is sent as the account field, together with password, salt, type and code
     * in one form-encoded body.
     */
    @FormUrlEncoded
    @POST("/auth/login")
    fun login(
        @Field("account") phone: String?,
        @Field("password") password: String?,
        @Field("salt") salt: String?,
        @Field("type") type: String?,
        @Field("code") code: String?
    ): Flowable<ResponseData<UserInfo>>

    /**
     * 忘记密码 - 验证短信验证码
     */
    @FormUrlEncoded
    @POST("/auth/checkResetCode")
    fun checkResetCode(
        @Field("phone") phone: String?,
        @Field("code") code: String?
    ): Flowable<ResponseData<CheckResetCodeEntity>>

    /**
     * 忘记密码 - 提交新密码
     */
    @FormUrlEncoded
    @POST("/auth/resetPassword")
    fun resetPassword(
        @Field("token") token: String?,
        @Field("password") password: String?
    ): Flowable<ResponseData<Any>>

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("/auth/loginRegCode")
    fun loginRegCode(
        @Field("phone") phone: String?
    ): Flowable<ResponseData<Any>>

    /**
     * 忘记密码 - 短信验证
     */
    @FormUrlEncoded
    @POST("/auth/resetCode")
    fun sendMsg(
        @Field("phone") phone: String?,
        @Field("push") push: String?
    ): Flowable<ResponseData<Any>>

    /**
     * Takes no parameters, so which user comes back depends on what the client attaches outside
     * these arguments.
     */
    @GET("/user/my")
    fun loadUserInfo(): Flowable<ResponseData<UserInfo>>

    /**
     * Both version and is_hua are plain query strings, and a null for either is dropped from the
     * URL.
     */
    @GET("/version/check")
    fun checkVersion(
        @Query("version") version: String?,
        @Query("is_hua") is_hua: String?
    ): Flowable<ResponseData<AppVersionEntity>>


    /**
     * 注销用户
     */
    @POST("/user/unbind")
    fun setUserUnbind(): Flowable<ResponseData<Any>>

    /**
     * 用户已绑定企业列表
     */
    @GET("/company/getUserCompanyList")
    fun getUserCompanyList(): Flowable<ResponseData<ListData<EnterpriseEntity>>>


    /**
     * 切换企业
     */
    @GET("/auth/changeCompany")
    fun changeCompany(
        @Query("company_id") company_id: String?,
        @Query("account") account: String?
    ): Flowable<ResponseData<UserInfo>>

    /**
     * 修改用户密码
     */
    @FormUrlEncoded
    @POST("/user/updatePassword")
    fun updatePassword(@Field("old_password") old_password: String?,
                       @Field("new_password") new_password: String?)
            : Flowable<ResponseData<String>>

    /**
     * 周报摊分享是否开启
     */
    @GET("/sellReport/userShare")
    fun userReportShare(): Flowable<ResponseData<Any>>
}
