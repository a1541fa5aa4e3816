/*
 * Puts a dp gap between consecutive items of a vertical list by padding the top of each item after
 * the first.
 */
package cn.solsarex.android.common.ui.view.decoration.dp;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap (in dp) above each row of a list but the first.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final float spaceDp;

    public SpaceItemDecoration(float spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 and NO_POSITION, which is negative, both get no offset.
        if (position > 0) {
            outRect.top = Math.round(spaceDp * view.getResources().getDisplayMetrics().density);
        }
    }
}
