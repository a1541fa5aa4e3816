/*
 * Starts system apps with intents from the application context; here that app is the phone dialer.
 */
package cn.solsarex.android.common.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Hands work to the system's own apps.
 */
public class SystemActionUtils {

    /**
     * Opens the dialer with the number filled in (the user still presses call).
     */
    public static void dial(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UiUtils.getContext().startActivity(intent);
    }
}
