/*
 * Adapts TextWatcher so subclasses implement only onTextChange: the before and during callbacks do
 * nothing, and afterTextChanged passes the finished Editable straight through.
 */
package cn.solsarex.android.saas.sales_only.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged (Editable s) {
        onTextChange(s);
    }

    public abstract void onTextChange (CharSequence s);
}
