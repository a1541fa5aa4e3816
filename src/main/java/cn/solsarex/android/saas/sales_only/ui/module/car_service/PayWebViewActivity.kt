/*
 * Hosts a payment page in a WebView, started through start() with url, title and resId extras.
 * initView enables JavaScript and DOM storage and hands non-web and app-payment links to external
 * activities. It also feeds the page title and load progress to the toolbar and progress bar, and
 * exposes AndroidtoJs to page scripts as "androidProxy". Finally it loads the url with a Referer
 * header that depends on the build type. Back steps through the WebView history before leaving,
 * and the WebView is destroyed along with the activity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.web.AndroidtoJs

import kotlinx.android.synthetic.main.activity_pay_web_view.*

class PayWebViewActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_web_view)
        initView()
    }
    companion object {
        /**
         * resId is stored in the extras but is never read in this class.
         */
        fun start(context: Context?, resId: Int, url: String?, title: String?) {
            val intent = Intent(context, PayWebViewActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url",url)
            intent.putExtra("title",title)
            context?.startActivity(intent)
        }
    }

    private fun initView(){
        toolbar!!.setNavigationOnClickListener( object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val settings : WebSettings = web_view.getSettings()
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setLoadWithOverviewMode(true)
        // LOAD_NO_CACHE sends every load to the network instead of using cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        settings.textSize = WebSettings.TextSize.NORMAL


        web_view.setWebViewClient(object : WebViewClient() {
            // Returning true stops the WebView from loading the url itself; returning false lets
            // it load the url.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A link with this prefix is opened by whichever installed app handles it; if none
                // does, the exception is swallowed and the page stays as it is.
                if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // Non-web schemes are handed to other apps; failures are ignored
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                    return true
                }
                // Only http and https links are loaded inside the WebView.
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

        })
        web_view.setWebChromeClient(object : WebChromeClient() {

            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // Falls back to the title extra when the page reports a null or empty title.
                setToolbarTitle(if (TextUtils.isEmpty(title)) intent.getStringExtra("title").toString() else title);
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // newProgress runs from 0 to 100, which matches a ProgressBar's default maximum.
                progress_bar.progress = newProgress
            }
        })
        // Registered before loadUrl so the object is already present for the scripts of the first
        // page.
        web_view.addJavascriptInterface(AndroidtoJs(this, web_view), "androidProxy")

        var url = intent.getStringExtra("url")
        // These headers are sent only with this initial request; links followed later inside the
        // WebView do not carry them.
        val extraHeaders: MutableMap<String, String> = HashMap()
        // Debug and release builds send different Referer values.
        if(AppUtils.isDebug()){
            extraHeaders["Referer"] = "https://hpay-charge-h5-pre.huolala.cn/"
        }else {
            extraHeaders["Referer"] = "https://hpay-charge-h5.huolala.cn/"
        }
        // A missing url extra leaves the WebView blank.
        url?.let { web_view.loadUrl(it, extraHeaders) }
    }


    override fun getToolbarTitle(): CharSequence {
        // Supplies the title shown before the page reports its own through onReceivedTitle.
        return intent.getStringExtra("title") ?: super.getToolbarTitle()
    }


    override fun onBackPressed() {
        // Back walks the page history first and closes the activity only once the WebView cannot
        // go back.
        if(web_view.canGoBack())
            web_view.goBack()
        else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases the WebView before the activity's own teardown runs.
        if (web_view != null) {
            web_view.destroy()
        }
        super.onDestroy()
    }

}
