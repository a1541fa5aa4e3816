/*
 * Keeps one clear icon and moves it in and out of the end compound drawable slot: a focus listener
 * and a text watcher both set it from has-focus-and-non-empty, and onTouchEvent treats a release
 * on that slot as clear. The start, top and bottom drawables are passed through untouched.
 */
package cn.solsarex.android.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with a clear button at its end, shown while it has focus and text; a tap on the
 * button empties the field. The button is the end drawable set in the layout, or a default cross.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Index 2 is the end slot of the relative set or the right slot of the absolute set; the
        // relative one wins when both are given.
        clearDrawable = drawables[2] != null ? drawables[2] : getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (clearDrawable != null) {
            // Sized to 1.2 times the text size unless the icon is narrower: text size 40 gives 48,
            // but a 36px-wide icon stays 36.
            int size = (int) (getTextSize() * 1.2f);
            if (clearDrawable.getIntrinsicWidth() > 0 && clearDrawable.getIntrinsicWidth() < size) {
                size = clearDrawable.getIntrinsicWidth();
            }
            clearDrawable.setBounds(0, 0, size, size);
        }
        // Hidden from the start, so an unfocused field never shows the icon.
        setClearIconVisible(false);
        setOnFocusChangeListener((v, hasFocus) -> setClearIconVisible(hasFocus && length() > 0));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reading the slot rather than clearDrawable means taps only clear while the icon is
        // shown.
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int width = end.getBounds().width();
            boolean onButton = rtl
                    ? event.getX() <= getPaddingStart() + width
                    : event.getX() >= getWidth() - getPaddingEnd() - width;
            if (onButton) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
