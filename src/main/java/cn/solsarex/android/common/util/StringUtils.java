/*
 * Treats text as blank when it is empty after trimming, and offers form checks that toast a
 * message and focus the empty field.
 */
package cn.solsarex.android.common.util;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Blank checks: null, empty or only whitespace counts as blank.
 */
public class StringUtils {

    public static boolean isBlank(CharSequence s) {
        // trim removes every character up to a space, so "  \t\n " is blank.
        return s == null || TextUtils.isEmpty(s.toString().trim());
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * Whether the view's text is blank.
     */
    public static boolean isBlank(TextView view) {
        return view == null || isBlank(view.getText());
    }

    /**
     * For form checks: when the view's text is blank the tip is toasted and, if requestFocus, the
     * view takes the focus.
     */
    public static boolean isBlank(TextView view, String tip, boolean requestFocus) {
        // Returns true when the text is blank, which means the check failed. A null view counts as
        // blank and still shows the tip.
        if (view != null && !isBlank(view.getText())) {
            return false;
        }
        ToastUtils.show(tip);
        if (requestFocus && view != null) {
            view.requestFocus();
        }
        return true;
    }

    /**
     * The text with all spaces, tabs and line breaks removed.
     */
    public static String replaceBlank(String s) {
        // For example, "a b\tc\r\n" gives "abc".
        return s == null ? "" : s.replaceAll("\\s*|\t|\r|\n", "");
    }
}
