/*
 * Draws only the three texts, as plain TextViews in a FrameLayout, and ignores every other
 * SuperTextView attribute, such as icons and divider lines. Text attributes are matched by name in
 * any namespace, and a string resource reference is resolved through the context.
 */
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for SuperTextView (com.allen.library): a row with a left, a centre and a right text.
 * The texts come from the layout attributes sLeftTextString, sCenterTextString and
 * sRightTextString (any namespace; the app declares them as attrs) or from the setters.
 */
public class SuperTextView extends FrameLayout {
    private final TextView left;
    private final TextView center;
    private final TextView right;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = add(Gravity.START | Gravity.CENTER_VERTICAL);
        center = add(Gravity.CENTER);
        right = add(Gravity.END | Gravity.CENTER_VERTICAL);
        if (attrs != null) {
            left.setText(attr(context, attrs, "sLeftTextString"));
            center.setText(attr(context, attrs, "sCenterTextString"));
            right.setText(attr(context, attrs, "sRightTextString"));
        }
    }

    private TextView add(int gravity) {
        TextView tv = new TextView(getContext());
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    private static CharSequence attr(Context context, AttributeSet attrs, String name) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!name.equals(attrs.getAttributeName(i))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            return res != 0 ? context.getText(res) : attrs.getAttributeValue(i);
        }
        return null;
    }

    public SuperTextView setRightString(CharSequence s) {
        right.setText(s);
        return this;
    }

    public String getCenterString() {
        return center.getText().toString();
    }
}
