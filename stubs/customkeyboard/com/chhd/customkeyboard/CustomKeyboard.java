package com.chhd.customkeyboard;

import android.app.Activity;

import com.chhd.customkeyboard.builder.InsertBuilder;
import com.chhd.customkeyboard.builder.PopupBuilder;

/**
 * Stand-in for CustomKeyboard's entry point: popup() shows a number keyboard in a bottom dialog
 * under a given view, insert() puts one at the bottom of the screen for a set of EditTexts.
 */
public class CustomKeyboard {
    public static PopupBuilder popup() {
        return new PopupBuilder(null);
    }

    public static PopupBuilder popup(Activity activity) {
        return new PopupBuilder(activity);
    }

    public static InsertBuilder insert() {
        return new InsertBuilder();
    }
}
