/*
 * Keeps at most one state view, always added above the content; showing a state replaces the
 * previous one, and showContent removes it and makes the content visible.
 */
package cn.solsarex.android.common.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.solsarex.android.common.R;

/**
 * Holds a page's content and lays the loading, empty or error view (layout_loading, layout_empty,
 * layout_error) over it; the content is hidden while one of them shows.
 */
public class PageStateLayout extends FrameLayout {

    private final View content;
    /**
     * The loading, empty or error view now shown, or null while the content is.
     */
    private View stateView;

    public PageStateLayout(Context context, View content) {
        super(context);
        this.content = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return content;
    }

    public void showLoading() {
        showState(R.layout.layout_loading);
    }

    public void showEmpty() {
        showState(R.layout.layout_empty);
    }

    /**
     * The message and a retry button that runs onRetry.
     */
    public void showError(String msg, final Runnable onRetry) {
        // The error layout may lack tv_error or btn_retry; each missing one is skipped.
        View view = showState(R.layout.layout_error);
        TextView tvError = view.findViewById(R.id.tv_error);
        if (tvError != null) {
            tvError.setText(msg);
        }
        View retry = view.findViewById(R.id.btn_retry);
        if (retry != null) {
            retry.setOnClickListener(v -> {
                if (onRetry != null) {
                    onRetry.run();
                }
            });
        }
    }

    public void showContent() {
        if (stateView != null) {
            removeView(stateView);
            stateView = null;
        }
        content.setVisibility(VISIBLE);
    }

    private View showState(int layoutId) {
        if (stateView != null) {
            removeView(stateView);
        }
        // Inflated afresh on each call, so the error view's text and retry listener belong only to
        // that showing.
        stateView = inflate(getContext(), layoutId, null);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE keeps the content measured and laid out under the state view.
        content.setVisibility(INVISIBLE);
        return stateView;
    }
}
