package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Stand-in for Android-PickerView's BasePickerView: a bottom dialog holding the custom layout (wired
 * by the CustomListener) or, without one, a "取消"/"确定" bar, above a row of wheels.
 */
public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final LinearLayout wheelsView;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        Context context = options.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The picker here is always shown in a Dialog. By default the library's BasePickerView
        // adds the picker to the activity's decor view and uses a dialog only when isDialog is
        // set.
        dialog = new Dialog(context);
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(options.layoutRes, root, false);
            root.addView(custom);
            if (options.customListener != null) options.customListener.customLayout(custom);
        } else {
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout bar = new LinearLayout(context);
            TextView cancel = new TextView(context);
            cancel.setText("取消");
            cancel.setPadding(pad, pad, pad, pad);
            cancel.setOnClickListener(v -> dismiss());
            TextView submit = new TextView(context);
            submit.setText("确定");
            submit.setPadding(pad, pad, pad, pad);
            submit.setOnClickListener(v -> {
                onSubmit(v);
                dismiss();
            });
            bar.addView(cancel);
            bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
            bar.addView(submit);
            root.addView(bar);
        }
        wheelsView = new LinearLayout(context);
        wheelsView.setGravity(Gravity.CENTER);
        root.addView(wheelsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The default bar's "确定": report the choice. */
    protected abstract void onSubmit(View v);

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
