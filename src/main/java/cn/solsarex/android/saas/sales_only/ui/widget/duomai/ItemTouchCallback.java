/*
 * Lets rows of a RecyclerView be dragged up and down, keeping a shared data list in step with the
 * adapter. Swiping is turned off, and long-press dragging is disabled. A drag has to be started
 * from code through the ItemTouchHelper this callback is attached to. Each move notifies the
 * adapter and swaps the same two entries in the list.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class ItemTouchCallback<T> extends ItemTouchHelper.Callback {

    /**
     * Must be the same list the adapter renders, or the shown rows and the data drift apart.
     */
    private List<T> list;
    private RecyclerView.Adapter adapter;

    public ItemTouchCallback(List<T> list, RecyclerView.Adapter adapter) {
        this.list = list;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drag; the swipe flags are 0, so onSwiped is never triggered by a gesture.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Swapping the two positions mirrors the move in the data. Returning true accepts the
        // move.
        Collections.swap(list, source.getAdapterPosition(), target.getAdapterPosition());//交换数据
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False means dragging starts only when startDrag is called on the attached
        // ItemTouchHelper, for example from a handle view.
        return false;
    }

    // 拖动期间目标是否可以变为拖动持有者的目标
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return true;
    }
}
