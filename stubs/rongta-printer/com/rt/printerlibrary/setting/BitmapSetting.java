package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.enumerate.BmpPrintMode;

/** Stand-in for the Rongta printer SDK's bitmap setting: mode and widest width in dots (name as callers spell it). */
public class BitmapSetting {
    private BmpPrintMode bmpPrintMode = BmpPrintMode.MODE_SINGLE_COLOR;
    private int bimtapLimitWidth = 576;

    public BmpPrintMode getBmpPrintMode() {
        return bmpPrintMode;
    }

    public void setBmpPrintMode(BmpPrintMode bmpPrintMode) {
        this.bmpPrintMode = bmpPrintMode;
    }

    public int getBimtapLimitWidth() {
        return bimtapLimitWidth;
    }

    public void setBimtapLimitWidth(int bimtapLimitWidth) {
        this.bimtapLimitWidth = bimtapLimitWidth;
    }
}
