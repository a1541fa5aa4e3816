/*
 * Keeps its own list of watchers alongside TextView's, filled and emptied by the overridden add
 * and remove methods. clearTextChangedListeners walks that list to detach every tracked watcher.
 * setOnTextChangedListener builds on it to leave the given watcher as the only tracked one.
 */
package cn.solsarex.android.saas.sales_only.ui.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

/**
 * An EditText that remembers the text watchers added to it, so a recycled list row can drop the
 * watchers of the item it showed before (clearTextChangedListeners) before binding the next one.
 */
public class ExtendedEditText extends AppCompatEditText {

    /** Watchers added after construction; null while the superclass constructor runs. */
    private ArrayList<TextWatcher> mListeners;

    public ExtendedEditText(Context context) {
        super(context);
        mListeners = new ArrayList<>();
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListeners = new ArrayList<>();
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mListeners = new ArrayList<>();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // A watcher added while the superclass constructor runs is attached but never tracked, so
        // clearTextChangedListeners leaves it in place.
        if (mListeners != null) mListeners.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (mListeners != null) mListeners.remove(watcher);
        super.removeTextChangedListener(watcher);
    }

    /** Removes every watcher added through addTextChangedListener or setOnTextChangedListener. */
    public void clearTextChangedListeners() {
        if (mListeners == null) return;
        for (TextWatcher watcher : mListeners) {
            // Calls the superclass directly, because this class's removeTextChangedListener would
            // also remove from mListeners while the loop iterates it, which ArrayList rejects with
            // ConcurrentModificationException.
            super.removeTextChangedListener(watcher);
        }
        mListeners.clear();
    }

    /** Replaces the watchers with this one. */
    public void setOnTextChangedListener(TextWatcher watcher) {
        clearTextChangedListeners();
        // Goes through the override, so the new watcher is tracked and a later call can remove it.
        addTextChangedListener(watcher);
    }
}
