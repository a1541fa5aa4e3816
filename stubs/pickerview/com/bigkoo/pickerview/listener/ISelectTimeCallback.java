package com.bigkoo.pickerview.listener;

/** Stand-in for Android-PickerView's ISelectTimeCallback: WheelTime's wheels have turned. */
public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
