/*
 * Extends KeyboardView only to drop touches while the view is disabled. Returning true from
 * onTouchEvent consumes the event before KeyboardView can press a key, so no key code reaches the
 * listener; while enabled, every event goes to KeyboardView.
 */
package cn.solsarex.android.saas.sales_only.ui.view.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The on-screen number keyboard of the keyboard helpers (util.keyboard). The keys come from the
 * R.xml.keyboard* definitions that KeyboardHelper_Base loads; the helper listens for the key codes.
 * While disabled (KeyboardHelper_Base.showEmptyKeyboard) the keys are drawn but take no touches.
 */
public class KeyBoardView_Base extends KeyboardView {

    public KeyBoardView_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardView_Base(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (!isEnabled()) return true;
        return super.onTouchEvent(me);
    }
}
