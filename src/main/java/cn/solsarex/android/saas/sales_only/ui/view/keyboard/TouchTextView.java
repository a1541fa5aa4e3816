/*
 * A LinearLayout, not a TextView, that intercepts every touch so its children never handle
 * touches. The init method is empty.
 */
package cn.solsarex.android.saas.sales_only.ui.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchTextView extends LinearLayout {

    public TouchTextView(Context context) {
        super(context);
        init();
    }

    public TouchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so each gesture goes to this view's own touch handling instead of any
        // child.
        return true;
    }

}
