package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's ESC font choice; FONT_B is ESC M 1. */
public enum ESCFontTypeEnum {
    FONT_B_9x24(1);

    private final int escValue;

    ESCFontTypeEnum(int escValue) {
        this.escValue = escValue;
    }

    public int getEscValue() {
        return escValue;
    }
}
