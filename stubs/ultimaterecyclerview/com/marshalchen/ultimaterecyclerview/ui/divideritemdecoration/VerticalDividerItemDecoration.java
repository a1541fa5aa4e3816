/*
 * Lines span only each child's height here; the library's span the parent inside its padding, less
 * margins.
 */
package com.marshalchen.ultimaterecyclerview.ui.divideritemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for UltimateRecyclerView's VerticalDividerItemDecoration: a vertical line of the set
 * width to the right of each item.
 */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {
    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected Rect dividerBounds(View child) {
        int left = child.getRight() + (int) child.getTranslationX();
        return new Rect(left, child.getTop(), left + size, child.getBottom());
    }

    @Override
    protected void setOffsets(Rect outRect) {
        outRect.set(0, 0, size, 0);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
