/*
 * Opens a URL in a WebView that fills the toolbar screen's content area; callers use start to pass
 * the theme, URL, headers and title as intent extras. onCreate applies the theme, builds and
 * configures the WebView and loads the URL. The chrome client fills in the title only when none
 * was given. Back steps through the page history first, and the WebView is destroyed with the
 * activity.
 */
package cn.solsarex.android.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page in the app's own frame: the toolbar shows the given title (or the page's own), the
 * page is loaded with the given request headers, and links open in the same view.
 */
public class H5Activity extends ToolbarActivity {

    private static final String EXTRA_THEME = "theme_res_id";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_HEADERS = "headers";
    private static final String EXTRA_TITLE = "title";

    private WebView webView;

    public static void start(Context context, int themeResId, String url, HashMap<String, String> headers, String title) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(EXTRA_THEME, themeResId);
        intent.putExtra(EXTRA_URL, url);
        // The headers travel as a Serializable HashMap and are read back with
        // getSerializableExtra; null means a plain load.
        intent.putExtra(EXTRA_HEADERS, headers);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // 0 means no theme was passed; the theme has to be set before super.onCreate for it to
        // apply to the views.
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Goes through ToolbarActivity.setContentView, which places the WebView under the toolbar.
        setContentView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title given by the caller always wins over the page's own.
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE)) && !TextUtils.isEmpty(title)) {
                    setToolbarTitle(title);
                }
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // An empty or missing URL leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> headers = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_HEADERS);
            if (headers != null) {
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public CharSequence getToolbarTitle() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        return TextUtils.isEmpty(title) ? super.getToolbarTitle() : title;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
