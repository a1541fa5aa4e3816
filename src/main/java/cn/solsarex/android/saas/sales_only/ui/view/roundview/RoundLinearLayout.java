/*
 * Extends LinearLayout only to own a RoundViewDelegate, built in the two-argument constructor from
 * the XML attributes; the one-argument constructor passes null attributes. The setters forward
 * colours to the delegate, and the two-colour overload sets the fill first and then the stroke.
 */
package cn.solsarex.android.saas.sales_only.ui.view.roundview;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

/**
 * A LinearLayout with the rounded solid/stroke background of {@link RoundViewDelegate}.
 */
public class RoundLinearLayout extends LinearLayout {

    private final RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    public void setRvBackgroundColor(int color) {
        delegate.setBackgroundColor(color);
    }

    /** Fill and stroke together. */
    public void setRvBackgroundColor(int color, int strokeColor) {
        delegate.setBackgroundColor(color);
        delegate.setStrokeColor(strokeColor);
    }

    public void setRvStrokeColor(int color) {
        delegate.setStrokeColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after the children are laid out, so the delegate runs once this layout has its
        // new bounds, on every layout pass.
        delegate.onLayout();
    }
}
