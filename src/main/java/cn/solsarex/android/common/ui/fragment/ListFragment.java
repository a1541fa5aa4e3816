/*
 * Base for screens that show a paged list in a RecyclerView: subclasses supply the adapter and
 * onLoad, then report results through onLoadSuccess or onLoadError. onPrepare finds the view with
 * id recycler_view, builds the adapter, layout manager and optional decoration, and registers this
 * class for item clicks. Loads start from onLazyLoad when isAutoLoad allows, from refresh, reLoad
 * or onVisibleLoad with loadMore false, and from the adapter's load-more module with true. Items
 * gather in list, which a page start of 0 or null clears, and the adapter's empty view switches
 * between loading, empty and error layouts.
 */
package cn.solsarex.android.common.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.R;
import cn.solsarex.android.common.entity.BaseListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ListFragment<Adapter extends BaseQuickAdapter, Entity> extends LazyFragment implements OnItemClickListener, OnItemChildClickListener, OnItemLongClickListener, OnItemChildLongClickListener {

    protected RecyclerView recyclerView;

    protected Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.ItemDecoration defaultDecoration;

    /**
     * Placeholder paging state (start 0, no next page, empty list) that stands in until
     * onLoadSuccess stores a real result.
     */
    protected BaseListData<Entity> listData = new BaseListData<Entity>() {
        @Override
        public Integer getPageStart() {
            return 0;
        }

        @Override
        public Boolean isPageNext() {
            return false;
        }

        @Override
        public List<Entity> getList() {
            return new ArrayList<>();
        }
    };


    /**
     * Items gathered across loaded pages; each later page is appended, and a first page clears it.
     */
    public List<Entity> list = new ArrayList<Entity>();


    protected abstract Adapter onCreateAdapter();

    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected RecyclerView.ItemDecoration onCreateDefaultDecoration() {
        return null;
    }

    @Override
    protected void onPrepare(View rootView, Bundle savedInstanceState) {
        super.onPrepare(rootView, savedInstanceState);

        // Reset on every onPrepare so a rebuilt view starts with no items and placeholder paging
        // state.
        list = new ArrayList<>();
        listData = new BaseListData<Entity>() {
            @Override
            public Integer getPageStart() {
                return 0;
            }

            @Override
            public Boolean isPageNext() {
                return false;
            }

            @Override
            public List<Entity> getList() {
                return new ArrayList<>();
            }
        };
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);


        // Fails at once instead of later on a null RecyclerView when the layout lacks this id.
        if (recyclerView == null) {
            throw new NullPointerException("Layout must have one RecyclerView, and id must set recycler_view.");
        }

        adapter = onCreateAdapter();
        // Headers and footers stay visible while the list is empty; the blank empty view is only a
        // placeholder until a loading, empty or error layout replaces it.
        adapter.setAnimationEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setEmptyView(new View(getActivity()));
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setOnItemChildLongClickListener(this);

        layoutManager = onCreateLayoutManager();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        defaultDecoration = onCreateDefaultDecoration();
        if (defaultDecoration != null) {
            recyclerView.addItemDecoration(defaultDecoration);
        }

    }

    @Override
    protected void onLazyLoad() {
        if (isAutoLoad()) {
            onLoad(false);
        }
    }

    @Override
    public void reLoad() {
        // The parent's load flags are cleared before loading again.
        isLoadSuccess = false;
        isLoadComplete = false;
        onLoad(false);
    }

    public void refresh() {
        onLoad(false);
    }

    /**
     * Asks the subclass for the next page.
     */
    void onLoadMore() {
        onLoad(true);
    }

    /**
     * 显示 Loading 布局
     */
    @Override
    public void onPageLoading() {
        showListLoading();
    }

    /**
     * 显示 Empty 布局
     */
    @Override
    public void onPageEmpty() {
        showListEmpty();
    }

    @Override
    public void onPageError(int code,String error) {
        onLoadError(error);
    }


    protected void onLoadSuccess(BaseListData<Entity> listData) {
        if (listData != null) {
            this.listData = listData;
            // A null or 0 page start marks a first page, so old items are dropped; a page start of
            // 20 appends after the existing items.
            if (listData.getPageStart() == null || listData.getPageStart().intValue() == 0) {
                list.clear();
            }
            if (listData.getList() != null) {
                list.addAll(listData.getList());
            }
            adapter.notifyDataSetChanged();
        }
        // The empty layout is installed after every load; the adapter shows it only while it has
        // no items.
        showListEmpty();
        if (list.isEmpty()) {
            onPageComplete();
        } else {
            onPageSuccess();
        }
        // The listener reads listData and list when it fires, so it sees the latest page. A total
        // of -1 means the total is unknown and it keeps loading; otherwise it loads only while
        // fewer items than the total are held.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (ListFragment.this.listData.getTotalCount().intValue() == -1 || ListFragment.this.listData.getTotalCount().intValue() > ListFragment.this.list.size()) {
                    onLoad(true);
                }
            }
        });
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // With a total of 45 and 40 items, loadMoreComplete allows another page; with 45 items,
        // loadMoreEnd stops. With a total of -1, isPageNext decides, and null counts as no next
        // page.
        if (this.listData.getTotalCount().intValue() != -1) {
            if (this.listData.getTotalCount().intValue() > list.size()) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        } else {
            if (this.listData.isPageNext() == null || !this.listData.isPageNext().booleanValue()) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        }
        isLoadComplete = true;
    }

    /**
     * Non-paged variant: the given list replaces all items, and loadMoreEnd(true) marks that no
     * more pages follow and hides the end footer.
     */
    protected void onLoadSuccess(List<Entity> list) {
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        showListEmpty();
        // Unlike the paged version, an empty result leads to no page-state call here.
        if (!this.list.isEmpty()) {
            onPageSuccess();
        }
        adapter.getLoadMoreModule().loadMoreEnd(true);
        isLoadComplete = true;
    }

    protected void showListLoading() {
        // Once the fragment is detached there is no context to inflate with, so nothing is
        // changed.
        if (getActivity() == null) {
            return;
        }
        View emptyView = View.inflate(getActivity(), R.layout.layout_loading, null);
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        emptyView.setVisibility(View.VISIBLE);
        adapter.setEmptyView(emptyView);
    }

    protected void showListEmpty() {
        if (getActivity() == null) {
            return;
        }
        View emptyView = View.inflate(getActivity(), R.layout.layout_empty, null);
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        emptyView.setVisibility(View.VISIBLE);
        adapter.setEmptyView(emptyView);
    }

    protected void showListError(String error) {
        if (getActivity() == null) {
            return;
        }
        View errorView = View.inflate(getActivity(), R.layout.layout_error, null);
        errorView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        errorView.setVisibility(View.VISIBLE);
        Button btnRetry = errorView.findViewById(R.id.btn_retry);
        TextView tvError = errorView.findViewById(R.id.tv_error);
        // Retry shows the loading layout, then loads again with loadMore false.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListLoading();
                onLoad(false);
            }
        });
        tvError.setText(error);
        adapter.setEmptyView(errorView);
    }

    protected void onLoadError(String error) {
        // With no items shown, the full error layout with its retry button replaces the list;
        // otherwise the items stay and only the load-more footer is marked failed.
        if (adapter.getData().isEmpty()) {
            showListError(error);
        } else {
            adapter.getLoadMoreModule().loadMoreFail();
        }
        isLoadComplete = true;
    }


    /**
     * loadMore is false for a first load or refresh and true for the next page; results come back
     * through onLoadSuccess or onLoadError.
     */
    public abstract void onLoad(boolean loadMore);

    /**
     * Empty click hooks for subclasses to override; the long-click hooks return false, so the
     * click is not consumed.
     */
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
    public void onDestroy() {
        // Drops the held items before the parent's teardown.
        list.clear();
        super.onDestroy();
    }

    @Override
    protected void onVisibleLoad() {
        // Each visible load calls refresh, which loads with loadMore false.
        refresh();
    }
}
