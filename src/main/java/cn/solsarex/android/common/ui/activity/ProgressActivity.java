/*
 * Wraps whatever content view a subclass sets in a PageStateLayout, so that state views can cover
 * it, and drives that layout from the IPageView calls that HttpObserver makes. Two flags link
 * these calls. isLoadSuccess stops the loading and error views from hiding content once data has
 * been shown. isLoadComplete is cleared by onPageLoading and set again by onPageError or
 * onPageComplete, which keeps onResume from starting a second load while one is running.
 */
package cn.solsarex.android.common.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.common.ui.view.PageStateLayout;

/**
 * A full-window screen (no toolbar) that loads its data: it shows getContentResId(), calls
 * onPrepare and onInit, then onLoad; it loads again each time it comes back to the front while
 * isOpenResumeLoad() holds and the last load has completed. As an IPageView (pageView) it shows loading, empty and error
 * states over its content until a load has succeeded once.
 */
public abstract class ProgressActivity extends BaseActivity implements IPageView {

    /** The page view that HttpObservers of this screen report to: the screen itself. */
    protected IPageView pageView = this;

    private PageStateLayout pageStateLayout;
    private boolean isLoadSuccess;
    /**
     * Starts true, since no load has been reported yet.
     */
    private boolean isLoadComplete = true;
    /**
     * The first onResume follows onCreate, which has already loaded, so it is skipped.
     */
    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentResId = getContentResId();
        if (contentResId != 0) {
            setContentView(contentResId);
        }
        onPrepare(savedInstanceState);
        onInit(savedInstanceState);
        onLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumedOnce && isOpenResumeLoad() && isLoadComplete()) {
            onLoad();
        }
        resumedOnce = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated against the content frame for its layout params but not attached, so the
        // overload below can wrap it.
        setContentView(getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(android.R.id.content), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every overload ends here, so any content view is placed inside a new PageStateLayout
        // that fills the window.
        pageStateLayout = new PageStateLayout(this, view);
        super.setContentView(pageStateLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The screen's layout; onCreateContentResId() unless overridden.
     */
    protected int getContentResId() {
        return onCreateContentResId();
    }

    protected int onCreateContentResId() {
        return 0;
    }

    /**
     * Set-up that must come before onInit (the list screens build their list here).
     */
    protected void onPrepare(Bundle savedInstanceState) {
    }

    protected void onInit(Bundle savedInstanceState) {
    }

    /**
     * Loads the screen's data; called after onInit and on each return to the front.
     */
    public void onLoad() {
    }

    /**
     * Whether the screen loads again when it comes back to the front.
     */
    protected boolean isOpenResumeLoad() {
        return true;
    }

    /**
     * False while a load reported to the page view is running.
     */
    protected boolean isLoadComplete() {
        return isLoadComplete;
    }

    public void showLoadingView() {
        if (pageStateLayout != null) {
            pageStateLayout.showLoading();
        }
    }

    public void showEmptyView() {
        if (pageStateLayout != null) {
            pageStateLayout.showEmpty();
        }
    }

    public void showErrorView(String msg) {
        if (pageStateLayout != null) {
            pageStateLayout.showError(msg, () -> {
                showLoadingView();
                onLoad();
            });
        }
    }

    public void showContentView() {
        if (pageStateLayout != null) {
            pageStateLayout.showContent();
        }
    }

    @Override
    public void onPageLoading() {
        isLoadComplete = false;
        // Once the page has shown data, a reload keeps it on screen.
        if (!isLoadSuccess) {
            showLoadingView();
        }
    }

    @Override
    public void onPageEmpty() {
        // Unlike the other reports, this one leaves isLoadComplete unchanged.
        showEmptyView();
    }

    @Override
    public void onPageError(int type, String msg) {
        // Setting the flag here lets the next resume load again after a failure.
        isLoadComplete = true;
        if (!isLoadSuccess) {
            showErrorView(msg);
        }
    }

    @Override
    public void onPageSuccess() {
        isLoadSuccess = true;
        // Once set, isLoadSuccess is never cleared, so later loading and error reports leave the
        // content on screen.
        showContentView();
    }

    @Override
    public void onPageComplete() {
        isLoadComplete = true;
        // A load that completes without success still shows the content rather than the loading
        // view.
        showContentView();
    }
}
