package cn.solsarex.android.saas.sales_only.ui.widget.duomai;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Horizontal drag-to-reorder callback for a RecyclerView that mirrors each move into a shared list
 * and then tells an optional listener. Long-pressing a row starts the drag and swiping is
 * disabled. Each accepted move first notifies the adapter, then swaps the list entries, then calls
 * onSwitch, so the listener sees the list already reordered.
 */
public class ItemTouchCallback2<T> extends ItemTouchHelper.Callback {

    private List<T> list;
    private RecyclerView.Adapter adapter;
    /**
     * Optional; it stays null until setListener is called, and moves still work without it.
     */
    private onSwitchListener mListener;

    public ItemTouchCallback2(List<T> list, RecyclerView.Adapter adapter) {
        this.list = list;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Left and right drag only, suited to a horizontal list; swipe flags are 0.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Must act on the adapter's own list so that bound rows match the data.
        Collections.swap(list, source.getAdapterPosition(), target.getAdapterPosition());
        if (null != mListener) {
            // Fires once per step of a drag, so one long drag across several rows calls it several
            // times.
            mListener.onSwitch();
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any row starts a drag with no extra wiring.
        return true;
    }

    // 拖动期间目标是否可以变为拖动持有者的目标
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return true;
    }

    public void setListener(onSwitchListener mListener) {
        this.mListener = mListener;
    }

    public interface onSwitchListener {
        void onSwitch();
    }
}
