/*
 * Builds a full-screen PopupWindow over a tinted backdrop whose panel holds three check boxes,
 * seeded from nullable Booleans. The constructor inflates and wires the views before setPopup
 * installs them; show(anchor) then trims the height to the space below the anchor. The check boxes
 * are read only when confirm is pressed, so reset on its own reports nothing and a later outside
 * tap discards it.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.solsarex.android.saas.sales_only.R;

/**
 * Dropdown of the stock screen's three switches: only goods in stock, also goods taken off sale,
 * also settled batches. Reset clears them, confirm reports them through OnClickListener and closes;
 * a tap outside the panel closes without reporting.
 */
public class SpinnerPop_Product_Type extends PopupWindow {

    public interface OnClickListener {
        void onConfirm(boolean is_stock_open, boolean is_ban_open, boolean is_settled_open);
    }

    private final Context mContext;
    private View menuView;
    private LinearLayout popup_layout;
    private CheckBox cb_stock;
    private CheckBox cb_ban;
    private CheckBox cb_settled;
    private OnClickListener onClickListener;

    /** anchor is the filter button the popup drops down from (also passed to show). */
    public SpinnerPop_Product_Type(Context context, View anchor, Boolean is_stock_open, Boolean is_ban_open, Boolean is_settled_open) {
        // initWidget must run first, because it creates the check boxes that the next lines set.
        this.mContext = context;
        initWidget();
        // Boolean.TRUE.equals treats a null switch as off.
        cb_stock.setChecked(Boolean.TRUE.equals(is_stock_open));
        cb_ban.setChecked(Boolean.TRUE.equals(is_ban_open));
        cb_settled.setChecked(Boolean.TRUE.equals(is_settled_open));
        setPopup();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private void initWidget() {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.widget_popup_spinner_product_type, null);
        popup_layout = menuView.findViewById(R.id.popup_layout);
        cb_stock = menuView.findViewById(R.id.cb_stock);
        cb_ban = menuView.findViewById(R.id.cb_ban);
        cb_settled = menuView.findViewById(R.id.cb_settled);
        menuView.findViewById(R.id.tv_reset).setOnClickListener(v -> {
            cb_stock.setChecked(false);
            cb_ban.setChecked(false);
            cb_settled.setChecked(false);
        });
        // Confirm closes even when no listener is set.
        menuView.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onConfirm(cb_stock.isChecked(), cb_ban.isChecked(), cb_settled.isChecked());
            }
            dismiss();
        });
    }

    private void setPopup() {
        setContentView(menuView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Full-screen at first so the backdrop covers everything; show narrows the height when
        // there is room below the anchor.
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key events, so the back key closes it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x33000000));
        // A release outside the panel closes the popup.
        menuView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (y < popup_layout.getTop() || y > popup_layout.getBottom()
                        || x < popup_layout.getLeft() || x > popup_layout.getRight()) {
                    dismiss();
                }
            }
            return true;
        });
    }

    /** Drops down below the anchor, filling the visible space under it. */
    public void show(View anchor) {
        Rect frame = new Rect();
        ((Activity) anchor.getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The room below is the visible frame's bottom minus the anchor's bottom on screen. For
        // example, with a frame bottom of 1920, anchor top 300 and height 120, the height is 1500;
        // with no room left, the full-screen height stays.
        int height = frame.bottom - location[1] - anchor.getHeight();
        if (height > 0) setHeight(height);
        showAsDropDown(anchor, 0, 0);
    }
}
