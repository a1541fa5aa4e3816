/*
 * Shows the result card for a sales order that has just been saved. newInstance packs the serial
 * number, the count of item kinds, the total price and the SalesOrder into arguments, and
 * onCreateView reads them back into the labels. Most buttons report a number through
 * OnClickListener and then close the dialog: 1 for continue collection, 2 or 4 for the detail
 * button (set by the direct-print setting), 3 for print, 5 for extension and 6 for sign. The home
 * and vehicle-service buttons start activities themselves instead of reporting a code.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.car_service.CarServiceHomeActivity;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;

public class SalesOrderNewsResultDialog extends DialogFragment {

    private View returnView;
    private TextView tv_number;
    private TextView tvCategory;
    private TextView tvTotalPrice;
    private TextView tvSignMsg;

    private String number;
    private SalesOrder salesOrder;
    /**
     * Read once from the settings when the fragment is created. It sets both the detail button's
     * text and the code that button reports, so the two always match. A later change to the
     * setting does not update an open dialog.
     */
    boolean isDirectPrint = SalesSettingsUtils.Companion.isDirectPrint();

    private OnClickListener onClickListener;

    /** 判断是否开启了老板销售 */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id")) && !"0".equals(SpUtils.getString("sp_owner_sell_id"));


    @Deprecated
    public SalesOrderNewsResultDialog() {}

    /**
     * Builds a separate new dialog and does not use the receiver instance. The arguments go under
     * the keys "BEAN", "category", "totalPrice" and "data", which onCreateView reads back.
     * salesOrder must not be null, because onCreateView calls its getters.
     */
    public SalesOrderNewsResultDialog newInstance (String bean, int category, double totalPrice, SalesOrder salesOrder) {
        SalesOrderNewsResultDialog customNewsOKDialog = new SalesOrderNewsResultDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BEAN", bean);
        bundle.putInt("category", category);
        bundle.putDouble("totalPrice", totalPrice);
        bundle.putSerializable("data", salesOrder);
        customNewsOKDialog.setArguments(bundle);
        return customNewsOKDialog;
    }

    private void init() {
        tv_number = returnView.findViewById(R.id.tv_number);
        tvCategory = returnView.findViewById(R.id.tv_category);
        tvTotalPrice = returnView.findViewById(R.id.tv_total_price);
        TextView tvHome = returnView.findViewById(R.id.tv_back_home);
        TextView tvExtension = returnView.findViewById(R.id.tv_extension);
        TextView tvDetail = returnView.findViewById(R.id.tv_detail);
        // With direct print on, this button is labelled as view details and reports code 4.
        // Otherwise it is labelled as print and reports code 2.
        tvDetail.setText(isDirectPrint? "查看详情" : "打印");

        // 推广按钮添加下划线
        tvExtension.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 添加抗锯齿效果
        tvExtension.getPaint().setAntiAlias(true);



        // Does not notify the listener. It dismisses the dialog and then opens MainActivity from
        // the dialog's context.
        tvHome.setOnClickListener(v -> {
            setDismiss();
            startActivity(new Intent(getContext(), MainActivity.class));
        });
        // The close icon calls dismiss directly and sends no code to the listener.
        returnView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
        returnView.findViewById(R.id.tv_continue_collection).setOnClickListener(v -> {
            // Each action button calls the listener first and then setDismiss, so the host gets
            // the code while the dialog is still showing.
            if (onClickListener != null) onClickListener.OnClick(1);
            setDismiss();
        });
        tvDetail.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.OnClick(isDirectPrint ? 4 : 2);
            setDismiss();
        });
        returnView.findViewById(R.id.tv_print).setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.OnClick(3);
            setDismiss();
        });
        tvExtension.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.OnClick(5);
            setDismiss();
        });
        // 验码按钮
        tvSignMsg = returnView.findViewById(R.id.tv_sign_msg);
        tvSignMsg.setOnClickListener(v -> {
            if (onClickListener != null) onClickListener.OnClick(6);
            setDismiss();
        });

        // 进入车辆服务
        returnView.findViewById(R.id.rl_hll).setOnClickListener(v -> {
            // Opens the vehicle-service screen directly, without reporting a code.
            CarServiceHomeActivity.Companion.start(getContext());
            setDismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // The window exists by onStart, so its size can be set here. The width is 85% of the
        // screen width: on a 1080-pixel-wide display, (int)(1080 * 0.85) gives 918 pixels. The
        // height wraps the content.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设置宽度
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tap outside cancels the dialog. The transparent window background lets the layout's
        // own shape show instead of the default dialog frame.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.layout_sales_order_news_result_dialog, container);
        // init must run before the labels are filled, because it looks up the TextViews that the
        // setText calls below use.
        init();
        Bundle bundle = getArguments();
        // A missing "BEAN" value shows as an empty serial number rather than "null".
        number = bundle.getString("BEAN", "");
        salesOrder = (SalesOrder) bundle.getSerializable("data");
        tv_number.setText(String.format("流水号:    %s", number));
        tvCategory.setText(String.format("货品种类:    %s种", bundle.getInt("category")));
        // NumberUtils.toString is given the price and 2, and its result is placed before the
        // currency unit.
        tvTotalPrice.setText(String.format("总价:    %s元", NumberUtils.toString(bundle.getDouble("totalPrice"),2)));

        // The sign button shows only for an unsigned sold order of a named customer that still owes.
        if (salesOrder.isSign() || !"0".equals(salesOrder.getState()) || "0".equals(salesOrder.getCustom_id()) || TextUtils.isEmpty(salesOrder.getCustom_id()) || NumberUtils.toDouble(salesOrder.getAmount_owed()) == 0) {
            tvSignMsg.setVisibility(View.GONE);
        } else {
            tvSignMsg.setVisibility(View.VISIBLE);
        }
        return returnView;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void OnClick(int type);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds and commits itself with state loss allowed, so showing after the host has saved its
        // state does not throw. The dialog may then not be restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private void setDismiss(){
        // Dismisses only when a dialog exists and is showing, so repeated or late taps do nothing.
        if(getDialog() != null && getDialog().isShowing()){
            dismiss();
        }
    }
}
