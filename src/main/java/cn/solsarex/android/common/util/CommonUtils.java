/*
 * Keeps one Application and, through lifecycle callbacks registered on it, the AppCompatActivity
 * currently in use. init must be called with the Application before UiUtils, SpUtils or ToastUtils
 * can reach a context; until then getApplication returns null. The callbacks overwrite the static
 * activity field on create and resume and clear it on destroy, so anyone reading the field must
 * check it for null.
 */
package cn.solsarex.android.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the application (for UiUtils, SpUtils, ToastUtils) and tracks the activity in front, so
 * code without a screen of its own (HttpObserver) can show a dialog on it.
 */
public class CommonUtils {

    private static Application application;

    /**
     * The AppCompatActivity most recently created or resumed, null once it is destroyed.
     */
    public static AppCompatActivity appCompatActivity;

    /**
     * A single listener object, so init can unregister exactly the instance it registered.
     */
    private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            track(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Tracking on resume as well points the field back to an earlier activity when the
            // user returns to it after a later one closes.
            track(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Compared by identity, so destroying an activity behind the one in front does not
            // clear the field.
            if (appCompatActivity == activity) {
                appCompatActivity = null;
            }
        }
    };

    private static void track(Activity activity) {
        // An activity that is not an AppCompatActivity leaves the previous value in place.
        if (activity instanceof AppCompatActivity) {
            appCompatActivity = (AppCompatActivity) activity;
        }
    }

    /**
     * Safe to call more than once; only the first call registers the tracker.
     */
    public static void init(Application app) {
        // A null app, or the same app again, changes nothing, so the tracker is never registered
        // twice.
        if (app == null || application == app) {
            return;
        }
        // A different app replaces the old one, and the tracker moves from the old app's callbacks
        // to the new app's.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(TRACKER);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(TRACKER);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // A null text is copied as an empty string. "text" is the clip's label, not its
            // content.
            manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * The text on the clipboard, "" when there is none.
     */
    public static String pasteToResult(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip() || manager.getPrimaryClip() == null
                || manager.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // Reads the first item only; coerceToText turns a non-text item, such as a URI, into text.
        CharSequence text = manager.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
