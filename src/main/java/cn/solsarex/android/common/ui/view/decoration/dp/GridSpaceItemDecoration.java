/*
 * Splits each gap between neighbouring columns and adds a full gap above every row after the
 * first.
 */
package cn.solsarex.android.common.ui.view.decoration.dp;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps (in dp) between the cells of a grid, none on the outer edges.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final float spaceDp;

    public GridSpaceItemDecoration(float spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // dp to pixels: 8dp at density 2.75 gives round(22.0) = 22.
        int space = Math.round(spaceDp * view.getResources().getDisplayMetrics().density);
        int spanCount = 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        }
        // Columns come from position % spanCount, so every item is counted as one span; any other
        // layout manager counts as one column.
        int column = position % spanCount;
        // Each cell gives up the same width in total, so the columns stay equally wide.
        outRect.left = column * space / spanCount;
        // With 3 columns and a 30px gap, left and right are 0 and 20, 10 and 10, 20 and 0: 20px
        // per cell and 30px between any two.
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.top = position >= spanCount ? space : 0;
    }
}
