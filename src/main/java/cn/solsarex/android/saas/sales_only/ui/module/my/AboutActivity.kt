package cn.solsarex.android.saas.sales_only.ui.module.my

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import cn.solsarex.android.common.http.AnalysisService
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.AppVersionEntity
import cn.solsarex.android.saas.sales_only.service.UserService
import cn.solsarex.android.saas.sales_only.ui.module.WebViewActivity
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.RomUtil
import cn.solsarex.android.common.util.SystemActionUtils

import com.allen.library.SuperTextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/**
 * 关于我们
 */
@Suppress("ConstantConditionIf")
class AboutActivity : ToolbarActivity() {

    /**
     * Stored from every successful check, even when no update exists. "1" hides the cancel button,
     * makes a failed download close the activity, and makes a finished download reset the dialog
     * instead of dismissing it.
     */
    private var forceUpdate: String? = null
    /**
     * Set only when have_new is "1". checkPermission will not start a download while this is null
     * or empty.
     */
    private var updateUrl: String? = null

    /**
     * These dialog views stay null until showUpdateVersionDialog runs, which is why every later
     * use goes through safe calls.
     */
    private var llMessage: LinearLayout? = null
    private var llProgress: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var tvDownloadPercent: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null
    private var dialog: DialogPlus? = null
    /**
     * Created in onCreate before any download can start. onDestroy sets it to null, so the worker
     * thread's mHandler?. calls then do nothing.
     */
    private var mHandler: MyHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        mHandler = MyHandler(this)
        setToolbarTitle(getString(R.string.str_about_us))
        // Built as app name + "v" + version name, for example "Appv1.2.0".
        val versionName = getString(R.string.app_name) + "v" + AppUtils.getVersionName()
        findViewById<TextView>(R.id.version).text = versionName
        // The current year is passed as the only argument to the str_copy_right format.
        findViewById<TextView>(R.id.copyrights).text = String.format(getString(R.string.str_copy_right), Calendar.getInstance().get(Calendar.YEAR))
        findViewById<SuperTextView>(R.id.stv_telephone).setOnClickListener {
            // The number dialled is whatever text the row shows, so it comes from the layout.
            SystemActionUtils.dial(findViewById<SuperTextView>(R.id.stv_telephone).centerString)
        }
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            WebViewActivity.start(this, R.style.AppTheme, "https://www.sales-saas.example/agreement.html", "用户协议")
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            WebViewActivity.start(this, R.style.AppTheme, Constant.HOME_PRIVACY_POLICY_URL, "隐私政策")
        }
        checkVersion()
    }

    private fun checkVersion() {
        // The second argument is "1" on EMUI and "0" otherwise. bindUntilDestroy drops the
        // response if the activity is destroyed first.
        UserService.checkVersion(AppUtils.getVersionName(), if (RomUtil.isEmui()) "1" else "0").compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy()).subscribe(object : HttpObserver<AppVersionEntity>() {
                override fun onSucceed(t: AppVersionEntity?) {
                    t?.let {
                        forceUpdate = it.force_update
                        // Only have_new == "1" opens the dialog; any other value leaves the screen
                        // as is.
                        if (it.have_new == "1") {
                            this@AboutActivity.updateUrl = it.url
                            showUpdateVersionDialog(it)
                        }
                    }
                }

            })
    }

    /**
     * Inflates a new layout on each call and overwrites the view fields, so they always point at
     * the latest dialog.
     */
    private fun showUpdateVersionDialog(t: AppVersionEntity) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_update_version_dialog, null)
        val tvVersionName = contentView.findViewById<TextView>(R.id.tv_version_name)
        llMessage = contentView.findViewById<LinearLayout>(R.id.ll_message)
        val tvMessage = contentView.findViewById<TextView>(R.id.tv_message)
        llProgress = contentView.findViewById<LinearLayout>(R.id.ll_progress)
        progressBar = contentView.findViewById<ProgressBar>(R.id.progress_bar)
        tvDownloadPercent = contentView.findViewById<TextView>(R.id.tv_download_percent)
        tvConfirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)

        tvVersionName.text = "V${t.version}"
        tvMessage.text = t.update_text
        // A forced update hides cancel, so confirm is the only way out of the dialog.
        tvCancel?.visibility = if (t.force_update == "1") {
            View.GONE
        } else {
            View.VISIBLE
        }

        // setCancelable(false) means back or an outside tap cannot close it; only the tv_cancel
        // branch or the download callbacks dismiss it.
        dialog = DialogPlus.newDialog(this).setContentHolder(ViewHolder(contentView)).setGravity(Gravity.CENTER)
            .setCancelable(false).setBackgroundColorResId(ContextCompat.getColor(this, R.color.transparent)).setOnClickListener(object : OnClickListener {
                override fun onClick(dialog: DialogPlus, view: View) {
                    when (view.id) {
                        R.id.tv_cancel -> {
                            dialog.dismiss()
                        }
                        R.id.tv_confirm -> {
                            // 华为手机升级走应用市场
                            if (RomUtil.isEmui()) {
                                RomUtil.jumpMarket(this@AboutActivity)
                            } else {
                                // The entity id is what versionDownloadLog receives as its version
                                // argument.
                                checkPermission(t.id)
                            }
                        }
                    }
                }

            }).create()
        dialog?.show()
    }

    @SuppressLint("CheckResult")
    private fun checkPermission(id: String?) {
        val rxPermissions = RxPermissions(this)
        // The download starts only when permission is granted and the URL is present; if either
        // fails, the dialog stays unchanged. Hiding both buttons switches the dialog to progress
        // mode and stops a second download thread from being started.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted == true && !updateUrl.isNullOrEmpty()) {
                // 版本更新下载 log
                versionDownloadLog(id)
                llMessage?.visibility = View.GONE
                llProgress?.visibility = View.VISIBLE
                tvConfirm?.visibility = View.GONE
                tvCancel?.visibility = View.GONE
                // The download uses blocking HttpURLConnection I/O, which cannot run on the main
                // thread, hence a separate thread.
                Thread(DownloadRunnable()).start()
            }

        }

    }

    // 版本更新下载 log
    private fun versionDownloadLog(version: String?) {
        // The response is ignored; the download was already started independently of this call.
        AnalysisService.versionDownloadLog(this, version).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {

                }

                override fun showToast() = false
            })
    }

    /**
     * An inner class, so it can read updateUrl and use the activity as a Context. It touches the
     * UI only by posting to mHandler.
     */
    inner class DownloadRunnable : Runnable {

        private var inputStream: InputStream? = null
        private var fos: FileOutputStream? = null
        override fun run() {
            try {
                val connection = URL(updateUrl).openConnection() as HttpURLConnection
                // A 5-second connect or read timeout throws, lands in the catch block and becomes
                // message 3.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.connect()
                // Any status other than 200 is treated as a failure.
                if (connection.responseCode == 200) {
                    // A fixed file name, so each download overwrites the previous APK.
                    val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "saas.sales.only.apk")
                    inputStream = connection.inputStream
                    var len = 0
                    var totalLength = 0
                    val contentLength = connection.contentLength
                    fos = FileOutputStream(file)
                    val buffer = ByteArray(1024)
                    len = inputStream?.read(buffer) ?: -1
                    while (-1 != len) {
                        fos?.write(buffer, 0, len)
                        totalLength += len
                        // One progress message per buffer read, holding
                        // "totalLength/contentLength". For example, 2048 bytes of 10240 gives
                        // "2048/10240", which updateProgress shows as 20%.
                        val msg = mHandler?.obtainMessage()
                        msg?.let {
                            it.what = 5
                            it.obj = "$totalLength/$contentLength"
                            mHandler?.sendMessage(it)
                        }
                        len = inputStream?.read(buffer) ?: -1
                    }
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                        val fileProviderUri = FileProvider.getUriForFile(this@AboutActivity, "cn.solsarex.android.saas.sales_only.fileProvider", file)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(fileProviderUri, "application/vnd.android.package-archive")
                    } else {
                        intent.addCategory("android.intent.category.DEFAULT")
                        intent.setDataAndType(Uri.parse("file:" + file.absolutePath), "application/vnd.android.package-archive")
                    }
                    // Message 6 is posted before the installer opens, so the dialog is reset or
                    // dismissed while the install screen appears.
                    mHandler?.sendEmptyMessage(6)
                    startActivity(intent)
                } else {
                    mHandler?.sendEmptyMessage(3)
                }
            } catch (e: Exception) {
                // Any exception, including a malformed or null URL or an I/O error, is reported as
                // message 3.
                mHandler?.sendEmptyMessage(3)
            } finally {
                try {
                    inputStream?.close()
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 下载成功
    private fun downloadSuccess() {
        // In forced mode the dialog goes back to the message view with only confirm visible and
        // the progress reset, so the user can run the update again. Otherwise the dialog is
        // closed.
        if ("1" == forceUpdate) {
            llMessage?.visibility = View.VISIBLE
            llProgress?.visibility = View.GONE
            progressBar?.progress = 0
            tvDownloadPercent?.text = "0%"
            tvConfirm?.visibility = View.VISIBLE
            tvCancel?.visibility = View.GONE

        } else {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        }
    }

    //下载失败
    private fun downloadFail() {
        ToastUtils.showShort("下载失败，请检查网络设置")
        // A forced update that fails closes the screen, since the old version cannot continue from
        // here.
        if (forceUpdate == "1") {
            finish()
        } else {
            dialog?.dismiss()
        }
    }

    // 更新进度
    private fun updateProgress(data: String) {
        // For "2048/10240" the split gives ["2048", "10240"]; 2048*100 / 10240f = 20.0, which
        // becomes 20.
        val split = data.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val percent = (split[0].toLong() * 100 / split[1].toLong().toFloat()).toInt()
        tvDownloadPercent?.text = "${percent}%"
        progressBar?.progress = percent
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued progress and result messages so none reach a destroyed activity.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    /**
     * A nested class with a WeakReference, so pending messages do not keep a finished activity
     * alive. The no-argument Handler binds to the looper of the thread that creates it, here the
     * main thread in onCreate.
     */
    private class MyHandler internal constructor(activity: AboutActivity) : Handler() {
        internal var mActivity: WeakReference<AboutActivity>? = null

        init {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            // The activity has been collected, so the message is discarded.
            if (mActivity == null || mActivity?.get() == null) {
                return
            }
            // These codes must match what DownloadRunnable sends: 3 failure, 5 progress with a
            // String obj, 6 done.
            when (msg.what) {
                // 下载失败
                3 -> {

                    mActivity?.get()?.downloadFail()
                }
                // 下载中
                5 -> {

                    mActivity?.get()?.updateProgress(msg.obj as String)
                }
                //下载完成
                6 -> {
                    mActivity?.get()?.downloadSuccess()
                }
                else -> {
                }
            }
        }
    }
}
