/*
 * Shows a title-less dialog with one text field and two buttons, and passes the typed text back
 * through a callback the caller supplies. onCreateView inflates the layout and has init look up
 * the views and attach the input filters. It then wires the buttons: cancel only closes, while
 * confirm first hands the field's current text to the listener, if one was set, and then closes.
 * The listener field is read only at click time, so setRightListener can be called at any point
 * before confirm is pressed.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter;

public class CarCodeEditDialog extends DialogFragment {
    private View returnView;
    private EditText et_car_code;
    private TextView tv_cancel;
    private TextView tv_comfirm;
    private RightListener rightListener;

    public static CarCodeEditDialog newInstance() {
        CarCodeEditDialog fragment = new CarCodeEditDialog();
        return fragment;
    }

    private void init() {
        et_car_code = returnView.findViewById(R.id.et_car_code);
        // The filters run in array order on every edit, so the 10-character cap applies to pasted
        // text as well as typed text, and EmojiInputFilter sees each change too.
        et_car_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new EmojiInputFilter()});
        tv_cancel = returnView.findViewById(R.id.tv_cancel);
        tv_comfirm = returnView.findViewById(R.id.tv_comfirm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog gets its content, which is why
        // this comes before inflation. The transparent background lets the layout's own shape show
        // in place of the default dialog frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.dialog_car_code_edit, container);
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
                    // The text is read when confirm is clicked, so an empty field gives the
                    // listener an empty string, not null.
                    rightListener.OnClick(et_car_code.getText().toString());
                }
                setDismiss();
            }
        });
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
        // Skips dismiss when there is no dialog or it is no longer showing, so a repeated tap does
        // nothing.
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }
}
