/*
 * Lets the user choose personal or company real-name certification, asks SignService for a
 * certification address and opens the returned short URL. One params object is filled once in
 * onCreate with the auth type, the user type and the redirect URL. After that, each click changes
 * only cert_type, so repeated taps reuse the other fields. The request is bound to the activity's
 * destroy, so a closed screen drops the response.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.cardview.widget.CardView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GetCertAddressParams
import cn.solsarex.android.saas.sales_only.entity.recharges.CertAddressBean
import cn.solsarex.android.saas.sales_only.service.SignService
import cn.solsarex.android.saas.sales_only.util.HttpObserver

class SelectAuthenticationActivity : ToolbarActivity() {
    /**
     * Defaults to 0 when the auth_type extra is absent, and any nonzero value switches the title
     * to the modify wording.
     */
    private var authType : Int = 0
    private var params : GetCertAddressParams = GetCertAddressParams()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_authentication)
        params.auth_type = "2"
        params.user_type = "1"
        // Null when the caller passed no intent_object_data.
        params.redirect_url = intent.getStringExtra("intent_object_data")
        authType = intent.getIntExtra("auth_type", 0)

        //个人实名认证
        findViewById<CardView>(R.id.cv_person).setOnClickListener {
            // The shared params object gets cert_type set before every request.
            params.cert_type = "2"
            getCertAddress()
        }
        findViewById<CardView>(R.id.cv_company).setOnClickListener {
            params.cert_type = "1"
            getCertAddress()
        }

        if (authType == 0) {
            this.setToolbarTitle("选择认证方式")
        } else {
            this.setToolbarTitle("修改认证方式")
        }
    }

    private fun getCertAddress(){
        SignService.getCertAddress(params).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CertAddressBean>() {
                    override fun onSucceed(t: CertAddressBean?) {
                        //唤起浏览器
                        if (t != null) {
                            // Only onSucceed is handled, so a null body or a null short_url opens
                            // nothing and leaves this screen open.
                            t.short_url?.let { it1 -> openUrl(it1) }
                        }
                    }
                })
    }

    private fun openUrl(url : String){
        val intent = Intent()
        val content_url = Uri.parse(url)
        // An implicit VIEW intent lets the system choose an app for the URL, and finishing
        // afterwards means going back skips this screen.
        intent.action = "android.intent.action.VIEW"
        intent.data = content_url
        startActivity(intent)
        finish()
    }
}
