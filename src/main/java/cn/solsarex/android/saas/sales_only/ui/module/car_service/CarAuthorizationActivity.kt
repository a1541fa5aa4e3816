/*
 * Runs a user authorization screen. On creation it loads an authorization config through
 * CarService, and the URLs in that config drive an image captcha fetch, an SMS code request and a
 * final authorization submit. authorizeEntity and captchaEntityData are state filled by earlier
 * requests and read by later ones, so the endpoint URLs and captcha key exist only after
 * getAuthorizeData and getCaptchaData succeed. A successful submit returns a code, which
 * getAuthorizeCallBack exchanges before the activity finishes. The callback outcomes and back
 * navigation all return RESULT_OK and report the result through the boolean "isSuccess" extra.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Base64

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AuthorizeConfirmEntity
import cn.solsarex.android.saas.sales_only.entity.AuthorizeParams
import cn.solsarex.android.saas.sales_only.entity.CaptchaEntity
import cn.solsarex.android.saas.sales_only.entity.CarServiceAuthorizeEntity
import cn.solsarex.android.saas.sales_only.entity.PhoneCodeEntity
import cn.solsarex.android.saas.sales_only.entity.PhoneCodeParams
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_car_authorization.*

import okhttp3.ResponseBody

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class CarAuthorizationActivity : ToolbarActivity() {

    /**
     * Set by getAuthorizeData and null until then; while it is null every URL lookup below yields
     * null, so each guard shows a toast instead of making a request.
     */
    private var authorizeEntity:CarServiceAuthorizeEntity? = null
    /**
     * Holds the key from the latest successful captcha fetch. It is sent with the SMS request, and
     * refreshing the image replaces it.
     */
    private var captchaEntityData: CaptchaEntity.Data?= null
    private var isCreateUser = true //  是否绑定用户  默认为自动注册

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_authorization)
        initView()
        getAuthorizeData()
    }

    private fun initView() {
        setToolbarTitle("用户授权")
        val label = "*您正在授权应用芝麻地获取您货拉拉APP账户身份信息及使用您的货拉拉账户为您提供相关服务。"
        //定义SpannableString，将内容中的部分文字高亮显示
        val string = SpannableString(label).apply {
            // Offsets come from searching the fixed label, so each span covers exactly the
            // characters of the word being highlighted.
            val start = indexOf("芝麻地")
            setSpan(ForegroundColorSpan(Color.parseColor("#26ceb4")), start,
                    start + "芝麻地".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            val cityBegin = label.indexOf("货拉拉APP")
            setSpan(ForegroundColorSpan(Color.parseColor("#26ceb4")), cityBegin,
                    cityBegin + "货拉拉APP".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tv_label.apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
        // A transparent highlight means tapping text under LinkMovementMethod shows no selection
        // background.
        tv_label.highlightColor = 0x00000000
        tv_label.text = string

        // The phone number is read from shared preferences and not edited here, so an empty stored
        // value blocks both the code request and the confirm step.
        tv_phone.text = SpUtils.getString("sp_phone")


        // Tapping the image fetches a new captcha, which replaces the key stored in
        // captchaEntityData.
        iv_img_code.setOnClickListener {
            getCaptchaData(authorizeEntity?.url?.get_captcha_url)
        }

        tv_get_code.setOnClickListener {
            if(tv_phone.text.isNullOrEmpty()){
                ToastUtils.show("手机号码不能为空")
                return@setOnClickListener
            }
            if(et_img_code.text.isNullOrEmpty()){
                ToastUtils.show("请输入图片验证码")
                return@setOnClickListener
            }
            // Taps are ignored while the countdown runs; mIsCountDown becomes true only after the
            // server accepts a code request.
            if (mIsCountDown) {
                return@setOnClickListener
            }
            getPhoneCode()
        }
        // The drawable is swapped before the flag flips, so it always shows the new value. For
        // example, true leads to the unselected box and then false.
        tv_create_account.setOnClickListener {
            if (isCreateUser) {
                tv_create_account.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_check_box_unselected2, 0, 0, 0)
            } else {
                tv_create_account.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_check_box_selected2, 0, 0, 0)
            }
            isCreateUser = !isCreateUser
        }

        // This only checks that the fields are non-empty; the codes themselves are judged by the
        // server in saveAuthorize.
        tv_confirm.setOnClickListener {
            if(tv_phone.text.isNullOrEmpty()){
                ToastUtils.show("手机号码不能为空")
                return@setOnClickListener
            }
            if(et_img_code.text.isNullOrEmpty()){
                ToastUtils.show("请输入图片验证码")
                return@setOnClickListener
            }
            if(et_code.text.isNullOrEmpty()){
                ToastUtils.show("请输入手机验证码")
                return@setOnClickListener
            }
            saveAuthorize()
        }
    }


    /**
     * The response passes through ResponseTransformer and is bound to the activity lifecycle. On
     * success the config is stored and the first captcha loads at once, so the image appears
     * without a tap.
     */
    private fun getAuthorizeData() {
        CarService.getAuthorizeData()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object :HttpObserver<CarServiceAuthorizeEntity>(){
                    override fun showProgressDialog(): Context {
                        return this@CarAuthorizationActivity
                    }

                    override fun onSucceed(t: CarServiceAuthorizeEntity?) {
                        authorizeEntity = t
                        getCaptchaData(authorizeEntity?.url?.get_captcha_url)
                    }

                })
    }

    /**
     * Unlike the config call, this parses the raw body itself: ret == 0 counts as success, and any
     * other value shows the server's msg.
     */
    private fun getCaptchaData(url: String?) {
        if(url.isNullOrEmpty()){
            ToastUtils.show("接口地址不存在")
            return
        }
        CarService.getCaptchaData(url)
            .subscribe(Consumer {
                it?.let {
                    val strResponse = it.string()
                    val entity = JsonUtils.parse(strResponse, CaptchaEntity::class.java)
                    entity?.let {
                        if (it.ret != null && it.ret == 0) {
                            captchaEntityData = it.data
                            it.data?.let {
                                it.img?.let {
                                    // The data-URI prefix is stripped so only the Base64 payload
                                    // is decoded. Glide then renders the bytes as a GIF into the
                                    // same ImageView that triggers a refresh.
                                    val decode = Base64.decode(it.replace("data:image/gif;base64,", ""), Base64.DEFAULT)
                                    Glide.with(this).asGif().load(decode).into(iv_img_code)
                                }
                            }
                        } else {
                            it.msg?.let {
                                ToastUtils.show(it)
                            }
                        }
                    }
                }
            }, Consumer<Throwable> {
                // Any error thrown in the request or in the success handler ends here with a
                // generic network toast.
                ToastUtils.show("网络异常，请稍后重试")
            })
    }

    private fun getPhoneCode() {
        // The request carries the stored phone, the typed image code, the current captcha key and
        // the config's client id.
        val get_code_url = authorizeEntity?.url?.get_code_url
        if(get_code_url.isNullOrEmpty()){
            ToastUtils.show("接口地址不存在")
            return
        }
        val phoneCodeParams = PhoneCodeParams()
        phoneCodeParams.auth_mobile = tv_phone.text.toString()
        phoneCodeParams.captcha_code = et_img_code.text.toString()
        phoneCodeParams.captcha_key = captchaEntityData?.key
        phoneCodeParams.client_id = authorizeEntity?.client_id
        CarService.getPhoneCode(authorizeEntity?.url?.get_code_url,phoneCodeParams)
                .subscribe(object :Subscriber<ResponseBody>{
                    override fun onComplete() {

                    }

                    override fun onSubscribe(s: Subscription?) {
                        s?.request(Long.MAX_VALUE)
                    }

                    override fun onNext(t: ResponseBody?) {
                        t?.let {
                            val strResponse = it.string()
                            val entity = JsonUtils.parse(strResponse, PhoneCodeEntity::class.java)
                            // The ret == 0 check follows the same convention as the captcha and
                            // authorize responses.
                            if(entity.ret!=null&&entity.ret==0){
                                tv_get_code.setTextColor(ContextCompat.getColor(this@CarAuthorizationActivity,R.color.color_88))
                                mIsCountDown = true
                                // 每秒刷新一次倒计时文字，结束后恢复按钮
                                mTimer = Observable
                                        .interval(1,1,TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe {


                                            val time = mTime - (it)

                                            if(time>0){
                                                tv_get_code.text = "${time}秒后重新获取"
                                            }else{
                                                mIsCountDown = false
                                                mTimer?.dispose()
                                                tv_get_code.setTextColor(ContextCompat.getColor(this@CarAuthorizationActivity,R.color.color_F40C0C))
                                                tv_get_code.text = "获取验证码"
                                            }
                                        }
                            }else{
                                // On a rejected request the gate stays open, so the user can retry
                                // at once.
                                mIsCountDown = false
                                entity?.let {
                                    it.msg?.let {
                                        ToastUtils.show(it)
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(t: Throwable?) {
                        mIsCountDown = false
                    }
                })
    }

    /**
     * This gate is shared by the click handler and the countdown, which is the only code that sets
     * it to true.
     */
    private var mIsCountDown = false
    /**
     * The countdown length in seconds, used in the time = mTime − tick calculation.
     */
    val mTime = 60
    /**
     * Holds the interval subscription so the countdown can dispose it when it reaches zero.
     */
    var mTimer: Disposable? = null

    /**
     * Sends the SMS code, phone, image code, client id, the create-user choice and the config's
     * callback URI, with response_type "code". A ret == 0 reply carrying data.code continues to
     * getAuthorizeCallBack; any other reply shows the server's msg.
     */
    private fun saveAuthorize() {
        val add_url = authorizeEntity?.url?.add_url
        if(add_url.isNullOrEmpty()){
            ToastUtils.show("接口地址不存在")
            return
        }
        val authorizeParams = AuthorizeParams()
        authorizeParams.auth_code = et_code.text.toString()
        authorizeParams.auth_mobile = tv_phone.text.toString()
        authorizeParams.captcha_code = et_img_code.text.toString()
        authorizeParams.client_id = authorizeEntity?.client_id
        authorizeParams.is_create_user = isCreateUser
        authorizeParams.redirect_uri = authorizeEntity?.call_back
        authorizeParams.response_type = "code"
        CarService.saveAuthorize(authorizeEntity?.url?.add_url,authorizeParams)
                .subscribe(Consumer {
                    it?.let {
                        val strResponse = it.string()
                        val entity = JsonUtils.parse(strResponse, AuthorizeConfirmEntity::class.java)
                        entity?.let {
                            // A successful ret without data.code does nothing, so the screen stays
                            // open.
                            if (it.ret!=null&&it.ret==0) {
                                it.data?.let {
                                    it.code?.let {
                                        getAuthorizeCallBack(it)
                                    }
                                }
                            }else{
                                it.msg?.let {
                                    ToastUtils.show(it)
                                }
                            }

                        }
                    }
                }, Consumer<Throwable> {
                    ToastUtils.show("网络异常，请稍后重试")
                })
    }

    /**
     * Exchanges the authorization code through the lifecycle-bound HTTP pipeline. Both outcomes
     * finish with RESULT_OK, so the caller tells them apart only by the isSuccess extra.
     */
    private fun getAuthorizeCallBack(code: String?) {
        CarService.getAuthorizeCallBack(code)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object :HttpObserver<Any>(){
                    override fun onSucceed(t: Any?) {
                        val data = Intent()
                                .apply {
                                    putExtra("isSuccess",true)
                                }
                        setResult(Activity.RESULT_OK,data)
                        finish()
                    }

                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        // The parent handler runs first, so HttpObserver's default failure
                        // handling still applies before the result is set.
                        super.onFailed(e, errMsg)
                        val data = Intent()
                                .apply {
                                    putExtra("isSuccess",false)
                                }
                        setResult(Activity.RESULT_OK,data)


                        finish()
                    }

                    override fun showProgressDialog(): Context {
                        return this@CarAuthorizationActivity
                    }

                })
    }

    /**
     * Back navigation reports a failed authorization under the same RESULT_OK convention before
     * the activity closes.
     */
    override fun onBackPressed() {
        val data = Intent()
                .apply {
                    putExtra("isSuccess",false)
                }
        setResult(Activity.RESULT_OK,data)
        super.onBackPressed()
    }

    companion object{
        /**
         * A null activity is ignored. Otherwise the screen is launched for a result under
         * Constant.REQUEST_CODE_AUTHENTICATION_APPLY, so the caller receives the isSuccess extra
         * when it closes.
         */
        fun start(context: Activity?){
            if (context == null) return
            val intent = Intent(context,CarAuthorizationActivity::class.java)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_AUTHENTICATION_APPLY)
        }
    }
}
