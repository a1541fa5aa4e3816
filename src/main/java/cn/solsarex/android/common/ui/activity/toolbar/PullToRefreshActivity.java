/*
 * Adds pull-to-refresh to ListActivity: onPrepare looks up the SwipeRefreshLayout after
 * ListActivity's own set-up and binds a pull to refresh(). Each way a load ends, the two
 * onLoadSuccess overloads and onLoadError, first stops the spinner and then hands on to
 * ListActivity.
 */
package cn.solsarex.android.common.ui.activity.toolbar;

import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.solsarex.android.common.R;
import cn.solsarex.android.common.entity.BaseListData;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * A list screen that reloads its first page when pulled down: the layout
 * (layout_pull_to_refresh unless overridden) wraps the list in a SwipeRefreshLayout with id
 * swipe_refresh_layout, whose spinner stops when the load ends.
 */
public abstract class PullToRefreshActivity<Adapter extends BaseQuickAdapter, Entity> extends ListActivity<Adapter, Entity> {

    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getContentResId() {
        // Reads onCreateContentResId directly, so 0 there picks layout_pull_to_refresh; a subclass
        // that returns its own layout must still hold swipe_refresh_layout for the pull to work.
        int resId = onCreateContentResId();
        return resId != 0 ? resId : R.layout.layout_pull_to_refresh;
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // A layout without that id gets no pull handling, and stopRefreshing does nothing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this::refresh);
        }
    }

    @Override
    protected void onLoadSuccess(BaseListData<Entity> listData) {
        stopRefreshing();
        super.onLoadSuccess(listData);
    }

    @Override
    protected void onLoadSuccess(List<Entity> list) {
        stopRefreshing();
        super.onLoadSuccess(list);
    }

    @Override
    protected void onLoadError(String error) {
        stopRefreshing();
        super.onLoadError(error);
    }

    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
