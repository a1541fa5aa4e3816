/*
 * Reads facts about the running app from the package manager and the application info. Everything
 * goes through the context from UiUtils.getContext, so CommonUtils.init must have run first.
 * getDeviceId alone takes a context, and it keeps its id in a preferences file apart from the one
 * SpUtils uses.
 */
package cn.solsarex.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Facts about the installed app: its name, version, debug flag and the id of this install.
 */
public class AppUtils {

    /** The server API version the app speaks, sent as the "Version" header. */
    public static final String VERSION = "1";

    private static final String DEVICE_FILE = "sp_device";
    private static final String DEVICE_KEY = "device_id";

    public static String getVersionName() {
        Context context = UiUtils.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Gives an empty string, never null, when the package lookup fails or no version name
            // is set.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's label ("销售").
     */
    public static String getName() {
        Context context = UiUtils.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isDebug() {
        Context context = UiUtils.getContext();
        // A null context, as before CommonUtils.init, reads as not debuggable instead of throwing.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * An id made once per install and kept in its own store, so a logout (SpUtils.clear) keeps it.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_KEY, null);
        if (id == null) {
            // The id is the random UUID without its four dashes, so it is 32 hex characters.
            // synchronized on the class keeps two threads from each making and storing a different
            // id.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_KEY, id).apply();
        }
        return id;
    }
}
