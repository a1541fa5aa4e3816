/*
 * Shows a web page in a WebView, loaded from the "url" and optional "headers" extras that start
 * puts into the intent, and connects the page to the device: tel: links open the dialer,
 * full-screen video moves into a separate container, and file inputs are answered with a camera or
 * gallery image. File selection runs in a fixed order: the chrome client stores the page's
 * callback in one of two fields, showPermissionDialog asks for consent, judgePermission requests
 * runtime permissions, takePhoto launches a chooser, and onActivityResult passes the chosen Uri
 * back and clears the field. Refusals and cancellations send null to the stored callback instead.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.web.AndroidtoJs

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_help_center_web_view.*

import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class HelpCenterWebViewActivity : ToolbarActivity() {

    /**
     * Callback from the single-Uri openFileChooser path. It is set before the permission flow
     * starts and cleared once a value is delivered. onActivityResult checks it first, so it wins
     * if both callbacks are set.
     */
    private var mUploadCallbackBelow: ValueCallback<Uri>? = null
    /**
     * Callback from onShowFileChooser, which expects an array of Uris rather than a single Uri.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Target file for a camera capture, set in takePhoto. It becomes the result when the returned
     * intent has no data Uri, and it is the file the media scanner broadcast names.
     */
    private var imageUri: Uri?= null
    /**
     * Title view inside the custom toolbar. It is null until initToolbarView runs, which is why
     * onReceivedTitle uses a safe call.
     */
    private var toolbarTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center_web_view)

        // The toolbar is built before initView starts loading, so toolbarTitle already exists when
        // the first page title arrives.
        initToolbarView()
        initView()
    }

    private fun initView() {
        val webSettings = web_view.getSettings()
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportZoom(true)
        web_view.getSettings().setBlockNetworkImage(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, compatibility mode lets an HTTPS page load some HTTP
            // subresources instead of blocking all of them.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.setPluginState(WebSettings.PluginState.ON)
        webSettings.allowFileAccess = true
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        //开启本地DOM存储
        webSettings.domStorageEnabled = true
        //开启application Cache功能
        webSettings.setAppCacheMaxSize((8 * 1024 * 1024).toLong())
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath())
        webSettings.setAppCacheEnabled(true)

        // Makes the AndroidtoJs object reachable from page script as window.androidProxy.
        web_view.addJavascriptInterface(AndroidtoJs(this, web_view), "androidProxy")
        web_view.webViewClient = object : WebViewClient() {
            //覆盖shouldOverrideUrlLoading
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A tel: URL cannot be loaded as a page, so it is handed to the system as
                // ACTION_VIEW to open a dialer.
                if (url.startsWith("tel:")) {
                    val it = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(it)
                } else {
                    // Every other URL loads in this same WebView, and returning true tells WebView
                    // the app has handled the navigation.
                    view.loadUrl(url)
                }
                return true
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any certificate error cancels the load, so a page with an invalid certificate is
                // never displayed.
                handler.cancel()//拒绝无效证书
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                view?.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');")
            }
        }

        web_view.webChromeClient = object : WebChromeClient() {

            private var myView: View? = null

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                toolbarTitle?.run {
                    // An empty page title falls back to the "title" extra. toString turns a
                    // missing extra into the text "null".
                    this.text = if (TextUtils.isEmpty(title)) intent.getStringExtra("title").toString() else title
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.setProgress(newProgress)
            }

            // Entering full-screen video rotates the screen, detaches web_view and shows the
            // supplied view in fl_video. myView records that a custom view is showing, so
            // onHideCustomView only undoes this when one actually is.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback)
                fullScreen()
                (web_view.parent as ViewGroup).removeView(web_view)
                fl_video.addView(view)
                fl_video.visibility = View.VISIBLE
                myView = view
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                if (myView != null) {
                    // fullScreen toggles the orientation, so calling it again reverses the
                    // rotation made on show, after which web_view is put back into rl_parent.
                    fullScreen()
                    fl_video.removeAllViews()
                    rl_parent.addView(web_view)
                    fl_video.visibility = View.GONE
                    myView = null
                }
            }

            //***运行时权限申请

            private fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUploadCallbackBelow = uploadMsg
                showPermissionDialog()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                openFileChooser(uploadMsg)
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                openFileChooser(uploadMsg)
            }

            // Returning true claims the request, so valueCallback must later receive a value or
            // null, either from cancelFileChooser or from chooseAbove.
            override fun onShowFileChooser(webView: WebView, valueCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                mUploadCallbackAboveL = valueCallback
                showPermissionDialog()
                return true
            }
        }

        // If a "headers" extra is present it is cast to a HashMap and sent as extra request
        // headers. Because run returns Unit, which is non-null, the plain loadUrl after the elvis
        // runs only when the extra is absent.
        val url = intent.getStringExtra("url")
        if (url != null) {
            intent.getSerializableExtra("headers")?.run {
                web_view.loadUrl(url, this as HashMap<String, String>)
            } ?: web_view.loadUrl(url)
        }
    }

    /**
     * The back icon goes through onBackPressed, which walks web history first, while the close
     * icon finishes the activity straight away.
     */
    private fun initToolbarView() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_common_web, null)
        toolbarTitle = view.findViewById(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { onBackPressed() }
        view.findViewById<ImageView>(R.id.toolbar_close).setOnClickListener { finish() }
        setToolbarContainer(view, false)
    }

    //************************************************上传图片****************************************************************

    /**
     * 申请拍照权限
     */
    private fun showPermissionDialog() {
        // The consent flag is written only after permissions are granted, so the explanation
        // dialog keeps appearing until the first successful grant.
        if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
            judgePermission()
        } else {
            val permissionConfirmDialog = PermissionConfirmDialog.newInstance(resources.getString(R.string.permission_album_description))
            permissionConfirmDialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Only type 2 counts as agreement; any other type cancels the pending chooser.
                    if (type == 2)
                        judgePermission()
                    else
                        cancelFileChooser()
                }
            })
            permissionConfirmDialog.show(supportFragmentManager, "permission")
        }
    }

    /**
     * 判断拍照权限
     */
    private fun judgePermission() {
        // With several permissions, RxPermissions emits a single Boolean that is true only when
        // both storage and camera are granted.
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe {
                    if (it!!) {
                        SpUtils.put("sp_is_album_permission_agree", true)
                        takePhoto()
                    } else {
                        ToastUtils.show("读取内存卡权限被拒绝")
                        cancelFileChooser()
                    }
                }
    }

    /**
     * Sends null to whichever callback is pending and clears both fields, so the page's file input
     * can be used again.
     */
    private fun cancelFileChooser() {
        mUploadCallbackBelow?.onReceiveValue(null)
        mUploadCallbackBelow = null
        mUploadCallbackAboveL?.onReceiveValue(null)
        mUploadCallbackAboveL = null
    }

    /**
     * 获取图片
     */
    private fun takePhoto() {
        // The capture file goes in the public Pictures directory, named IMG_ plus the current time
        // in the pattern yyyyMMdd_hhmmss plus .jpg.
        val imageRoot = (Environment.getExternalStorageDirectory().toString() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator)
        val filename = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"
        imageUri = Uri.fromFile(File(imageRoot + filename))

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // In the chooser, the main choice picks from the gallery, and the camera capture that
        // writes to imageUri is offered as an extra initial option.
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val chooserIntent = Intent.createChooser(i, "Image Chooser")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
        startActivityForResult(chooserIntent, Constant.REQUEST_CODE_FOR_SELECT_PHOTO)
    }

    /**
     * 获取图片结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The pending callback decides the result format; the single-Uri callback is checked
        // before the array one.
        if (requestCode == Constant.REQUEST_CODE_FOR_SELECT_PHOTO) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data)
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data)
            } else {
                // A photo result with no pending callback has nothing to receive it, so only a
                // toast is shown.
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun chooseBelow(resultCode: Int, data: Intent?) {
        // Trace: a gallery pick returns an intent whose data is the picked Uri, and that Uri is
        // delivered. A camera capture given EXTRA_OUTPUT typically returns no data Uri, so
        // imageUri is delivered. A cancelled result delivers null.
        if (Activity.RESULT_OK == resultCode) {
            // The media-scan broadcast for imageUri is sent on every OK result, before any value
            // is delivered.
            updatePhotos()
            if (data != null) {
                val result = data.data
                if (result != null) {
                    if (mUploadCallbackBelow != null) {
                        mUploadCallbackBelow!!.onReceiveValue(result)
                    }
                } else {
                    if (mUploadCallbackBelow != null) {
                        mUploadCallbackBelow!!.onReceiveValue(imageUri)
                    }
                }
            } else {
                if (mUploadCallbackBelow != null) {
                    mUploadCallbackBelow!!.onReceiveValue(imageUri)
                }
            }
        } else {
            if (mUploadCallbackBelow != null) {
                mUploadCallbackBelow!!.onReceiveValue(null)
            }
        }
        mUploadCallbackBelow = null
    }

    /**
     * Same decision tree as chooseBelow, but a single Uri is wrapped in a one-element array. For
     * example, an OK camera result whose intent has null data delivers arrayOf(imageUri).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun chooseAbove(resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos()
            if (data != null) {
                val result = data.data
                if (result != null) {
                    if (mUploadCallbackAboveL != null) {
                        val uris = arrayOf(result)
                        mUploadCallbackAboveL!!.onReceiveValue(uris)
                    }
                } else {
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL!!.onReceiveValue(imageUri?.let { arrayOf(it) })
                    }
                }
            } else {
                if (mUploadCallbackAboveL != null) {
                    if (imageUri != null) {
                        mUploadCallbackAboveL!!.onReceiveValue(arrayOf(imageUri!!))
                    }
                }
            }
        } else {
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL!!.onReceiveValue(null)
            }
        }
        // Cleared on every path, so a later result cannot be delivered to a callback that was
        // already answered.
        mUploadCallbackAboveL = null
    }

    private fun updatePhotos() {//相册里面增加照片
        // Asks the media scanner to index the file at imageUri so it appears in the gallery.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = imageUri
        sendBroadcast(intent)
    }

    /**
     * Uses the "title" extra when present; otherwise the base class supplies the title.
     */
    override fun getToolbarTitle(): CharSequence = intent.getStringExtra("title") ?: super.getToolbarTitle()

    companion object {
        // Packs the extras this activity reads: url and headers in initView, and title in
        // getToolbarTitle and onReceivedTitle.
        fun start(context: Context, resId: Int, url: String, headers: HashMap<String, String>, title: String) {
            val intent = Intent(context, HelpCenterWebViewActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url", url)
            intent.putExtra("headers", headers)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    private fun fullScreen() {
        // Flips orientation from the current one: portrait becomes landscape, and anything else
        // becomes portrait.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    override fun onBackPressed() {
        // Back steps through the WebView's history before leaving the activity.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else
            super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, so it is released while the activity is
        // still being torn down.
        web_view?.destroy()
        super.onDestroy()
    }
}
