/*
 * An AppCompatEditText that does no touch handling of its own. The init method is empty.
 */
package cn.solsarex.android.saas.sales_only.ui.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class TouchEditTextView extends AppCompatEditText {

    public TouchEditTextView(Context context) {
        super(context);
        init();
    }

    public TouchEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base EditText touch handling, such as cursor placement, never runs. The event is
        // reported as unhandled, so dispatch hands it back to the parent.
        return false;
    }
}
