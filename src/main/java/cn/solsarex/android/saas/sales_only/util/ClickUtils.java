/*
 * Throttles repeated clicks through one process-wide record of the last accepted click time and
 * button id, shared by every overload; the overloads without an id all use -1 and differ only in
 * window length.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.view.View;

public class ClickUtils {
    /**
     * 上次点击的时间
     */
    private static long lastClickTime;
    /**
     * 判断为频繁点击的间隔时间
     */
    private static long DIFF = 2300;
    private static long DIFF_LONG = 3000;
    private static long DIFF_SHORT = 1000;
    private static int lastButtonId = -1;

    public static boolean isFastLongClick() {
        return isFastDoubleClick(-1, DIFF_LONG);
    }

    public static boolean isFastLongClick(Long diff_time) {
        return isFastDoubleClick(-1, diff_time);
    }

    public static boolean isFastDoubleShortClick() {
        return isFastDoubleClick(-1, DIFF_SHORT);
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DIFF);
    }

    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }

    /**
     * True only for the same id within diff ms of the last accepted click; a rejected click leaves
     * the record alone, so with DIFF 2300, clicks at 0, 2000 and 2400 ms give false, true, false.
     */
    public static boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }

    /**
     * Compares against on-screen bounds with inclusive edges, so x and y must be screen
     * coordinates.
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }
}
