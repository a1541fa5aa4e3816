/*
 * A LinearLayout that takes every touch gesture away from its children. The init method is empty.
 */
package cn.solsarex.android.saas.sales_only.ui.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchLinearLayout extends LinearLayout {

    public TouchLinearLayout(Context context) {
        super(context);
        init();
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN routes the whole gesture to this layout's own onTouchEvent
        // and touch listener. Children only see ACTION_CANCEL, if anything.
        return true;
    }
}
