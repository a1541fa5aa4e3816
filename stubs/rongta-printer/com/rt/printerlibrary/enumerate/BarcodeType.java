package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's barcode kinds. */
public enum BarcodeType {
    CODE128, QR_CODE
}
