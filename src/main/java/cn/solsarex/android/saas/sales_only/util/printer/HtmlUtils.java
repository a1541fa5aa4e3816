/*
 * Turns a formatted string resource into styled text. String.format fills the placeholders first
 * and Html.fromHtml then parses the result in legacy mode, so markup inside args is parsed too.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import android.text.Html;
import android.text.Spanned;

import androidx.annotation.StringRes;

import cn.solsarex.android.common.util.UiUtils;

public class HtmlUtils {
    /** The string resource (HTML with font colours) filled with args, as styled text. */
    public static Spanned buildColorSpanned(@StringRes int resId, Object... args) {
        String html = String.format(UiUtils.getString(resId), args);
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
