package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's place of a barcode's readable text (the GS H value). */
public enum BarcodeStringPosition {
    NONE(0);

    private final int escValue;

    BarcodeStringPosition(int escValue) {
        this.escValue = escValue;
    }

    public int getEscValue() {
        return escValue;
    }
}
