package com.chhd.customkeyboard.builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.chhd.customkeyboard.BottomDialog;
import com.chhd.customkeyboard.CustomKeyboardView;

/**
 * Stand-in for CustomKeyboard's PopupBuilder: show(view) opens a bottom dialog with the view above
 * a number keyboard typing into the view's EditTexts; "确定" calls the listeners with the dialog and
 * the keyboard (the dialog stays open: the listener dismisses it).
 */
public class PopupBuilder {

    public interface OnKeyClickListener {
        void onOkClick(Dialog dialog, CustomKeyboardView view);
    }

    public interface OnOkClickListener {
        void onOkClick(Dialog dialog, CustomKeyboardView view);
    }

    private final Activity activity;
    private boolean fill;
    private OnKeyClickListener onKeyClickListener;
    private OnOkClickListener onOkClickListener;

    public PopupBuilder(Activity activity) {
        this.activity = activity;
    }

    public PopupBuilder setFill(boolean fill) {
        this.fill = fill;
        return this;
    }

    public PopupBuilder setOnKeyClickListener(OnKeyClickListener listener) {
        onKeyClickListener = listener;
        return this;
    }

    public PopupBuilder setOnOkClickListener(OnOkClickListener listener) {
        onOkClickListener = listener;
        return this;
    }

    public Dialog show(View view) {
        Context context = activity != null ? activity : view.getContext();
        final BottomDialog dialog = new BottomDialog(context);
        final CustomKeyboardView keyboard = new CustomKeyboardView(context);
        keyboard.setFill(fill);
        keyboard.setOnKeyClickListener(new CustomKeyboardView.OnKeyClickListener() {
            @Override
            public void onOkClick(CustomKeyboardView v) {
                if (onKeyClickListener != null) onKeyClickListener.onOkClick(dialog, v);
                if (onOkClickListener != null) onOkClickListener.onOkClick(dialog, v);
            }

            @Override
            public void onTabClick(CustomKeyboardView v, android.widget.EditText editText) {
            }
        });
        dialog.setContentView(keyboard);
        keyboard.setContainerView(view);
        dialog.show();
        return dialog;
    }
}
