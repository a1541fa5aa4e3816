/*
 * Shows a message with an optional title and a single button that closes it, in a platform
 * DialogFragment. The two factories store the strings in the fragment arguments. onCreateView
 * inflates the layout, binds the views in init, fills the texts from those arguments and wires the
 * button to setDismiss.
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
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;

public class MessageDialog extends DialogFragment {
    private View returnView;
    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_comfirm;

    /**
     * No title key is stored here, so the check in onCreateView finds null and keeps the layout's
     * own title text.
     */
    public static MessageDialog newInstance(String message) {
        MessageDialog fragment = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageDialog newInstance(String title, String message) {
        MessageDialog fragment = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        tv_title = returnView.findViewById(R.id.tv_title);
        tv_message = returnView.findViewById(R.id.tv_message);
        tv_comfirm = returnView.findViewById(R.id.tv_comfirm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.dialog_message, container);
        init();
        // Only a non-empty title replaces the layout text. TextUtils.isEmpty treats null and ""
        // alike, so newInstance(message) and newInstance("", message) both keep the default title.
        if (!TextUtils.isEmpty(getArguments().getString("title"))) {
            tv_title.setText(getArguments().getString("title"));
        }
        // Unlike the title, the message is always set, so a null or empty message blanks the text
        // view.
        tv_message.setText(getArguments().getString("message"));
        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDismiss();
            }
        });
        return returnView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * 关闭弹窗
     */
    private void setDismiss() {
        // Dismisses only a dialog that exists and is showing, so extra taps on the button do
        // nothing.
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }
}
