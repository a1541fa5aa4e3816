package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's barcode rotation (only the unrotated one is used). */
public enum EscBarcodePrintOritention {
    Rotate0
}
