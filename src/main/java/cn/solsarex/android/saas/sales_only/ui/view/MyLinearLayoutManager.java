/*
 * Overrides two LinearLayoutManager hooks: onLayoutChildren catches and logs the
 * IndexOutOfBoundsException of a failed pass, and predictive item animations are turned off.
 */
package cn.solsarex.android.saas.sales_only.ui.view;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager for lists whose data is changed in place: a layout pass that
 * finds the adapter out of step with the list ("Inconsistency detected") is logged and skipped
 * instead of crashing; the next notify lays the rows out again.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        // LinearLayoutManager(Context) lays out vertically and not reversed.
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("MyLinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Predictive animations need an extra pre-layout pass; returning false skips it.
        return false;
    }
}
