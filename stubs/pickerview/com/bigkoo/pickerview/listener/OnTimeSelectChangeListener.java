package com.bigkoo.pickerview.listener;

import java.util.Date;

/** Stand-in for Android-PickerView's OnTimeSelectChangeListener: the time as the wheels turn. */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
