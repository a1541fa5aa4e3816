package com.rt.printerlibrary.enumerate;

/** Stand-in for the Rongta printer SDK's bitmap mode (black and white raster). */
public enum BmpPrintMode {
    MODE_SINGLE_COLOR
}
