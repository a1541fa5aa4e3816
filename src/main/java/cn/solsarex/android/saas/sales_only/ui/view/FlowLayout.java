/*
 * onMeasure and onLayout walk the visible children in the same order with the same wrap rule. A
 * child starts a new line when it would pass the content width, unless it is the first child on
 * its line. onMeasure sums the line heights and finds the widest line; onLayout places each child
 * at a running x and y. Gone children take no space and add no margin.
 */
package cn.solsarex.android.saas.sales_only.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits, e.g.
 * for tags. SetMarginHorizontal / SetMarginVertical set the gaps (pixels) between children and
 * between lines.
 */
public class FlowLayout extends ViewGroup {

    private int marginHorizontal;
    private int marginVertical;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both setters lay the view out again at once; the gaps start at 0.
     */
    public void SetMarginHorizontal(int margin) {
        marginHorizontal = margin;
        requestLayout();
    }

    public void SetMarginVertical(int margin) {
        marginVertical = margin;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every child stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example with maxWidth 100 and marginHorizontal 10: children of 40, 40 and 30 give
            // line widths 40, then 90, and 90 + 10 + 30 = 130 > 100 puts the third child on a new
            // line; a first child wider than maxWidth is never wrapped.
            if (!first && lineWidth + marginHorizontal + w > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                // Lines are separated by marginVertical; none is added after the last line.
                height += lineHeight + marginVertical;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += first ? w : marginHorizontal + w;
                lineHeight = Math.max(lineHeight, h);
            }
            first = false;
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        // EXACTLY keeps the parent's size; otherwise the widest line plus padding is used, capped
        // by resolveSize.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge of the content area in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the trailing margin of the previous child, so this test matches
            // lineWidth + marginHorizontal + w in onMeasure; x > paddingLeft means the child is
            // not first on its line.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + marginVertical;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + marginHorizontal;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
