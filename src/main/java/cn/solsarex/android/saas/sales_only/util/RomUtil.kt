/*
 * Detects Huawei and Honor devices from the build's manufacturer and brand, and offers two actions
 * meant for them: opening the app market page and setting the icon badge. jumpMarket does not
 * check isEmui itself, so the caller decides when to use it. setBadge checks isEmui and does
 * nothing on other devices.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * Huawei (EMUI) specifics: the app market for updates and the launcher badge.
 */
object RomUtil {

    private const val HUAWEI_MARKET = "com.huawei.appmarket"

    /**
     * Read as a property by some callers and called by others; both give the same answer.
     */
    @get:JvmName("isEmuiValue")
    val isEmui: Boolean
        get() = isEmui()

    fun isEmui(): Boolean {
        // Compared without regard to case, so "Huawei" and "HUAWEI" both count, and a device
        // branded Honor counts whatever its manufacturer says.
        return Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) ||
                Build.BRAND.equals("HUAWEI", ignoreCase = true) ||
                Build.BRAND.equals("HONOR", ignoreCase = true)
    }

    /**
     * Opens this app's page in the Huawei app market.
     */
    fun jumpMarket(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        // With the package fixed, a device without that market app has no activity for the intent,
        // and startActivity throws ActivityNotFoundException.
        intent.setPackage(HUAWEI_MARKET)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Shows count on the app icon through the Huawei launcher; other launchers are left alone.
     */
    fun setBadge(context: Context, count: Int) {
        if (!isEmui()) return
        // Without a launch intent or its component there is no class name to report, so no badge
        // request is sent.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        val extra = Bundle()
        extra.putString("package", context.packageName)
        extra.putString("class", launcher.className)
        extra.putInt("badgenumber", count)
        try {
            // The bundle carries this package, its launcher activity class and the count, passed
            // as the extras of the provider call.
            context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra)
        } catch (e: Exception) {
            // A launcher without the badge provider has no badge to set.
        }
    }
}
