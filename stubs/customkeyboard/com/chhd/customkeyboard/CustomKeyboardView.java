package com.chhd.customkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CustomKeyboard's CustomKeyboardView: an optional container view above a number
 * keyboard (1-9, ".", "0", "删除", "下一项", "确定"). The keys type into the attached EditText at its
 * cursor (through its input filters); "删除" deletes before the cursor or the selection; "下一项"
 * moves to the next enabled, shown EditText of the container (without a container: the next
 * EditText in focus order) and tells onTabClick; "确定" tells
 * onOkClick. The keyboard attaches itself to the first such EditText of the container and to any
 * EditText of the container that takes focus; the system keyboard is kept off them.
 */
public class CustomKeyboardView extends LinearLayout {

    public interface OnKeyClickListener {
        void onOkClick(CustomKeyboardView view);

        void onTabClick(CustomKeyboardView view, EditText editText);
    }

    private static final String[] KEYS = {"1", "2", "3", "删除", "4", "5", "6", "下一项", "7", "8", "9", "确定", ".", "0"};

    private final FrameLayout container;
    private View containerView;
    private EditText editText;
    private OnKeyClickListener onKeyClickListener;
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusListener = (oldFocus, newFocus) -> {
        if (newFocus instanceof EditText && isInContainer(newFocus)) attachTo((EditText) newFocus);
    };

    public CustomKeyboardView(Context context) {
        this(context, null);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(keys(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View keys(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout pad = new LinearLayout(context);
        pad.setOrientation(VERTICAL);
        pad.setBackgroundColor(0xFFEEEEEE);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                pad.addView(row);
            }
            final String key = KEYS[i];
            TextView button = new TextView(context);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(20);
            button.setBackgroundColor(Color.WHITE);
            button.setOnClickListener(v -> press(key));
            LayoutParams lp = new LayoutParams(0, (int) (52 * density), 1);
            lp.setMargins(1, 1, 1, 1);
            row.addView(button, lp);
        }
        return pad;
    }

    /** Whether the keyboard fills the screen's width (true) or takes its own width. */
    public void setFill(boolean fill) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (lp == null) setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        else lp.width = width;
    }

    public void setContainerView(int layoutRes) {
        setContainerView(LayoutInflater.from(getContext()).inflate(layoutRes, container, false));
    }

    /** Puts the view above the keys and attaches the keyboard to its first usable EditText, cursor at the end. */
    public void setContainerView(View view) {
        container.removeAllViews();
        containerView = view;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        List<EditText> edits = editTexts();
        for (EditText et : edits) et.setShowSoftInputOnFocus(false);
        if (!edits.isEmpty()) {
            attachTo(edits.get(0));
            edits.get(0).setSelection(edits.get(0).length());
        }
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        onKeyClickListener = listener;
    }

    /** Types into et from now on, and gives it the focus. */
    public void attachTo(EditText et) {
        editText = et;
        et.setShowSoftInputOnFocus(false);
        if (!et.hasFocus()) et.requestFocus();
    }

    private boolean isInContainer(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == containerView) return true;
        }
        return false;
    }

    /** The enabled, shown EditTexts of the container, in layout order. */
    private List<EditText> editTexts() {
        List<EditText> list = new ArrayList<>();
        if (containerView != null) collect(containerView, list);
        return list;
    }

    private static void collect(View view, List<EditText> list) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            if (view.isEnabled()) list.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), list);
        }
    }

    private void press(String key) {
        switch (key) {
            case "确定":
                if (onKeyClickListener != null) onKeyClickListener.onOkClick(this);
                return;
            case "下一项":
                EditText next = null;
                List<EditText> edits = editTexts();
                if (!edits.isEmpty()) {
                    next = edits.get((edits.indexOf(editText) + 1) % edits.size());
                } else if (editText != null && editText.focusSearch(View.FOCUS_FORWARD) instanceof EditText) {
                    next = (EditText) editText.focusSearch(View.FOCUS_FORWARD);
                }
                if (next == null) return;
                attachTo(next);
                next.setSelection(next.length());
                if (onKeyClickListener != null) onKeyClickListener.onTabClick(this, next);
                return;
            default:
                if (editText == null || !editText.isEnabled()) return;
                Editable text = editText.getText();
                int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
                int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
                if (key.equals("删除")) {
                    if (start != end) text.delete(start, end);
                    else if (start > 0) text.delete(start - 1, start);
                } else {
                    text.replace(start, end, key);
                }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        super.onDetachedFromWindow();
    }
}
