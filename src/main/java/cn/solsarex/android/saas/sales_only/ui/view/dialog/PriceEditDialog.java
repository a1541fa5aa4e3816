/*
 * Lets the user edit a price in a platform DialogFragment and returns the field text through a
 * callback. newInstance stores the starting price string. onCreateView inflates the layout, binds
 * the views, wires cancel and confirm, then pre-fills the field from that string when its value is
 * positive. Confirm passes the current text, unparsed, to the listener if one is set, and then
 * closes.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.saas.sales_only.R;

public class PriceEditDialog extends DialogFragment {
    private View returnView;
    private EditText et_price;
    private TextView tv_cancel;
    private TextView tv_comfirm;
    private RightListener rightListener;
    private String price;

    public static PriceEditDialog newInstance(String price) {
        PriceEditDialog fragment = new PriceEditDialog();
        Bundle args = new Bundle();
        args.putString("PRICE", price);
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        et_price = returnView.findViewById(R.id.et_price);
        tv_cancel = returnView.findViewById(R.id.tv_cancel);
        tv_comfirm = returnView.findViewById(R.id.tv_comfirm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.dialog_price_edit, container);
        init();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDismiss();
            }
        });
        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightListener != null) {
                    // The text is passed on exactly as typed, so the receiver has to parse and
                    // check it; an empty field arrives as an empty string.
                    rightListener.OnClick(et_price.getText().toString());
                }
                setDismiss();
            }
        });
        price = getArguments().getString("PRICE", "");
        if(!TextUtils.isEmpty(price) && NumberUtils.toDouble(price) > 0) {
            et_price.setText(NumberUtils.toString(price, 2));
            et_price.requestFocus();
            // Setting the selection to the text length puts the caret after the last character, so
            // typing appends rather than inserting at the start.
            et_price.setSelection(et_price.length());
        }
        return returnView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public interface RightListener {
        void OnClick(String message);
    }
    public void setRightListener(RightListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * 关闭弹窗
     */
    private void setDismiss() {
        // Dismisses only a dialog that exists and is showing, so a repeated cancel or confirm tap
        // is ignored.
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }
}
