/*
 * Hosts a web page given by intent extras in a WebView and connects it to native features:
 * choosing a file by camera or gallery, saving an image, downloading a document and opening the
 * sales flow. The start helpers pack the url, headers, title and an optional type. onCreate
 * inflates the layout, and initView sets up the WebView, registers the JavaScript bridge and loads
 * the url. When the page asks for a file, its ValueCallback is stored in a field, then control
 * runs through showPermissionDialog, judgePermission and takePhoto. onActivityResult sends the
 * chosen Uri back through chooseBelow or chooseAbove, and the background download reports its
 * outcome through MyHandler.
 */
package cn.solsarex.android.saas.sales_only.ui.module.online_pay

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.JsonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder
import cn.solsarex.android.saas.sales_only.ui.module.order.DesignatesActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.brevity.SalesBrevityGoodListActivity
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog
import cn.solsarex.android.saas.sales_only.util.FileUtils
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.web.AndroidtoJs

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tbruyelle.rxpermissions2.RxPermissions

import android.graphics.Bitmap

import kotlinx.android.synthetic.main.activity_scan_pay_apply.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Locale

class ScanPayApplyActivity : ToolbarActivity() {

    /**
     * Callback from onShowFileChooser, which takes an array of Uris. While it is non-null a
     * chooser request is pending; chooseAbove and cancelFileChooser answer it and then clear it,
     * so one request gets one answer.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Callback from the older single-Uri openFileChooser overloads. onActivityResult checks this
     * field before the array form.
     */
    private var mUploadCallbackBelow: ValueCallback<Uri>? = null
    /**
     * File Uri the camera is told to write to. It becomes the result when the returned Intent
     * carries no data, and it is also what updatePhotos asks the media scanner to index.
     */
    private var imageUri: Uri? = null
    /**
     * Created in initView on the main thread, so the Handler is bound to the main looper.
     * DownloadRunnable posts message codes 3 and 6 to it from its worker thread.
     */
    private var myHandler: MyHandler? = null

    companion object {
        /**
         * Sets no type extra, so setAutoSaveDailyStatisticsLog reads the default 0.
         */
        fun start(context: Context, resId: Int, url: String, headers: HashMap<String, String>, title: String) {
            val intent = Intent(context, ScanPayApplyActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url", url)
            // HashMap is Serializable, so initView reads it back with getSerializableExtra and
            // sends it as extra request headers.
            intent.putExtra("headers", headers)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }


        /**
         * The type chooses the statistics log key: 0 and 1 each map to a name, and any other value
         * logs nothing.
         */
        fun start(context: Context, resId: Int, url: String, headers: HashMap<String, String>, title: String,type:Int) {
            val intent = Intent(context, ScanPayApplyActivity::class.java)
            intent.putExtra("resId", resId)
            intent.putExtra("url", url)
            intent.putExtra("headers", headers)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_pay_apply)
        initView()
    }

    /**
     * Example: type 1 logs the YearReportActivity key, while type 5 yields an empty string and the
     * isEmpty check skips saving.
     */
    override fun setAutoSaveDailyStatisticsLog() {
        val type = intent.getIntExtra("type", 0)
        val log = when (type) {
            0 -> {
                "module.online_pay.ScanPayApplyActivity"
            }1 ->{
                "module.online_pay.YearReportActivity"
            }
            else -> {
                ""
            }
        }
        if (!TextUtils.isEmpty(log)) {
            saveDailyStatisticsLog(log)
        }
    }

    /**
     * The handler is created before any download can start, and all settings and clients are in
     * place before loadUrl runs at the end, so the first page load already uses them.
     */
    private fun initView() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        myHandler = MyHandler(this)
        // A wide viewport together with overview mode fits the page to the screen width.
        web_view.settings.useWideViewPort = true
//        限制在一个屏幕内
        web_view.settings.loadWithOverviewMode = true
        //设置是否支持JavaScript
        web_view.settings.javaScriptEnabled = true

        //支持自动打开新窗口
        web_view.settings.javaScriptCanOpenWindowsAutomatically = true

        //支持缩放
        web_view.settings.setSupportZoom(true)

        web_view.settings.blockNetworkImage = false

        // mixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web_view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE //兼容模式加载http内容
        }

        //设置插件
        web_view.settings.setPluginState(WebSettings.PluginState.ON)

        //设置WebView是否允许使用File协议
        web_view.settings.setAllowFileAccess(true)

        //缓存模式：默认
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
        //启用或禁用DOM存储API。此功能的默认值为false
        web_view.getSettings().setDomStorageEnabled(true)
        // 1024 * 1024 * 8 = 8,388,608 bytes, converted to Long as the setter requires.
        web_view.getSettings().setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        //设置APP网页缓存的路径: 绝对路径
        val appCachePath = applicationContext.cacheDir.absolutePath
        // The path is the app's absolute cache directory, taken from applicationContext.
        web_view.getSettings().setAppCachePath(appCachePath)
        web_view.getSettings().setAppCacheEnabled(true)

        //设置代码交互
        web_view.addJavascriptInterface(AndroidtoJs(this, web_view), "androidProxy")

        // shouldOverrideUrlLoading keeps navigation inside this WebView, and onPageFinished runs a
        // script after each page load.
        web_view.webViewClient = object : WebViewClient() {
            // 新页面接管
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // tel: links go to the system through ACTION_VIEW, and every other URL loads in
                // this same WebView. Returning true tells WebView the app has handled the
                // navigation itself.
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } else {
                    view.loadUrl(url)
                }
                return true
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // cancel stops loading on any certificate error instead of proceeding.
                handler.cancel()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs a script that passes the document's html innerHTML, wrapped in head tags,
                // to window.local_obj.showSource.
                view?.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');")
            }
        }

        web_view.setWebChromeClient(object : WebChromeClient() {

            private val mCustomView: View? = null

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Uses the page's own title when it is not empty, otherwise the title extra.
                setToolbarTitle(if (TextUtils.isEmpty(title)) intent.getStringExtra("title").toString() else title)
            }

            //进度条
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The progress bar tracks the load percentage from 0 to 100.
                progress_bar.setProgress(newProgress)
            }

            // 旧式文件选择回调
            private fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                // Stores the single-Uri callback and starts the album path, which is showType 2.
                mUploadCallbackBelow = uploadMsg
                showPermissionDialog(2, null, null)
            }

            // WebView looks up these overloads by name. Both send their work to the one-argument
            // version and ignore acceptType and capture.
            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String) {
                openFileChooser(valueCallback)
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
                openFileChooser(valueCallback)
            }

            // Returning true tells WebView that the app will answer valueCallback later, from
            // chooseAbove or cancelFileChooser.
            override fun onShowFileChooser(webView: WebView, valueCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                mUploadCallbackAboveL = valueCallback
                showPermissionDialog(2, null, null)
                return true
            }


        })

        //加载页面
        val url = intent.getStringExtra("url")
        // Without a url the WebView stays blank. The headers extra is applied only when it is
        // present.
        if (url != null) {
            if (intent.getSerializableExtra("headers") != null) {
                web_view.loadUrl(url, intent.getSerializableExtra("headers") as HashMap<String, String>)
            } else {
                web_view.loadUrl(url)
            }
        }
    }


    /**
     * 拍照功能
     */
    fun takePhoto() {
        //getExternalStorageDirectory()获得sd卡下目录
        val dir = Environment.getExternalStorageDirectory().toString() +
                File.separator + Environment.DIRECTORY_PICTURES + File.separator
        // The name comes from the current time in the yyyyMMdd_hhmmss pattern, with the
        // Locale.CHINA calendar.
        val name = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"
        imageUri = Uri.fromFile(File(dir + name))
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // The chooser's main option is picking from the gallery. The camera capture is added
        // through EXTRA_INITIAL_INTENTS, so the user sees both choices in one dialog.
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val chooser = Intent.createChooser(pickIntent, "Image Chooser")
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(takePhotoIntent))
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(chooser, Constant.REQUEST_CODE_FOR_SELECT_PHOTO!!)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only one callback is expected to be pending. If neither is set, no request is waiting
        // and a toast is shown instead.
        if (requestCode == Constant.REQUEST_CODE_FOR_SELECT_PHOTO) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data)
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data)
            } else
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A gallery pick returns its Uri in data.data. A camera capture told to use EXTRA_OUTPUT may
     * return no data, in which case imageUri is sent instead. A cancelled result sends null, and
     * the field is cleared in every case.
     */
    private fun chooseBelow(resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            // Runs on every OK result, gallery picks included, and always broadcasts imageUri.
            updatePhotos()
            if (data != null) {
                val result = data.data
                if (result != null) {
                    if (mUploadCallbackBelow != null)
                        mUploadCallbackBelow!!.onReceiveValue(result)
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
     * Makes the same choice between data.data and imageUri as chooseBelow, but wraps the Uri in a
     * one-element array as the newer callback expects.
     */
    private fun chooseAbove(resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos()
            if (data != null) {
                val result = data.data
                if (result != null) {
                    val results = arrayOf(result)
                    for (uri in results) {
                    }
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL!!.onReceiveValue(results)
                    }
                } else {
                    if (mUploadCallbackAboveL != null) {
                        // A null imageUri yields a null array here, which the page receives as no
                        // selection.
                        mUploadCallbackAboveL!!.onReceiveValue(imageUri?.let { arrayOf(it) })
                    }
                }
            } else {
                if (imageUri != null && mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL!!.onReceiveValue(arrayOf<Uri>(imageUri!!))
                }
            }
        } else {
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL!!.onReceiveValue(null)
            }
        }
        mUploadCallbackAboveL = null
    }

    //刷新相册
    private fun updatePhotos() {
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so it shows up
        // in the gallery.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = imageUri
        sendBroadcast(intent)
    }

    /**
     * showType 0 saves the image at url under name, 1 downloads the document and 2 takes or picks
     * a photo for a pending file chooser. Consent is remembered in SpUtils, under the album key
     * for 2 and the storage key otherwise, and once it is true the explanation dialog is skipped.
     */
    fun showPermissionDialog(showType: Int, url: String?, name: String?) {
        val isAgree = if (showType == 2) {
            SpUtils.getBoolean("sp_is_album_permission_agree")
        } else {
            SpUtils.getBoolean("sp_is_storage_permission_agree")
        }
        if (isAgree) {
            judgePermission(showType, url, name)
        } else {
            // The explanation text: 1 uses the storage-file text, 2 the album text, and any other
            // value, such as 0, the general storage text.
            val descriptionId = when (showType) {
                1 -> {
                    R.string.permission_storage_file_description
                }
                2 -> {
                    R.string.permission_album_description
                }
                else -> {
                    R.string.permission_storage_description
                }
            }
            val dialog = PermissionConfirmDialog.newInstance(resources.getString(descriptionId))
            dialog.setOnClickListener(object : PermissionConfirmDialog.OnClickListener {
                override fun onConfirm(type: Int) {
                    // Type 2 from the dialog goes on to the system permission request. Any other
                    // type only matters on the photo path, where the pending chooser is answered
                    // with null. For showTypes 0 and 1 nothing else happens.
                    if (type == 2) {
                        judgePermission(showType, url, name)
                    } else if (showType == 2) {
                        cancelFileChooser()
                    }
                }
            })
            dialog.show(supportFragmentManager, "permission")
        }
    }

    private fun judgePermission(showType: Int, url: String?, name: String?) {
        val rxPermissions = RxPermissions(this)
        val rxObservable = if (showType == 2) {
            // CAMERA is requested together with storage only on the photo path, since takePhoto
            // offers camera capture.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        } else {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // RxPermissions emits true only when every requested permission is granted.
        rxObservable.subscribe { aBoolean ->
            if (aBoolean) {
                if (showType == 2) {
                    // The consent flag is saved only after the system grant succeeds, so later
                    // calls skip the explanation dialog.
                    SpUtils.put("sp_is_album_permission_agree", true)
                } else {
                    SpUtils.put("sp_is_storage_permission_agree", true)
                }
                when (showType) {
                    0 -> {
                        // Glide loads the url as a Bitmap using the application context. Saving
                        // needs a file name, and a null name shows a failure toast instead.
                        Glide.with(SaasSalesApp.mContext)
                                .asBitmap()
                                .load(url)
                                .into(object : SimpleTarget<Bitmap>() {

                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        if (name != null) {
                                            FileUtils.savePicture(resource, name, SaasSalesApp.mContext)
                                        } else {
                                            ToastUtils.show("保存失败")
                                        }
                                    }
                                })
                    }1 ->{
                        // The download runs on its own thread because Android does not allow
                        // network I/O on the main thread.
                        val downloadT = Thread(DownloadRunnable())
                        downloadT.start() // 线程启动

                    }
                    2 -> takePhoto()

                }
            } else {
                if (showType == 2) {
                    // On denial, the photo path also answers the pending chooser with null.
                    cancelFileChooser()
                }
                ToastUtils.show("读取内存卡权限被拒绝")
            }
        }
    }

    /**
     * Answers whichever callback is pending with null and clears both fields, so no stale callback
     * is left for onActivityResult.
     */
    private fun cancelFileChooser() {
        mUploadCallbackBelow?.onReceiveValue(null)
        mUploadCallbackBelow = null
        mUploadCallbackAboveL?.onReceiveValue(null)
        mUploadCallbackAboveL = null
    }

    fun showJumpChromeDialog() {
        // On confirm, the fixed document URL is opened through ACTION_VIEW in an external app and
        // the dialog is dismissed.
        val dialog = CommonConfirmDialog.newInstance(null, "即将离开星禾卖手端,在浏览器打开", true, 17, "允许")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                val uri = Uri.parse("https://docs.sample-cdn.example/doc/%E8%B5%84%E9%87%91%E6%8E%88%E6%9D%83%E5%A7%94%E6%89%98%E6%B8%85%E7%AE%97.doc")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "jumpChromeDialog")
    }

    /**
     * Only runs when a global warehouse id is stored. Sell mode "0" opens the brevity list.
     * Otherwise the stored order list decides: an empty list opens the goods list; a first order
     * with empty goodNames resets the stored list to an empty JSON array and opens the goods list;
     * any other first order opens DesignatesActivity. This activity finishes in every case,
     * including when no warehouse id is stored.
     */
    fun openSale() {
        val globalWarehouseId = SpUtils.getString("sp_global_warehouse_id")
        if (globalWarehouseId != null && globalWarehouseId.isNotEmpty()) {
            if (SalesSettingsUtils.getSellMode() == "0") {
                SalesBrevityGoodListActivity.startActivity(this@ScanPayApplyActivity)
            } else {
                // Each call to returnParallelOrderList parses the stored JSON again, so it may be
                // parsed twice here.
                if (returnParallelOrderList().isEmpty()) {
                    GoodsListActivityNew.startActivity(this@ScanPayApplyActivity)
                } else {
                    if (TextUtils.isEmpty(returnParallelOrderList()[0].goodNames)) {
                        val orders = ArrayList<ParallelOrder>()
                        orders.clear()
                        SpUtils.put("sp_designates_list", JsonUtils.toJson(orders))
                        GoodsListActivityNew.startActivity(this@ScanPayApplyActivity)
                    } else {
                        startActivity(Intent(this@ScanPayApplyActivity, DesignatesActivity::class.java))
                    }
                }
            }

        }
        finish()
    }

    /**
     * An empty or missing stored string yields an empty list without calling the parser.
     */
    private fun returnParallelOrderList(): List<ParallelOrder> {
        val orderListJson = SpUtils.getString("sp_designates_list")
        return if (TextUtils.isEmpty(orderListJson)) {
            ArrayList()
        } else {
            JsonUtils.parseList(orderListJson, ParallelOrder::class.java)
        }
    }



    /**
     * Uses the title extra, or the toolbar's default title when no extra was passed.
     */
    override fun getToolbarTitle(): CharSequence {
        val title = intent.getStringExtra("title")
        return title ?: super.getToolbarTitle()
    }


    /**
     * Back first walks the WebView's page history and leaves the activity only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (web_view.canGoBack()){
            web_view.goBack()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * The WebView is destroyed before super.onDestroy runs.
     */
    override fun onDestroy() {
        if (web_view != null){
            web_view.destroy()
        }
        super.onDestroy()
    }

    /**
     * Streams the fixed document into the app-specific external Downloads directory under a fixed
     * name. It sends message 6 after a full copy and 3 on any exception, while a response other
     * than 200 sends nothing.
     */
    inner class DownloadRunnable : Runnable {
        private var inputStream: InputStream? = null
        private var fos: FileOutputStream? = null
        override fun run() {
            // 文件的下载地址
            val url = "https://docs.sample-cdn.example/doc/%E8%B5%84%E9%87%91%E6%8E%88%E6%9D%83%E5%A7%94%E6%89%98%E6%B8%85%E7%AE%97.doc"
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                // Both the connect and the read timeouts are 5000 ms, so a stalled server ends in
                // an exception and message 3.
                connection.connectTimeout = 5000 // 设置连接超时5s
                connection.readTimeout = 5000 // 读取数据超时5s
                connection.connect() // 建立连接
                if (connection.responseCode == HttpURLConnection.HTTP_OK) { // 连接成功
                    // 打开文件进行写入
                    val downloadFile = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "资金授权委托清算.doc")
                    inputStream = connection.inputStream // 获取网络数据的输入流
                    fos = FileOutputStream(downloadFile) // 获得文件的输出流
                    val buf = ByteArray(1024) // 用于每次读到的内容（要写入的内容）
                    var len: Int // 每次读到的内容长度（要写入内容的长度）
                    // read returns -1 at end of stream. The ?: -1 fallback also ends the loop when
                    // the stream is null.
                    len = inputStream?.read(buf) ?: -1
                    while (len != -1) { // 如果读到的内容长度不是-1，说明还未到文件结尾
                        // 将读到的数据写入文件
                        fos?.write(buf, 0, len) // 开始写入
                        len = inputStream?.read(buf) ?: -1
                    }
                    if (myHandler!= null){
                        myHandler!!.sendEmptyMessage(6)
                    }

                }
            } catch (e: Exception) {
                if (myHandler!= null){
                    myHandler!!.sendEmptyMessage(3)
                }
            } finally {
                try {
                    // Both streams are closed in finally, whether or not the copy succeeded.
                    if (inputStream != null) inputStream!!.close()
                    if (fos != null) fos!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        }
    }

    /**
     * Holds the activity weakly and drops messages once it has been collected. Code 3 shows a
     * download-failed toast and code 6 a download-succeeded toast.
     */
    private inner class MyHandler internal constructor(activity: ScanPayApplyActivity) : Handler() {
        internal var mActivity: WeakReference<ScanPayApplyActivity>? = null
        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            if (mActivity == null || mActivity!!.get() == null) {
                return
            }
            when (msg.what) {
                3 -> ToastUtils.show("下载失败")
                6 -> ToastUtils.show("下载成功")
            }

        }
    }
}
