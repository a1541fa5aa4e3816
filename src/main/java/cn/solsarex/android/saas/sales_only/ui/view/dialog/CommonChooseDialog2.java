/*
 * Shows a title, optional body text and confirm/cancel buttons in a platform DialogFragment,
 * taking both strings from the fragment arguments. onCreateView inflates the layout, has init bind
 * the views and click handlers, fills both texts, and moves the title when body text is present.
 * Confirm calls the listener, if set, and then closes; cancel only closes.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.util.DensityUtil;

public class CommonChooseDialog2 extends DialogFragment {
    private View returnView;
    private String title;
    private String content;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_comfirm;
    private TextView tv_cancel;
    private PositiveListener positiveListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, while callers use
     * newInstance so that title and content reach the arguments.
     */
    @Deprecated
    public CommonChooseDialog2() {
    }

    public static CommonChooseDialog2 newInstance(String title, String content) {
        CommonChooseDialog2 fragment = new CommonChooseDialog2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        tv_title = returnView.findViewById(R.id.tv_title);
        tv_content = returnView.findViewById(R.id.tv_content);
        tv_comfirm = returnView.findViewById(R.id.tv_comfirm);
        tv_cancel = returnView.findViewById(R.id.tv_cancel);

        tv_comfirm.setOnClickListener(view -> {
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
        returnView = inflater.inflate(R.layout.dialog_common_choose2, container);
        init();
        Bundle arguments = getArguments();
        // getString with a default returns "" for a missing key and for a stored null, so a null
        // title or content shows as blank.
        title = arguments.getString("title", "");
        tv_title.setText(title);
        content = arguments.getString("content", "");
        tv_content.setText(content);

        // When there is body text, the title stops being centred in its RelativeLayout and is
        // centred horizontally instead, 20dp from the top; DensityUtil.dip2px converts the 20 for
        // the screen density. Changing the params in place works because the view has not been
        // laid out yet. With empty content the layout's own centring is kept.
        if (!TextUtils.isEmpty(content)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = DensityUtil.dip2px(getActivity(), 20);
        }
        return returnView;
    }

    public interface PositiveListener {
        void OnClick();
    }

    public void setRightListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * 关闭弹窗
     */
    private void setDismiss() {
        // Dismisses only a dialog that exists and is showing, so a repeat click or a late click
        // does nothing.
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }
}
