/*
 * Provides a general full-screen dropdown around one RecyclerView, whose adapter and, if wanted,
 * layout manager the caller supplies, over a translucent dark background. Callers can reach the
 * RecyclerView and its layout params to adjust them before opening it below an anchor with show.
 * It closes when a touch is released outside popup_layout.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.saas.sales_only.R;

public class SpinnerPop_Common extends PopupWindow {

    private Context mContext;
    private View menuView;
    private LinearLayout popup_layout;

    public RecyclerView getRecycler_view() {
        return recycler_view;
    }

    private RecyclerView recycler_view;

    /**
     * The cast requires recycler_view's parent in widget_popup_spinner_common to be a
     * LinearLayout. The result is the view's own params object, not a copy.
     */
    public LinearLayout.LayoutParams getLayoutParams() {
        return (LinearLayout.LayoutParams) recycler_view.getLayoutParams();
    }

    public SpinnerPop_Common(Context context) {
        this.mContext = context;
        initWidget();
        setPopup();
    }

    private void initWidget() {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.widget_popup_spinner_common, null);
        recycler_view = menuView.findViewById(R.id.recycler_view);
        popup_layout = menuView.findViewById(R.id.popup_layout);
    }

    /**
     * Uses a vertical linear layout; the overload below takes a caller-chosen layout manager
     * instead.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        recycler_view.setAdapter(adapter);
    }

    public void setAdapter(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setAdapter(adapter);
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
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x33000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        menuView.setOnTouchListener(new View.OnTouchListener() {
            // Only a release outside popup_layout's edges, read in menuView coordinates,
            // dismisses; edge points count as inside. Returning true consumes every touch on
            // menuView.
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

    /**
     * On API 24 and above the height is the visible frame's height minus the anchor's visible
     * bottom: a frame from 60 to 1920 is 1860 high, so an anchor bottom of 600 gives 1260. The
     * anchor's context must be an Activity.
     */
    public void show(View anchor) {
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
}
