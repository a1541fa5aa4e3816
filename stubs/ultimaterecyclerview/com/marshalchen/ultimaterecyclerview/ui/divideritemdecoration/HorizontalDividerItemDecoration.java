/*
 * Lines span only each child's width here; the library's span the parent inside its padding, less
 * margins.
 */
package com.marshalchen.ultimaterecyclerview.ui.divideritemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for UltimateRecyclerView's HorizontalDividerItemDecoration: a horizontal line of the
 * set height under each item.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {
    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected Rect dividerBounds(View child) {
        int top = child.getBottom() + (int) child.getTranslationY();
        return new Rect(child.getLeft(), top, child.getRight(), top + size);
    }

    @Override
    protected void setOffsets(Rect outRect) {
        outRect.set(0, 0, 0, size);
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
