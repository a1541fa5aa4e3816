/*
 * Shows a full-screen dropdown that lists cart rows through an adapter the caller supplies, under
 * column headers whose weight and tare labels carry the configured weight unit. It opens either
 * below an anchor with show or at the bottom of the anchor's window with show_bottom. It closes
 * when a touch is released outside popup_layout.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;

public class SpinnerPop_Cart extends PopupWindow {

    private Context mContext;
    private View menuView;
    private LinearLayout popup_layout;
    private TextView tv_unit_weight;
    private TextView tv_unit_tare;
    private RecyclerView recycler_view;


    public SpinnerPop_Cart(Context context) {
        this.mContext = context;
        initWidget();
        setPopup();
    }

    private void initWidget() {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.widget_popup_cart_spinner, null);
        recycler_view = menuView.findViewById(R.id.recycler_view);
        popup_layout = menuView.findViewById(R.id.popup_layout);

        tv_unit_weight = menuView.findViewById(R.id.tv_unit_weight);
        tv_unit_tare = menuView.findViewById(R.id.tv_unit_tare);
        // The unit is read once here, so an open instance keeps the unit it was built with.
        tv_unit_weight.setText(String.format("重量(%s)", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        tv_unit_tare.setText(String.format("去皮(%s)", SystemSettingsUtils.INSTANCE.getWeightUnit()));
    }

    /**
     * Sets a vertical linear layout and replaces any earlier adapter; rows appear only after this
     * is called.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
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
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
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
     * On API 24 and above the height is the visible frame's bottom minus the anchor's visible
     * bottom: a frame bottom of 1920 and an anchor bottom of 600 give 1320. The anchor's context
     * must be an Activity there. Below API 24 the height stays MATCH_PARENT.
     */
    public void show(View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            Activity activity = (Activity) anchor.getContext();
            Rect rect2 = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);
            int h = rect2.bottom - rect.bottom;
            setHeight(h);
            showAsDropDown(anchor, 0, 0);
        } else {
            showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * The anchor only locates the window. The height is whatever is current: MATCH_PARENT from
     * setPopup, unless show has already set a smaller value.
     */
    public void show_bottom(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
