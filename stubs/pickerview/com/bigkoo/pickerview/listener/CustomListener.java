package com.bigkoo.pickerview.listener;

import android.view.View;

/** Stand-in for Android-PickerView's CustomListener: gets the picker's custom layout to wire its views. */
public interface CustomListener {
    void customLayout(View v);
}
