/*
 * Holds the shared adapter base for list popups; a subclass supplies convert, and the base serves
 * counts, items and ids from a list it only reads.
 */
package cn.solsarex.android.common.ui.view.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Pieces of the app's list popups.
 */
public class Popup {

    /**
     * A list adapter over a fixed list: subclasses draw a row in convert; context is the list's
     * context, known from the first row drawn.
     */
    public abstract static class ListAdapter<T> extends BaseAdapter {

        protected Context context;
        protected final List<T> list;

        public ListAdapter(List<T> list) {
            // A null list becomes an empty one, so getCount and getItem need no null checks.
            this.list = list != null ? list : new ArrayList<T>();
        }

        public abstract View convert(int position, View convertView, ViewGroup parent);

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public T getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // context is set only here, so getColor works only once a row has been drawn, as from
            // inside convert.
            if (context == null) {
                context = parent.getContext();
            }
            return convert(position, convertView, parent);
        }

        protected int getColor(int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }
}
