/*
 * Gets resources and pixel sizes through the Application held by CommonUtils. getContext is null
 * before CommonUtils.init, and the methods without a Context argument then throw.
 */
package cn.solsarex.android.common.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * Resources and sizes from the application context (set by CommonUtils.init).
 */
public class UiUtils {

    public static Context getContext() {
        return CommonUtils.getApplication();
    }

    public static int dp2px(float dp) {
        return dp2px(getContext(), dp);
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 and becomes 28.
        return (int) (dp * density + 0.5f);
    }

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    public static String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(getContext());
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }
}
