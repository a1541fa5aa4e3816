/*
 * Shows one web page under a toolbar, set up from the intent extras that the companion start
 * overloads write. onCreate sets the layout, then initView reads "url", "headers" and "title" back
 * from the intent, configures the WebView and loads the page, with extra HTTP headers when given.
 * A WebViewClient keeps links to the same hosts inside the view and sends other links to outside
 * apps. A WebChromeClient drives the toolbar title and the progress bar, and handles full-screen
 * video by moving the WebView out of its parent and back again. The back key steps through the
 * WebView's history before it closes the screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.ui.view.HorizontalProgressBar
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.web.AndroidtoJs

class WebViewActivity : ToolbarActivity() {

    companion object {
        /**
         * Builds an explicit intent whose extras initView reads back; with no "title" extra,
         * getToolbarTitle falls back to ToolbarActivity's default.
         */
        fun start(context: Context, resId: Int, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * The HashMap goes in as a Serializable extra, and initView casts it back; its presence
         * decides whether the page loads with those headers.
         */
        fun start(context: Context, resId: Int, url: String, headers: HashMap<String, String>) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url", url)
            intent.putExtra("headers", headers)
            context.startActivity(intent)
        }
        /**
         * The context is nullable here; with a null context the intent is built but nothing
         * starts. When showCustomTitleFirst is true and the title is non-empty, that title wins
         * over the page's own title.
         */
        fun start(context: Context?, resId: Int, url: String,title:String,showCustomTitleFirst:Boolean = false) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("showCustomTitleFirst",showCustomTitleFirst)
            context?.startActivity(intent)
        }
        fun start(context: Context, resId: Int, url: String, headers: HashMap<String, String>,title:String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url", url)
            intent.putExtra("headers",headers)
            intent.putExtra("title",title)
            context.startActivity(intent)
        }
    }

    /**
     * The layout must be set before initView, because every view lookup by id there needs the
     * inflated views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        initView()
    }

    private fun initView() {
        // The navigation icon closes the screen at once, unlike the back key, which steps back
        // through the web history first.
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val webView = findViewById<WebView>(R.id.web_view)
        webView.apply{
            settings.apply{
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true

                setSupportZoom(true)
                findViewById<WebView>(R.id.web_view).settings.blockNetworkImage = false
            }
            // This setting only exists from Lollipop on; compatibility mode lets an HTTPS page
            // still load some HTTP sub-resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            settings.apply {
                pluginState = WebSettings.PluginState.ON
                allowFileAccess = true// 设置允许访问文件数据
                cacheMode = WebSettings.LOAD_DEFAULT// 优先使用缓存
                domStorageEnabled = true// 设置开启 DOM 存储
                // The app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and kept in the
                // app's cache directory.
                setAppCacheMaxSize(8 * 1024 * 1024)
                setAppCachePath(applicationContext.cacheDir.absolutePath)
                setAppCacheEnabled(true)
            }
            // 接口
            findViewById<WebView>(R.id.web_view).addJavascriptInterface(AndroidtoJs(this@WebViewActivity as AppCompatActivity,findViewById(R.id.web_view)), "androidProxy")
            // shouldOverrideUrlLoading returns true on every branch, so the WebView never
            // navigates on its own; each URL is dialled, reloaded in this view, or handed out.
            findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } else if (Uri.parse(url).host.let { it != null && (it == Uri.parse(intent.getStringExtra("url") ?: "").host || it == Uri.parse(SaasSalesApp.BASE_URL).host) }) {
                        // Reached only when the link's host is non-null and equals the host of the
                        // starting "url" extra or of SaasSalesApp.BASE_URL. For example, with a
                        // start URL on host a.example, a link to a.example/y stays here, while a
                        // link to b.example opens outside.
                        view.loadUrl(url)
                    } else {
                        // Pages of other sites open outside, not in this WebView with the androidProxy interface
                        try {
                            // If no app can take the link, the exception is swallowed and the tap
                            // does nothing.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                        }
                    }
                    return true
                }

                // Any certificate error cancels the load instead of proceeding.
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    handler.cancel()
                }

                // After each page finishes, this runs a script that passes "<head>" + the html
                // element's inner HTML + "</head>" to window.local_obj.showSource. The object it
                // calls is named local_obj, not the androidProxy name registered above.
                override fun onPageFinished(view: WebView?, url: String) {
                    view?.loadUrl(
                        "javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');"
                    );
                }
            }
            findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    // 纯网络跳转可调后台设置标题
                    if(intent.getBooleanExtra("showCustomTitleFirst",false) && !intent.getStringExtra("title").isNullOrEmpty()) {
                        setToolbarTitle(intent.getStringExtra("title").toString())
                    } else {
                        setToolbarTitle(if (TextUtils.isEmpty(title)) intent.getStringExtra("title").toString() else title)
                    }

                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    // The WebView reports progress as 0 to 100, and the value goes to the bar
                    // unchanged.
                    this@WebViewActivity.findViewById<HorizontalProgressBar>(R.id.progress_bar).setProgress(newProgress)
                }

                // myView holds the full-screen view while it is shown; onHideCustomView acts only
                // while myView is non-null, so a hide call with nothing shown does nothing.
                private var myView: View? = null

                // Flips the orientation, detaches the WebView from its parent and shows the
                // supplied view in fl_video; onHideCustomView undoes these steps.
                override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
                    super.onShowCustomView(view, callback)
                    fullScreen()
                    (findViewById<WebView>(R.id.web_view).parent as ViewGroup).removeView(findViewById<WebView>(R.id.web_view))
                    this@WebViewActivity.findViewById<FrameLayout>(R.id.fl_video).addView(view)
                    this@WebViewActivity.findViewById<FrameLayout>(R.id.fl_video).visibility = View.VISIBLE
                    myView = view
                }

                override fun onHideCustomView() {
                    super.onHideCustomView()
                    if (myView != null) {
                        // fullScreen picks its target from the current orientation, so a second
                        // call flips back: for example, portrait goes to landscape on show and
                        // back to portrait on hide.
                        fullScreen()

                        this@WebViewActivity.findViewById<FrameLayout>(R.id.fl_video).removeAllViews()
                        // The WebView goes back into rl_parent by id, so this assumes rl_parent
                        // was the parent it was removed from.
                        this@WebViewActivity.findViewById<RelativeLayout>(R.id.rl_parent).addView(findViewById<WebView>(R.id.web_view))
                        this@WebViewActivity.findViewById<FrameLayout>(R.id.fl_video).visibility = View.GONE
                        myView = null
                    }
                }
            }
            // Nothing loads when the "url" extra is missing; with a "headers" extra, the same map
            // is sent with every load started here.
            intent.getStringExtra("url")?.apply {
                if (intent.getSerializableExtra("headers") != null) {
                    webView.loadUrl(this, intent.getSerializableExtra("headers") as HashMap<String, String>)

                    // Only on the headers path, and only when the title extra equals this fixed
                    // string, a second WebView, web_report, is shown and loads
                    // Constant.HOME_YEAR_REPORT with "?is_share=1" appended, bypassing the cache.
                    if("2020年度报告" == intent.getStringExtra("title")){
                        this@WebViewActivity.findViewById<WebView>(R.id.web_report).visibility = View.VISIBLE
                        // 获取web设置
                        val webSettings = this@WebViewActivity.findViewById<WebView>(R.id.web_report).settings
                        webSettings.javaScriptEnabled = true
                        webSettings.setLoadWithOverviewMode(true)

                        // 不加载缓存内容
                        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                        webSettings.blockNetworkImage = false
                        val _url = Constant.HOME_YEAR_REPORT + "?is_share=1"
                        this@WebViewActivity.findViewById<WebView>(R.id.web_report).loadUrl(_url, intent.getSerializableExtra("headers") as HashMap<String, String>)
                    }
                }
                else webView.loadUrl(this)
            }
        }
    }

    /**
     * Uses the "title" extra when it is present, else the superclass default.
     */
    override fun getToolbarTitle(): CharSequence {
        return intent.getStringExtra("title") ?: super.getToolbarTitle()
    }

    private fun fullScreen() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Back first walks the WebView's history; the screen closes only when there is no earlier
     * page.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack()) findViewById<WebView>(R.id.web_view).goBack()
        else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        findViewById<WebView>(R.id.web_view)?.destroy()

        super.onDestroy()
    }
}
