/*
 * Warns that some goods have no sales data before a sale goes on. newInstance passes a list of
 * item names, and onCreateView joins them with "/" into a message that includes their count. The
 * confirm button calls the PositiveListener set through setRightListener and then closes. Cancel
 * and the close icon only close.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;

import java.util.ArrayList;

public class SalesOrderNoDataDialog extends DialogFragment {

    private View returnView;
    private TextView tv_message;
    private ArrayList<String> list = new ArrayList<>();

    @Deprecated
    public SalesOrderNoDataDialog() {}

    public static SalesOrderNoDataDialog newInstance (ArrayList<String> list) {
        SalesOrderNoDataDialog customNewsOKDialog = new SalesOrderNoDataDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", list);
        customNewsOKDialog.setArguments(bundle);
        return customNewsOKDialog;
    }

    private void init() {
        tv_message = returnView.findViewById(R.id.tv_message);
        RoundTextView rtvConfirm = returnView.findViewById(R.id.tv_dialog_confirm);
        TextView tvCancel = returnView.findViewById(R.id.tv_dialog_cancel);
        rtvConfirm.setOnClickListener(v -> {
            if (positiveListener != null) {
                // Confirm notifies the listener before closing. Cancel and the close icon never
                // reach the listener.
                positiveListener.OnClick();
            }
            setDismiss();
        });

        returnView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        tvCancel.setOnClickListener(v -> setDismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设置宽度
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated, because window features
        // must be set before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.layout_sales_order_no_data, container);
        init();
        Bundle bundle = getArguments();
        // Needs the "list" argument, which newInstance always sets.
        list.addAll(bundle.getStringArrayList("list"));
        String str = "";
        // Puts "/" between names but not after the last one, so ["A","B","C"] gives "A/B/C". An
        // empty list gives an empty string, so the message starts with the comma and a count of 0.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                str = str + list.get(i);
            } else {
                str = str + list.get(i) + "/";
            }
        }

        // The message, the marker "共" that comes before the count, and two text styles are passed
        // to SpanUtil, which styles the text in tv_message.
        SpanUtil.setOrderNoDataTextColor(getActivity(), tv_message, str + ",共" + list.size() + "种商品未录入销售数据，如继续销售，则这些商品将会被移除掉", "共", R.style.tvStyleOne, R.style.tvStyleTwo);
        return returnView;
    }

    public interface PositiveListener {
        void OnClick();
    }

    private PositiveListener positiveListener;

    public void setRightListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    private void setDismiss(){
        if(getDialog() != null && getDialog().isShowing()){
            dismiss();
        }
    }

}
