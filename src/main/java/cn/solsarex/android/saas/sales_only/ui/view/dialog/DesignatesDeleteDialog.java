/*
 * Shows a message with confirm, cancel and a close icon in a platform DialogFragment, reusing the
 * dialog_common_choose layout. newInstance stores the message in the arguments. onCreateView
 * inflates the layout, has init bind the views and click handlers, then sets the message text.
 * Confirm calls the positive listener, if one was set, before closing; cancel and the close icon
 * only close. Both listener setters only store a reference, which is read when a button is
 * clicked.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;

public class DesignatesDeleteDialog extends DialogFragment {
    private View returnView;
    private TextView tvMessage;
    private ImageView ivDismiss;
    private TextView tvConfirm;
    private TextView tvCancel;
    private PositiveListener positiveListener;
    private NegativeListener negativeListener;

    /**
     * The no-argument constructor exists for framework re-creation; newInstance is the path that
     * fills the arguments.
     */
    @Deprecated
    public DesignatesDeleteDialog() { }

    public static DesignatesDeleteDialog newInstance(String message) {
        DesignatesDeleteDialog fragment = new DesignatesDeleteDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        tvMessage = returnView.findViewById(R.id.tv_message);
        ivDismiss = returnView.findViewById(R.id.iv_dismiss);
        tvConfirm = returnView.findViewById(R.id.tv_confirm);
        tvCancel = returnView.findViewById(R.id.tv_cancel);

        // The listener runs before setDismiss, so if it throws, the dialog stays open.
        tvConfirm.setOnClickListener(view -> {
            if (positiveListener != null) {
                positiveListener.OnClick();
            }
            setDismiss();
        });
        tvCancel.setOnClickListener(view -> {
            setDismiss();
        });

        ivDismiss.setOnClickListener(view -> setDismiss());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.dialog_common_choose, container);
        init();
        Bundle arguments = getArguments();
        // A missing or null message reads as an empty string, which still replaces any text the
        // layout defines.
        String message = arguments.getString("message", "");
        tvMessage.setText(message);
        return returnView;
    }

    public interface PositiveListener {
        void OnClick();
    }

    public void setLeftListener(NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setRightListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public interface NegativeListener {
        void OnClick();
    }

    /**
     * 关闭弹窗
     */
    private void setDismiss() {
        // Calls dismiss only while a dialog exists and is showing, so a second tap is ignored.
        if (this.getDialog() != null && this.getDialog().isShowing()) {
            this.dismiss();
        }
    }

}
