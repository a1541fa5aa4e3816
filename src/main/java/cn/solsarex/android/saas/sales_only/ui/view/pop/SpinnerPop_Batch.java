/*
 * Shows a full-screen dropdown for picking a stock batch or, for consignment goods, an owner and
 * one of that owner's containers, and reports the pick through OnClickListener.onConfirm. The
 * constructor chooses one of three modes from the saved sp_owner_sell_id value,
 * SystemSettingsUtils.isStockBatchMerge and product_type, arranges the tabs and lists to match,
 * and asks SpinnerPop_Batch_Presenter for data. The presenter answers later by calling
 * showBatchListDialog, showContainerListDialog or showOwnerListDialog, which build adapters and
 * wire item clicks. owner_id is shared state: picking an owner rewrites it and reloads containers,
 * and container picks report it.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.BatchInfo;
import cn.solsarex.android.saas.sales_only.entity.Container;
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPop_Batch extends PopupWindow {
    /**
     * Starts as "0" and keeps that value in the self-operated mode, because the constructor only
     * copies its owner_id argument in the other modes; the presenter adds a blank container entry
     * only for "0".
     */
    private String owner_id = "0";
    private Context mContext;
    private View menuView;
    private LinearLayout popup_layout;
    private RelativeLayout rl_self;
    private TextView tv_self;
    private TextView tv_agent;
    private View view_self_tag;
    private View view_agent_tag;
    private RecyclerView recycler_view_batch;
    private LinearLayout ll_contrainer;
    private RecyclerView recycler_view_owner;
    private RecyclerView recycler_view_container;
    private String product_type;
    /**
     * True only when sp_owner_sell_id is neither empty nor "0", so "12" gives true while "" or "0"
     * gives false. As a field initializer it runs before the constructor body, which lets
     * initWidget read it.
     */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && !"0".equals(SpUtils.getString("sp_owner_sell_id"));
    private SpinnerPop_Batch_Presenter presenter;
    /**
     * Batch to preselect in BatchFilterAdapter_New; assigned only in the owner-sell and
     * self-operated modes.
     */
    private String batch;
    /**
     * Container to preselect in ContainerFilterAdapter_New; in the agent modes the constructor's
     * batch argument is stored here instead of in batch.
     */
    private String container;

    /**
     * initWidget must run before setPopup and before the mode branches, because both use menuView
     * and the views it looks up. In the non-merge branch product_type must not be null, since
     * equals is called on it.
     */
    public SpinnerPop_Batch(Context context, String product_type, String owner_id, String batch) {
        this.mContext = context;
        presenter = new SpinnerPop_Batch_Presenter(mContext, this);
        this.product_type = product_type;
        initWidget();
        setPopup();

        // Owner-sell mode: initWidget has already hidden the tab bar, and only the batch grid is
        // shown, filled from this owner's containers, which showContainerListDialog turns into
        // batch entries.
        if (isOwnerSell) {
            recycler_view_batch.setVisibility(View.VISIBLE);
            ll_contrainer.setVisibility(View.GONE);
            this.batch = batch;
            this.owner_id = owner_id;
            presenter.getContainerList(owner_id);
        } else {
            // Merge mode hides the self tab and opens straight on the agent side. The owner and
            // container requests run independently, and each fills its own list when it returns.
            if(SystemSettingsUtils.INSTANCE.isStockBatchMerge()) {
                rl_self.setVisibility(View.GONE);
                tv_agent.setTextColor(mContext.getResources().getColor(R.color.color_orange_fe6e00));
                view_agent_tag.setVisibility(View.VISIBLE);
                recycler_view_batch.setVisibility(View.GONE);
                ll_contrainer.setVisibility(View.VISIBLE);
                container = batch;
                this.owner_id = owner_id;
                presenter.getOwnerList();
                presenter.getContainerList(owner_id);
            }else {
                rl_self.setVisibility(View.VISIBLE);
                // A product_type of "代卖" opens on the agent tab with owners and containers; any
                // other value opens on the self tab with the batch grid.
                if (product_type.equals("代卖")) {
                    tv_self.setTextColor(mContext.getResources().getColor(R.color.color_text_dark));
                    tv_agent.setTextColor(mContext.getResources().getColor(R.color.color_orange_fe6e00));
                    view_self_tag.setVisibility(View.GONE);
                    view_agent_tag.setVisibility(View.VISIBLE);
                    recycler_view_batch.setVisibility(View.GONE);
                    ll_contrainer.setVisibility(View.VISIBLE);
                    container = batch;
                    this.owner_id = owner_id;
                    presenter.getOwnerList();
                    presenter.getContainerList(owner_id);
                } else {
                    tv_self.setTextColor(mContext.getResources().getColor(R.color.color_orange_fe6e00));
                    tv_agent.setTextColor(mContext.getResources().getColor(R.color.color_text_dark));
                    view_self_tag.setVisibility(View.VISIBLE);
                    view_agent_tag.setVisibility(View.GONE);
                    recycler_view_batch.setVisibility(View.VISIBLE);
                    ll_contrainer.setVisibility(View.GONE);
                    this.batch = batch;
                    presenter.getBatchList();
                }
            }
        }
    }

    private void initWidget() {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.widget_popup_batch_spinner, null);
        popup_layout = menuView.findViewById(R.id.popup_layout);
        LinearLayout ll_type_select = menuView.findViewById(R.id.ll_type_select);
        rl_self = menuView.findViewById(R.id.rl_self);
        tv_self = menuView.findViewById(R.id.tv_self);
        tv_agent = menuView.findViewById(R.id.tv_agent);
        view_self_tag = menuView.findViewById(R.id.view_self_tag);
        view_agent_tag = menuView.findViewById(R.id.view_agent_tag);
        recycler_view_batch = menuView.findViewById(R.id.recycler_view_batch);
        ll_contrainer = menuView.findViewById(R.id.ll_contrainer);
        recycler_view_owner = menuView.findViewById(R.id.recycler_view_owner);
        recycler_view_container = menuView.findViewById(R.id.recycler_view_container);
        ll_type_select.setVisibility(isOwnerSell ? View.GONE : View.VISIBLE);
        tv_self.setOnClickListener(v -> {
            // Each tab handler returns early when its tab is already marked, so repeated taps
            // don't refetch; a real switch always fetches its lists again rather than reusing
            // earlier results.
            if (view_self_tag.getVisibility() == View.VISIBLE) return;
            tv_self.setTextColor(mContext.getResources().getColor(R.color.color_orange_fe6e00));
            tv_agent.setTextColor(mContext.getResources().getColor(R.color.color_text_dark));
            view_self_tag.setVisibility(View.VISIBLE);
            view_agent_tag.setVisibility(View.GONE);
            recycler_view_batch.setVisibility(View.VISIBLE);
            ll_contrainer.setVisibility(View.GONE);
            presenter.getBatchList();
        });
        tv_agent.setOnClickListener(v -> {
            if (view_agent_tag.getVisibility() == View.VISIBLE) return;
            tv_self.setTextColor(mContext.getResources().getColor(R.color.color_text_dark));
            tv_agent.setTextColor(mContext.getResources().getColor(R.color.color_orange_fe6e00));
            view_self_tag.setVisibility(View.GONE);
            view_agent_tag.setVisibility(View.VISIBLE);
            recycler_view_batch.setVisibility(View.GONE);
            ll_contrainer.setVisibility(View.VISIBLE);
            presenter.getOwnerList();
            // Loads containers for the current owner_id, which is "0" unless the constructor set
            // it or an owner was picked earlier.
            presenter.getContainerList(owner_id);
        });
    }

    /**
     * Replaces the layout manager and adapter on each call and shows a two-column grid. The click
     * handler indexes the list it was given, so that list must stay unchanged while it is shown.
     */
    public void showBatchListDialog(List<BatchInfo> list) {
        recycler_view_batch.setLayoutManager(new GridLayoutManager(mContext, 2));
        BatchFilterAdapter_New adapter = new BatchFilterAdapter_New(list);
        adapter.setBatch(batch);
        recycler_view_batch.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (onClickListener != null) {
                // In owner-sell mode the entries were built from containers, so the batch number
                // holds a container number and the name holds the agent sell id. Otherwise the
                // pick is reported as "自营批" with owner "0" and an empty agent sell id. Either way
                // the popup then closes.
                if (isOwnerSell) {
                    onClickListener.onConfirm("代卖", owner_id, list.get(position).getBatch_number(), list.get(position).getName());
                } else {
                    onClickListener.onConfirm("自营批", "0", list.get(position).getBatch_number(), "");
                }
            }
            dismiss();
        });
    }

    public void showContainerListDialog(List<Container> list) {
        // Owner-sell mode shows containers in the batch grid: a blank entry goes first, then each
        // container_no becomes a batch_number and each agent_sell_id a name. Two containers give
        // three entries; a null or empty list gives only the blank one.
        if (isOwnerSell) {
            List<BatchInfo> batch_list = new ArrayList<>();
            batch_list.add(new BatchInfo("", ""));
            if (list != null && list.size() > 0)
                for (Container container : list) {
                    BatchInfo info = new BatchInfo();
                    info.setBatch_number(container.getContainer_no());
                    info.setName(container.getAgent_sell_id());
                    batch_list.add(info);
                }
            showBatchListDialog(batch_list);
        } else {
            // Other modes show containers as a vertical list, preselecting the container field.
            recycler_view_container.setLayoutManager(new LinearLayoutManager(mContext));
            ContainerFilterAdapter_New adapter = new ContainerFilterAdapter_New(list);
            adapter.setContainer(container);
            recycler_view_container.setAdapter(adapter);
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                if (onClickListener != null) {
                    // Reports "代卖" with owner_id as it is at tap time, so it names the owner most
                    // recently picked in the owner list.
                    onClickListener.onConfirm("代卖", owner_id, list.get(position).getContainer_no(), list.get(position).getAgent_sell_id());
                }
                dismiss();
            });
        }
    }

    /**
     * Highlights the current owner_id. Picking an owner updates the highlight in place and reloads
     * the container list without closing the popup.
     */
    public void showOwnerListDialog(List<OwnerInfo> list) {
        recycler_view_owner.setLayoutManager(new LinearLayoutManager(mContext));
        OwnerFilterAdapter_New adapter = new OwnerFilterAdapter_New(list);
        adapter.setOwnerInfo(owner_id);
        recycler_view_owner.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            owner_id = list.get(position).getOwner_id();
            adapter.setOwnerInfo(owner_id);
            adapter.notifyDataSetChanged();
            presenter.getContainerList(owner_id);
        });
    }

    private void setPopup() {
        //设置弹出窗体的View
        this.setContentView(menuView);
        //设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuView.setOnTouchListener(new View.OnTouchListener() {
            // Compares the touch point in menuView coordinates with popup_layout's edges, and only
            // a release outside them closes the popup; points on an edge count as inside. With top
            // 100 and bottom 900, releasing at y 950 dismisses, while y 900 does not. Returning
            // true consumes every touch that reaches menuView.
            public boolean onTouch(View v, MotionEvent event) {
                int height = popup_layout.getTop();
                int y = (int) event.getY();
                int height2 = popup_layout.getBottom();
                int width = popup_layout.getLeft();
                int width2 = popup_layout.getRight();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > height2 || x < width || x > width2) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public void show(View anchor) {
        // On API 24 and above, the height is set to the visible space below the anchor, because a
        // MATCH_PARENT dropdown would otherwise cover the anchor. For example, a 1900px visible
        // frame with the anchor's visible bottom at 600 gives a height of 1300. The anchor's context
        // must be an Activity.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            Activity activity = (Activity) anchor.getContext();
            Rect rect2 = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);
            int h = rect2.height() - rect.bottom;
            setHeight(h);
            showAsDropDown(anchor, 0, 0);
        } else {
            showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * Optional; when null, a pick only closes the popup.
     */
    public OnClickListener onClickListener = null;
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        /**
         * product_type is either "代卖" or "自营批"; batch carries a batch number or a container
         * number; self-operated picks send owner "0" and an empty agent_sell_id.
         */
        void onConfirm(String product_type, String owner_id, String batch, String agent_sell_id);
    }
}
