/*
 * Gives each grid cell left, right, top and bottom offsets so that every gap between cells, and
 * with includeEdge every outer edge, comes out as space pixels; the column count is read from the
 * layout manager on every call.
 */
package cn.solsarex.android.saas.sales_only.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of [space] pixels between grid cells, taking the column count from the RecyclerView's
 * GridLayoutManager (one column for any other layout manager). [includeEdge] also spaces the outer
 * edges.
 */
class SpaceGridItemDecoration(private val space: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        // The column is position % spanCount, which holds while every item takes exactly one span.
        val column = position % spanCount
        if (includeEdge) {
            // For space 12 and 3 columns the left/right pairs are 12/4, 8/8 and 4/12, so each
            // inner gap is 4+8=12 and both outer edges are 12.
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
            if (position < spanCount) outRect.top = space
            outRect.bottom = space
        } else {
            outRect.left = column * space / spanCount
            outRect.right = space - (column + 1) * space / spanCount
            if (position >= spanCount) outRect.top = space
        }
    }
}
