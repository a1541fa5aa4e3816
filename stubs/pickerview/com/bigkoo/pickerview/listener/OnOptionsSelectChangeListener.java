package com.bigkoo.pickerview.listener;

/** Stand-in for Android-PickerView's OnOptionsSelectChangeListener: the options as the wheels turn. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
