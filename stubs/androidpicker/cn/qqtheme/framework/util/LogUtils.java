package cn.qqtheme.framework.util;

import android.util.Log;

/** Stand-in for AndroidPicker's LogUtils: error(Throwable) logs the throwable. */
public class LogUtils {
    public static void error(Throwable e) {
        Log.e("AndroidPicker", Log.getStackTraceString(e));
    }
}
