/*
 * Shows the splash screen and then routes to login or the main screen. The route comes from the
 * saved auth string, the change-password flag and the privacy-agreement flag. Blank auth or a flag
 * of "0" goes to login, and a missing agreement also goes to login, with a toast. Otherwise the
 * main screen opens. A hot run routes at once, any other launch routes after a delay, and tapping
 * the nav view skips the wait.
 */
package cn.solsarex.android.saas.sales_only.ui.module

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout

import cn.solsarex.android.common.http.AnalysisService
import cn.solsarex.android.common.http.flowable.HttpObserver
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.common.util.StatusBarUtils
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.util.ClickUtils

import io.reactivex.disposables.Disposable

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {
    /**
     * Disposed on a nav tap and in onDestroy, and both calls are null-safe.
     */
    private var timer: Disposable? = null

    /**
     * Holds the delayed navigation callback. A nav tap clears every pending callback and message
     * on it.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_splash)
        StatusBarUtils.translucentStatusBar(this, true)
        StatusBarUtils.setStatusBarTextColor(this, false)
        super.onCreate(savedInstanceState)
        startActivity()
    }

    private fun startActivity() {
        SaasSalesApp.postInitApplication()

        // Both values are read once here. So next() and the hot-run branch route on the values
        // from when the splash started, not from when the delay ends.
        val auth = SpUtils.getString("sp_auth")
        val isChangePwd = SpUtils.getString("sp_is_change_password")
        // Routes, then finishes the splash so that back does not return to it. For example, auth
        // "abc", flag "1" and agreement true lead to MainActivity.
        val next = {
            if (StringUtils.isBlank(auth) || "0" == isChangePwd) {
                val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                if (!SpUtils.getBoolean("sp_private_agree", false)) {
                    ToastUtils.show("请先同意用户协议和隐私政策")
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                }
            }
            finish()
        }

        // A hot run routes at once, by the same rules as next(), and posts nothing to the handler.
        if (SaasSalesApp.isHotRun()) {
            if (StringUtils.isBlank(auth) || "0" == isChangePwd) {
                val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                if (!SpUtils.getBoolean("sp_private_agree", false)) {
                    ToastUtils.show("请先同意用户协议和隐私政策")
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                }
            }
            finish()
        } else {
            // The delay is 0 ms when isHotRun() returns true and 1000 ms otherwise.
            handler.postDelayed(next, if (SaasSalesApp.isHotRun()) 0 else 1000)
        }
        // Set after the check above, so this launch still follows the path chosen from the earlier
        // value.
        SaasSalesApp.setHotRun(true)

        findViewById<LinearLayout>(R.id.mViewNav).setOnClickListener {
            // Debounce on the id constant, so a tap during the delay does not open two screens.
            // The pending delayed callback is removed before next() runs.
            if (!ClickUtils.isFastDoubleClick(2131362836)) {
                timer?.dispose()
                handler.removeCallbacksAndMessages(null)
                next()
            }
        }
    }

    //保存每日日统计
    private fun saveDailyStatisticsLog() {
        // Sends the daily statistics log only once the privacy agreement is stored. The request is
        // bound to this activity's destroy, its result is discarded, and showToast returns false.
        if (!SpUtils.getBoolean("sp_private_agree", false)) return
        AnalysisService.saveDailyStatisticsLog(this, "1")
                .compose(ResponseTransformer.transform<Any>())
                .compose(bindUntilDestroy<Any>())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                    }

                    override fun showToast(): Boolean {
                        return false
                    }
                })
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy, together with the activity's own teardown.
        timer?.dispose()
        super.onDestroy()
    }
}
