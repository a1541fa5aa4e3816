/*
 * Shows a small fixed-size menu of up to three unit choices below an anchor and reports the tapped
 * one as a code string through OnClickListener. The type given at construction decides which of
 * the first two choices appear and what unit text they show; the third keeps its layout text. Each
 * tap notifies the listener, if one is set, and then closes the popup.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;

public class SpinnerPop_Keyboard_Unit extends PopupWindow {

    private Context mContext;
    private View menuView;
    private LinearLayout popup_layout;
    private TextView tv_unit_commission_1;
    private TextView tv_unit_commission_2;
    private TextView tv_unit_commission_3;

    /**
     * Must not be null, because initWidget calls equals on it.
     */
    private String type;
    /**
     * Read only when type is neither "3" nor "2"; the two-argument constructor leaves it null.
     */
    private String packageUnitName;

    public SpinnerPop_Keyboard_Unit(Context context, String type) {
        this.mContext = context;
        this.type = type;
        initWidget();
        setPopup();
    }

    public SpinnerPop_Keyboard_Unit(Context context, String type, String packageUnitName) {
        this.mContext = context;
        this.type = type;
        this.packageUnitName = packageUnitName;
        initWidget();
        setPopup();
    }

    private void initWidget() {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.widget_popup_spinner_keyboard_unit, null);
        popup_layout = menuView.findViewById(R.id.popup_layout);

        tv_unit_commission_1 = menuView.findViewById(R.id.tv_unit_commission_1);
        tv_unit_commission_2 = menuView.findViewById(R.id.tv_unit_commission_2);
        tv_unit_commission_3 = menuView.findViewById(R.id.tv_unit_commission_3);
    //         3固定   2净重   1单位+毛重
        if(type.equals("3")) {
            // Type "3" hides only the second choice. Any type other than "3" or "2" shows both:
            // with package unit "box" and weight unit "kg" they read "/box" and "/kg".
            tv_unit_commission_2.setVisibility(View.GONE);
        } else if(type.equals("2")) {
            tv_unit_commission_1.setVisibility(View.GONE);
            tv_unit_commission_2.setVisibility(View.VISIBLE);

            tv_unit_commission_2.setText(String.format("/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        } else {
            tv_unit_commission_1.setText(String.format("/%s", packageUnitName));
            tv_unit_commission_2.setVisibility(View.VISIBLE);
            tv_unit_commission_2.setText(String.format("/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        }

        // The code sent depends only on the view tapped: the first choice sends "2", the second
        // "1" and the third "3", whatever the type.
        tv_unit_commission_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.OnClick("2");
                dismiss();
            }
        });

        tv_unit_commission_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.OnClick("1");
                dismiss();
            }
        });

        tv_unit_commission_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.OnClick("3");
                dismiss();
            }
        });
    }

    /**
     * Gives the popup a fixed 68 by 118 dp size, converted to pixels by UiUtils.dp2px, rather than
     * filling the screen.
     */
    private void setPopup() {
        //设置弹出窗体的View
        this.setContentView(menuView);
        //设置弹出窗体的宽
        this.setWidth(UiUtils.dp2px(68));
        //设置弹出窗体的高
        this.setHeight(UiUtils.dp2px(118));
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    public void show(View anchor) {
        // Uses the default drop-down placement, just below the anchor at its left edge.
        showAsDropDown(anchor);
    }

    /**
     * Optional; when null, a tap only closes the popup.
     */
    private OnClickListener listener;
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void OnClick(String val);
    }
}
