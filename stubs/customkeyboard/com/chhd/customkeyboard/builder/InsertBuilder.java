package com.chhd.customkeyboard.builder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.chhd.customkeyboard.CustomKeyboardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CustomKeyboard's InsertBuilder: bind(list) puts a number keyboard at the bottom of
 * the EditTexts' screen, shown while one of them has the focus and typing into it; "下一项" moves
 * to the next of them, "确定" calls the listener with the list.
 */
public class InsertBuilder {

    public interface OnOkClickListener {
        void onOkClick(List<EditText> list);
    }

    private OnOkClickListener onOkClickListener;

    public InsertBuilder setOnOkClickListener(OnOkClickListener listener) {
        onOkClickListener = listener;
        return this;
    }

    public InsertBuilder bind(final List<EditText> list) {
        final List<EditText> edits = new ArrayList<>(list);
        final CustomKeyboardView[] keyboard = new CustomKeyboardView[1];
        for (final EditText et : edits) {
            et.setShowSoftInputOnFocus(false);
            et.setOnFocusChangeListener((v, hasFocus) -> {
                if (keyboard[0] == null) keyboard[0] = insertKeyboard(et, edits);
                if (keyboard[0] == null) return;
                if (hasFocus) {
                    keyboard[0].attachTo(et);
                    keyboard[0].setVisibility(View.VISIBLE);
                } else {
                    et.post(() -> {
                        for (EditText e : edits) if (e.hasFocus()) return;
                        keyboard[0].setVisibility(View.GONE);
                    });
                }
            });
        }
        return this;
    }

    /** Adds a hidden keyboard at the bottom of the screen's content view; null when there is none. */
    private CustomKeyboardView insertKeyboard(EditText anchor, final List<EditText> edits) {
        View content = anchor.getRootView().findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) return null;
        final CustomKeyboardView keyboard = new CustomKeyboardView(anchor.getContext());
        keyboard.setOnKeyClickListener(new CustomKeyboardView.OnKeyClickListener() {
            @Override
            public void onOkClick(CustomKeyboardView view) {
                if (onOkClickListener != null) onOkClickListener.onOkClick(edits);
            }

            @Override
            public void onTabClick(CustomKeyboardView view, EditText editText) {
            }
        });
        keyboard.setVisibility(View.GONE);
        ((FrameLayout) content).addView(keyboard, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return keyboard;
    }
}
