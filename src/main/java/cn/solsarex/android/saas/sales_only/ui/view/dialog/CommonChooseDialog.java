/*
 * Presents a message with confirm and cancel buttons as an androidx DialogFragment. The text and
 * layout flags are kept in the fragment arguments, so they survive re-creation. A factory fills
 * the arguments. onCreateView then inflates the layout and has init bind the views and click
 * handlers. After that it reads the arguments to set the message, the title view's visibility and
 * the cancel button's visibility. Confirm calls the listener, if set, before closing; the close
 * icon and cancel only close. show commits the add while allowing state loss.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.solsarex.android.saas.sales_only.R;

public class CommonChooseDialog extends DialogFragment {
    private View returnView;
    private ImageView iv_dismiss;
    private TextView tv_message;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private View vOne;
    private View viewTitle;
    private String message;
    private boolean leftVisible;
    private boolean showTitle = true;
    private PositiveListener positiveListener;

    /**
     * A public no-argument constructor is kept for the framework, which re-creates fragments by
     * reflection. Callers go through newInstance so that the arguments are set.
     */
    @Deprecated
    public CommonChooseDialog() {
    }

    /**
     * Stores only the message, so onCreateView falls back to true for both leftVisible and
     * showTitle.
     */
    public static CommonChooseDialog newInstance(String message) {
        CommonChooseDialog fragment = new CommonChooseDialog();
        Bundle args = new Bundle();
        args.putString("BEAN", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param leftVisible 是否显示左按钮
     */
    public static CommonChooseDialog newInstance(String message, boolean leftVisible, boolean showTitle) {
        // Both flags are stored alongside the message. For example, newInstance(msg, false, false)
        // hides the cancel button, the v_one view and the title view.
        CommonChooseDialog fragment = new CommonChooseDialog();
        Bundle args = new Bundle();
        args.putString("BEAN", message);
        args.putBoolean("leftVisible", leftVisible);
        args.putBoolean("showTitle", showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        iv_dismiss = returnView.findViewById(R.id.iv_dismiss);
        tv_message = returnView.findViewById(R.id.tv_message);
        tv_confirm = returnView.findViewById(R.id.tv_confirm);
        tv_cancel = returnView.findViewById(R.id.tv_cancel);
        vOne = returnView.findViewById(R.id.v_one);
        viewTitle = returnView.findViewById(R.id.view_title);

        iv_dismiss.setOnClickListener(view -> setDismiss());
        tv_confirm.setOnClickListener(view -> {
            if (positiveListener != null) {
                positiveListener.OnClick();
            }
            setDismiss();
        });
        tv_cancel.setOnClickListener(view -> setDismiss());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        returnView = inflater.inflate(R.layout.dialog_common_choose, container);
        init();
        // The defaults match the one-argument factory: a missing or null message becomes an empty
        // string, and missing flags show both the title and cancel.
        Bundle arguments = getArguments();
        message = arguments.getString("BEAN", "");
        leftVisible = arguments.getBoolean("leftVisible", true);
        showTitle = arguments.getBoolean("showTitle", true);
        tv_message.setText(message);
        viewTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        setLeftVisible(leftVisible);
        return returnView;
    }

    public interface PositiveListener {
        void OnClick();
    }

    public void setRightListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * The cancel button and v_one always share one visibility. GONE takes them out of the layout
     * instead of leaving blank space where they were.
     */
    private void setLeftVisible(boolean visible) {
        tv_cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
        vOne.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides the base show to commit with commitAllowingStateLoss, so calling it after the host
     * has saved its state does not throw IllegalStateException. The trade-off is that the add can
     * be lost when that state is restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 关闭弹窗
     */
    private void setDismiss() {
        // Skips dismiss when there is no dialog or it is already hidden, so a double tap on any
        // button stays harmless.
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }
}
