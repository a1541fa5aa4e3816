/*
 * Checks whether system location is switched on and, on Android versions after P, prompts the user
 * to open the location settings when it is off.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.solsarex.android.saas.sales_only.Constant;

/**
 * 定位相关
 */
public class LocationUtil {
    public static boolean isOpenLocation(Activity activity) {
        // Becomes true only when the dialog is shown, so a true return means location was found
        // off and the user was prompted.
        boolean isOpenLocation = false;
        //高于Android P且位置信息开关未打开时，提示去打开
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !isLocationEnabled(activity)) {
            isOpenLocation = true;
        }

        if (isOpenLocation) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage("请打开位置信息开关");
            alertDialogBuilder.setPositiveButton("确定",
                    (dialog, which) -> activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constant.REQUEST_ENABLE_LOCATION));
            alertDialogBuilder.setNeutralButton("取消", (dialog, which) -> dialog.dismiss());
            alertDialogBuilder.show();
        }

        return isOpenLocation;
    }

    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                // A missing LOCATION_MODE setting throws and is treated as location disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before API 19, any non-empty list of allowed providers counts as enabled.
            String locationProviders =
                    Settings.Secure.getString(
                            context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
