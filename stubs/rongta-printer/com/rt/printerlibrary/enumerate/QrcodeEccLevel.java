package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's QR error correction level (the GS ( k function 169 value). */
public enum QrcodeEccLevel {
    L(48);

    private final int escValue;

    QrcodeEccLevel(int escValue) {
        this.escValue = escValue;
    }

    public int getEscValue() {
        return escValue;
    }
}
