/*
 * Two fixed command arrays, appended unchanged around a print job.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

/** Printer commands that wrap a print job: ESC_INIT resets the printer (ESC @), LF feeds one line. */
public class Command {
    public static final byte[] LF = {0x0A};
    public static final byte[] ESC_INIT = {0x1B, 0x40};
}
