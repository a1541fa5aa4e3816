/*
 * Builds lazy loading for fragments in pager tabs or shown and hidden in place: the view is
 * wrapped in a PageStateLayout, and onResume, setUserVisibleHint and onHiddenChanged all funnel
 * into tryLoad, which acts only once the view is prepared, resumed, visible to the user and not
 * hidden. The first such call runs onLazyLoad, later ones onVisibleLoad. The IPageView callbacks
 * switch the state views and keep isLoadSuccess and isLoadComplete, which reLoad clears.
 */
package cn.solsarex.android.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.common.ui.view.PageStateLayout;

/**
 * A fragment that loads its data only once it is first shown: it inflates getContentResId(),
 * calls onPrepare and onInit when the view exists, onLazyLoad the first time the fragment is
 * visible and resumed, and onVisibleLoad each later time while isOpenResumeLoad() holds. As an
 * IPageView it shows loading, empty and error states over its content until a load has succeeded.
 */
public abstract class LazyFragment extends BaseFragment implements IPageView {

    /**
     * Once true, loading and error views are no longer shown over content; only reLoad sets it
     * back to false.
     */
    protected boolean isLoadSuccess;
    protected boolean isLoadComplete;

    private PageStateLayout pageStateLayout;
    /**
     * True from the end of onViewCreated to onDestroyView, so tryLoad never calls subclasses
     * before onPrepare and onInit have run.
     */
    private boolean isPrepared;
    /**
     * Reset with the view, so a fragment whose view is destroyed and rebuilt, as in a pager, runs
     * onLazyLoad again.
     */
    private boolean isLazyLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int resId = getContentResId();
        // With no layout an empty FrameLayout stands in, so the wrapper and getContent are never
        // null.
        View content = resId != 0 ? inflater.inflate(resId, container, false) : new FrameLayout(inflater.getContext());
        pageStateLayout = new PageStateLayout(inflater.getContext(), content);
        return pageStateLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses are handed the inner content, not the wrapper that Android passes as view.
        View content = pageStateLayout.getContent();
        onPrepare(content, savedInstanceState);
        onInit(content, savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tryLoad();
        }
    }

    @Override
    public void onDestroyView() {
        isPrepared = false;
        isLazyLoaded = false;
        super.onDestroyView();
    }

    private void tryLoad() {
        // Example: a pager tab built off screen is resumed but has getUserVisibleHint false, so
        // nothing loads until it is selected and setUserVisibleHint(true) calls here again.
        if (!isPrepared || !isResumed() || !getUserVisibleHint() || isHidden()) {
            return;
        }
        if (!isLazyLoaded) {
            // Set before onLazyLoad, so the first visible moment counts as used even when
            // isAutoLoad is false and nothing loads.
            isLazyLoaded = true;
            onLazyLoad();
        } else if (isOpenResumeLoad()) {
            onVisibleLoad();
        }
    }

    /**
     * The fragment's layout; onCreateContentResId() unless overridden.
     */
    protected int getContentResId() {
        return onCreateContentResId();
    }

    protected int onCreateContentResId() {
        return 0;
    }

    /**
     * Set-up of the view that must come before onInit (the list fragments build their list here).
     */
    protected void onPrepare(View rootView, Bundle savedInstanceState) {
    }

    protected void onInit(View view, Bundle savedInstanceState) {
    }

    /**
     * Loads the fragment's data.
     */
    public void onLoad() {
    }

    /**
     * The first time the fragment is shown: onLoad, when isAutoLoad().
     */
    protected void onLazyLoad() {
        if (isAutoLoad()) {
            onLoad();
        }
    }

    /**
     * The fragment is shown again (resumed or its tab selected).
     */
    protected void onVisibleLoad() {
        onLoad();
    }

    protected boolean isAutoLoad() {
        return true;
    }

    protected boolean isOpenResumeLoad() {
        return true;
    }

    /**
     * Loads again from scratch, as if nothing had been loaded yet.
     */
    public void reLoad() {
        // Clearing isLoadSuccess lets the next onPageLoading show the loading view again, even
        // over content shown before.
        isLoadSuccess = false;
        isLoadComplete = false;
        onLoad();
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
                // Unlike a plain onLoad, reLoad clears isLoadSuccess first, so the retried load
                // shows its own loading and error states.
                showLoadingView();
                reLoad();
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
        // Once the fragment has shown data, a reload keeps it on screen.
        if (!isLoadSuccess) {
            showLoadingView();
        }
    }

    @Override
    public void onPageEmpty() {
        showEmptyView();
    }

    @Override
    public void onPageError(int type, String msg) {
        isLoadComplete = true;
        if (!isLoadSuccess) {
            showErrorView(msg);
        }
    }

    @Override
    public void onPageSuccess() {
        isLoadSuccess = true;
        showContentView();
    }

    @Override
    public void onPageComplete() {
        isLoadComplete = true;
        showContentView();
    }
}
