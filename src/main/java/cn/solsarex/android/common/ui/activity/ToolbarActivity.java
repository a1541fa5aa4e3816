/*
 * Builds a frame with an app bar and a content container the first time it is needed. Every
 * setContentView, title change and toolbar swap goes through that frame, so the subclass's layout
 * always lands below the toolbar. onCreate also calls the statistics hook, which subclasses use to
 * report a page visit through AnalysisService with a silent subscriber that is disposed with the
 * activity.
 */
package cn.solsarex.android.common.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.solsarex.android.common.R;
import cn.solsarex.android.common.http.AnalysisService;
import cn.solsarex.android.common.http.flowable.HttpObserver;
import cn.solsarex.android.common.http.flowable.ResponseTransformer;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An activity with a toolbar (back arrow and title) above its own layout: setContentView puts the
 * layout under the toolbar. The title is getToolbarTitle() unless set later; a screen may swap the
 * toolbar's content for its own view with setToolbarContainer.
 */
public class ToolbarActivity extends BaseActivity {

    /** saveDailyStatisticsLog's statistics type of a page visit. */
    private static final String STATISTICS_TYPE_PAGE = "2";

    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    private FrameLayout contentContainer;
    /**
     * The custom view currently in the toolbar, removed before a new one is added.
     */
    private View toolbarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so BaseActivity's set-up is done before any report is sent.
        setAutoSaveDailyStatisticsLog();
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureFrame();
        // Each call replaces the previous content rather than stacking views.
        contentContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureFrame();
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    /**
     * The container the screen's own layout goes in (under the toolbar).
     */
    protected FrameLayout getContentContainer() {
        ensureFrame();
        return contentContainer;
    }

    private void ensureFrame() {
        // The frame is built at most once, and every method that touches the toolbar or the
        // container calls this first, so the order of those calls does not matter.
        if (contentContainer != null) {
            return;
        }
        View frame = getLayoutInflater().inflate(R.layout.common_activity_toolbar, null);
        appBarLayout = frame.findViewById(R.id.app_bar_layout);
        toolbar = frame.findViewById(R.id.toolbar);
        contentContainer = frame.findViewById(R.id.common_toolbar_content);
        // Goes to the superclass's setContentView, not this class's overrides, so the frame
        // becomes the window content.
        super.setContentView(frame);
        // As the action bar the toolbar also shows the screen's options menu.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The title is read when the frame is first built, which may be during a subclass's
        // onCreate, so an override of getToolbarTitle must not depend on state set later.
        setToolbarTitle(getToolbarTitle());
    }

    /**
     * The title shown when the screen opens; onCreateToolbarTitle() unless overridden.
     */
    public CharSequence getToolbarTitle() {
        return onCreateToolbarTitle();
    }

    /**
     * The activity's label by default.
     */
    protected CharSequence onCreateToolbarTitle() {
        return getTitle();
    }

    public void setToolbarTitle(CharSequence title) {
        ensureFrame();
        // Set through the action bar, so the activity's label no longer replaces it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            toolbar.setTitle(title);
        }
    }

    /**
     * Replaces the toolbar's back arrow and title with the given view (which brings its own).
     */
    public void setToolbarContainer(View view) {
        setToolbarContainer(view, true);
    }

    /**
     * As setToolbarContainer(view); showShadow false drops the shadow under the bar (for bars
     * drawn flat with the page).
     */
    public void setToolbarContainer(View view, boolean showShadow) {
        ensureFrame();
        if (toolbarContainer != null) {
            // Only one custom view is kept in the toolbar at a time.
            toolbar.removeView(toolbarContainer);
        }
        toolbar.setNavigationIcon(null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setTitle(null);
        // Zero insets let the custom view reach both edges of the toolbar.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbarContainer = view;
        toolbar.addView(view, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        if (!showShadow) {
            // Both the elevation and the state list animator are cleared, because the
            // AppBarLayout's animator can set the elevation again.
            appBarLayout.setElevation(0);
            appBarLayout.setStateListAnimator(null);
        }
    }

    /**
     * Called once when the screen is created; a screen that reports its visits overrides it and
     * calls saveDailyStatisticsLog with its page name.
     */
    protected void setAutoSaveDailyStatisticsLog() {
    }

    /**
     * Reports a visit of the named page to the statistics service; a failure is not shown.
     */
    protected void saveDailyStatisticsLog(String log) {
        AnalysisService.INSTANCE.saveDailyStatisticsLog(this, STATISTICS_TYPE_PAGE, log)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onSucceed(Object o) {
                    }

                    @Override
                    protected boolean showToast() {
                        return false;
                    }
                });
    }
}
