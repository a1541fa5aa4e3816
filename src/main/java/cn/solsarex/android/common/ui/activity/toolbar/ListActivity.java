/*
 * Builds the RecyclerView and the adapter in onPrepare, before onInit. It maps the page-view calls
 * from HttpObserver onto the adapter's empty view and load-more footer instead of the whole-screen
 * states. Rows accumulate in the shared list field, and the adapter is told to redraw. listData
 * holds the last page, whose start and total decide whether a page replaces or extends the list
 * and whether the footer offers more. The load-more listener calls onLoad(true).
 */
package cn.solsarex.android.common.ui.activity.toolbar;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.R;
import cn.solsarex.android.common.entity.BaseListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity twin of ListFragment: a paged list screen. Subclasses supply the adapter and
 * onLoad(isLoadMore) and hand the result to onLoadSuccess; the layout (layout_recycler_view unless
 * overridden) must hold a RecyclerView with id recycler_view.
 */
public abstract class ListActivity<Adapter extends BaseQuickAdapter, Entity> extends ProgressActivity
        implements OnItemClickListener, OnItemChildClickListener, OnItemLongClickListener, OnItemChildLongClickListener {

    protected RecyclerView recyclerView;

    protected Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Starts as an empty first page, so the total and paging checks work before any load.
     */
    protected BaseListData<Entity> listData = emptyListData();

    /**
     * Rows are changed here and the adapter is only told to redraw, so the subclass's adapter must
     * hold this same list as its data.
     */
    public List<Entity> list = new ArrayList<Entity>();

    protected abstract Adapter onCreateAdapter();

    /**
     * Loads a page: isLoadMore is true for a following page and false for the first page or a
     * refresh.
     */
    public abstract void onLoad(boolean isLoadMore);

    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected int getContentResId() {
        int resId = onCreateContentResId();
        // Example: a subclass returning 0 gets layout_recycler_view.
        return resId != 0 ? resId : R.layout.layout_recycler_view;
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        recyclerView = findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            // Fails fast in onPrepare, before onInit could use a null view.
            throw new NullPointerException("Layout must have one RecyclerView, and id must set recycler_view.");
        }
        adapter = onCreateAdapter();
        adapter.setAnimationEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.setFooterWithEmptyEnable(true);
        // A blank empty view until the first load reports; the header and footer stay visible even
        // while the list is empty.
        adapter.setEmptyView(new View(this));
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setOnItemChildLongClickListener(this);

        layoutManager = onCreateLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The screen's load: the first page, when isAutoLoad().
     */
    @Override
    public void onLoad() {
        if (isAutoLoad()) {
            // A subclass returning false from isAutoLoad loads nothing on create or on resume
            // until it calls refresh.
            onLoad(false);
        }
    }

    protected boolean isAutoLoad() {
        return true;
    }

    public void refresh() {
        onLoad(false);
    }

    @Override
    public void onPageLoading() {
        // These overrides send the page-view reports to the list's empty view instead of the
        // screen-wide state layout.
        showListLoading();
    }

    @Override
    public void onPageEmpty() {
        showListEmpty();
    }

    @Override
    public void onPageError(int type, String msg) {
        onLoadError(msg);
    }

    /**
     * A page of rows: a first page (start null or 0) replaces the list, a following one is added
     * to it; paging goes on while the total (or, when unknown, isPageNext) says more rows follow.
     */
    protected void onLoadSuccess(BaseListData<Entity> listData) {
        if (listData != null) {
            this.listData = listData;
            // Example: pageStart 0 or null clears the list first; pageStart 20 appends, so a page
            // starting at 20 with 10 rows ends at 30.
            if (listData.getPageStart() == null || listData.getPageStart().intValue() == 0) {
                list.clear();
            }
            if (listData.getList() != null) {
                list.addAll(listData.getList());
            }
            adapter.notifyDataSetChanged();
        }
        // The empty view is set every time, but the adapter shows it only when there are no rows.
        showListEmpty();
        if (list.isEmpty()) {
            // Both paths show the content and end the load, so onResume may load again; only a
            // non-empty result marks the screen as having loaded.
            onPageComplete();
        } else {
            onPageSuccess();
        }
        // Only adapters that implement LoadMoreModule page; the others show the whole list.
        if (!(adapter instanceof LoadMoreModule)) {
            return;
        }
        // The listener is set again on each page and checks the stored total at the moment the
        // footer asks for more.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            Integer total = ListActivity.this.listData.getTotalCount();
            // Example: a total of 45 with 40 rows loads more, a total of 40 does not, and a total
            // of -1 or null means unknown and always loads.
            if (total == null || total == -1 || total > list.size()) {
                onLoad(true);
            }
        });
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        Integer total = this.listData.getTotalCount();
        // A known total decides by row count; otherwise isPageNext decides, with null counting as
        // no more pages.
        if (total != null && total != -1) {
            if (total > list.size()) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        } else if (this.listData.isPageNext() == null || !this.listData.isPageNext()) {
            adapter.getLoadMoreModule().loadMoreEnd();
        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    /**
     * The whole list at once: replaces the rows and ends paging.
     */
    protected void onLoadSuccess(List<Entity> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        adapter.notifyDataSetChanged();
        showListEmpty();
        if (this.list.isEmpty()) {
            onPageComplete();
        } else {
            onPageSuccess();
        }
        if (adapter instanceof LoadMoreModule) {
            // The whole list is present, so paging is ended.
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }
    }

    protected void showListLoading() {
        View view = View.inflate(this, R.layout.layout_loading, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        adapter.setEmptyView(view);
    }

    protected void showListEmpty() {
        View view = View.inflate(this, R.layout.layout_empty, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        adapter.setEmptyView(view);
    }

    protected void showListError(String error) {
        View view = View.inflate(this, R.layout.layout_error, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        Button btnRetry = view.findViewById(R.id.btn_retry);
        TextView tvError = view.findViewById(R.id.tv_error);
        btnRetry.setOnClickListener(v -> {
            showListLoading();
            onLoad(false);
        });
        tvError.setText(error);
        adapter.setEmptyView(view);
    }

    /**
     * With no rows shown the error replaces the list with a retry view; with rows shown only the
     * load-more footer reports it.
     */
    protected void onLoadError(String error) {
        // Example: a failed first page shows the retry view; a failed following page keeps the
        // rows and marks the footer as failed.
        if (adapter.getData().isEmpty()) {
            showListError(error);
        } else if (adapter instanceof LoadMoreModule) {
            adapter.getLoadMoreModule().loadMoreFail();
        }
        // Calls ProgressActivity's onPageComplete, which ends the load and shows the content so
        // that the list's own error view or footer is visible.
        super.onPageComplete();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    protected void onDestroy() {
        list.clear();
        super.onDestroy();
    }

    /**
     * The page used before the first load: start 0, no next page, no rows and the default total of
     * -1.
     */
    private static <E> BaseListData<E> emptyListData() {
        return new BaseListData<E>() {
            @Override
            public Integer getPageStart() {
                return 0;
            }

            @Override
            public Boolean isPageNext() {
                return false;
            }

            @Override
            public List<E> getList() {
                return new ArrayList<>();
            }
        };
    }
}
