/*
 * Every public call ends in a runnable that builds and shows a toast. That runnable runs at once
 * on the main thread, or is posted to a main-looper Handler from any other thread. Empty messages,
 * and a missing application context before CommonUtils.init, are dropped on the caller's thread
 * before anything is posted.
 */
package cn.solsarex.android.common.util;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts on the application context; callable from any thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where toasts are shown.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(CharSequence msg) {
        showShort(msg);
    }

    public static void show(int resId) {
        showShort(resId);
    }

    public static void showShort(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        if (UiUtils.getContext() != null) {
            // The string is looked up on the caller's thread, before posting.
            showShort(UiUtils.getString(resId));
        }
    }

    public static void showLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /**
     * A toast whose text is drawn in the given colour ("#AARRGGBB" or "#RRGGBB").
     */
    public static void setCustomToast(final CharSequence msg, final String color) {
        if (TextUtils.isEmpty(msg) || UiUtils.getContext() == null) {
            return;
        }
        runOnMain(() -> {
            TextView view = new TextView(UiUtils.getContext());
            view.setText(msg);
            // color must be a form that Color.parseColor reads; otherwise it throws inside the
            // runnable, on the main thread.
            view.setTextColor(Color.parseColor(color));
            view.setBackgroundColor(Color.parseColor("#CC000000"));
            // The padding is 12 dp at the sides and 6 dp at the top and bottom.
            int padding = UiUtils.dp2px(12);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            Toast toast = new Toast(UiUtils.getContext());
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    private static void show(final CharSequence msg, final int duration) {
        if (TextUtils.isEmpty(msg) || UiUtils.getContext() == null) {
            return;
        }
        runOnMain(() -> Toast.makeText(UiUtils.getContext(), msg, duration).show());
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
