/*
 * Keeps process-wide state in the companion object: the server root, the application context, the
 * device id, a shared printer object, a goods filter and run flags. onCreate must run first,
 * because it stores the context that postInitApplication reads. postInitApplication then fills
 * deviceId once consent is stored, and at most once per process. closeRT and closeYM release the
 * two printer connections.
 */
package cn.solsarex.android.saas.sales_only

import android.app.Application
import android.content.Context

import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.CommonUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodSearch
import cn.solsarex.android.saas.sales_only.util.printer.PrinterManager

import com.blankj.utilcode.util.Utils
import com.rt.printerlibrary.printer.UniversalPrinter

/**
 * The application: it holds the app-wide state (the server address, the Rongta printer, the
 * device id) and sets up the common helpers when the process starts.
 */
class SaasSalesApp : Application() {

    companion object {

        /** The system property that names the sales server, e.g. -Dsaas.base.url=http://localhost:8080 */
        const val BASE_URL_PROPERTY = "saas.base.url"

        /**
         * The root of every server request, read from the system property saas.base.url each time
         * it is asked for (so a test or the start command can point it at its server).
         */
        @JvmStatic
        val BASE_URL: String
            get() = System.getProperty(BASE_URL_PROPERTY).takeUnless { it.isNullOrBlank() }?.trimEnd('/')
                ?: Constant.BASE_URL

        /** The application context, set when the process starts. */
        @JvmStatic
        lateinit var mContext: Context

        /** This install's id, sent as the "Device-id" header once the user has agreed to the privacy policy. */
        @JvmStatic
        var deviceId: String = ""

        /** The Rongta printer; RongDaPrint1/2 attach its connection and write receipts to it. */
        @JvmField
        var rtPrinter: UniversalPrinter = UniversalPrinter()

        @JvmStatic
        fun getRtPrinter(): UniversalPrinter = rtPrinter

        /** The shop-goods filter handed between GoodManageActivity and its filter screen. */
        @JvmStatic
        var mGoodSearch: GoodSearch = GoodSearch()

        /** Set while the subscription-expired dialog is on screen, so only one is shown. */
        @JvmStatic
        var isShowingExpirePromptDialog = false

        private var hotRun = false
        private var postInited = false

        /**
         * Whether the app was already started in this process (the splash page then routes at once).
         */
        @JvmStatic
        fun isHotRun(): Boolean = hotRun

        @JvmStatic
        fun setHotRun(hotRun: Boolean) {
            this.hotRun = hotRun
        }

        /**
         * The start-up that waits for the user's consent to the privacy policy: once consent is
         * stored, the device id is read (once per process).
         */
        @JvmStatic
        fun postInitApplication() {
            // A missing consent key reads as false, so calls made before consent do nothing and
            // can simply be repeated later.
            if (postInited || !SpUtils.getBoolean(Constant.SP_PRIVATE_AGREE, false)) {
                return
            }
            // The flag is set before the id is read, so if getDeviceId throws, later calls still
            // return early and never retry.
            postInited = true
            deviceId = AppUtils.getDeviceId(mContext)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // mContext is lateinit, so reading it before this assignment runs throws.
        mContext = applicationContext
        CommonUtils.init(this)
        Utils.init(this)
    }

    /**
     * The Yingmei (HTML-to-ESC) printer connection.
     */
    fun getPrinterManager(): PrinterManager = PrinterManager.getInstance()

    /**
     * Drops the Rongta printer connection (before another printer type connects).
     */
    fun closeRT() {
        // The UniversalPrinter object itself stays in rtPrinter for the next connection.
        rtPrinter.disConnect()
    }

    /**
     * Closes the Yingmei printer connection, if one is open.
     */
    fun closeYM() {
        val manager = getPrinterManager()
        // If the manager does not report ready, the call does nothing.
        if (manager.isPrinterReady) {
            manager.close()
        }
    }
}
