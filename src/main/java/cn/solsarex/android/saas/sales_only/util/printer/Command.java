package cn.solsarex.android.saas.sales_only.util.printer;

/** Printer commands that wrap a print job: a17 resets the printer (ESC @), a12 feeds one line (LF). */
public class Command {
    public static final byte[] a12 = {0x0A};
    public static final byte[] a17 = {0x1B, 0x40};
}
