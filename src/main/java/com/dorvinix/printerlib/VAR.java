/*
 * Groups two enums used by printer code: the kind of print head and the kind of link used to reach
 * the printer.
 */
package com.dorvinix.printerlib;

/**
 * Shared enums of the printer library. PrinterType is indexed by the device type code the printer
 * reports (0 24-pin, 1 9-pin, 2 thermal; codes 4 and 5 map to the fourth value).
 */
public class VAR {
    public enum PrinterType {
        PT_DOT24, PT_DOT9, PT_THERMAL, PT_OTHER
    }

    public enum TransType {
        TRANS_WIFI, TRANS_BT, TRANS_USB
    }
}
