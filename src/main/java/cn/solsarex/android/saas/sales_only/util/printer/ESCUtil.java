/*
 * Builds ESC/POS command arrays for receipt builders to append in order; each call returns a fresh
 * array. Alignment, bold and size stay in effect on the printer until a later command changes
 * them, so builders send the opposite command when a section ends.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

/** ESC/POS command bytes used by the receipt builders. */
public class ESCUtil {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    /**
     * GS ! character size: size 1 is normal, 2 to 8 enlarge width and height that many times
     * (2 gives 0x11 = 17, 3 gives 0x22 = 34); any other size is double height at normal width.
     */
    public static byte[] fontSizeSetBig(int size) {
        // Size 8 gives 7 × 0x11 = 0x77; sizes 0 and 9 both fall back to 0x01.
        int value = size >= 1 && size <= 8 ? (size - 1) * 0x11 : 0x01;
        return new byte[]{GS, '!', (byte) value};
    }

    public static byte[] nextLine(int lines) {
        // Zero lines gives an empty array; a negative count throws NegativeArraySizeException.
        byte[] result = new byte[lines];
        java.util.Arrays.fill(result, LF);
        return result;
    }

    public static byte[] alignLeft() {
        return new byte[]{ESC, 'a', 0};
    }

    public static byte[] alignCenter() {
        return new byte[]{ESC, 'a', 1};
    }

    public static byte[] alignRight() {
        return new byte[]{ESC, 'a', 2};
    }

    public static byte[] boldOn() {
        return new byte[]{ESC, 'E', 1};
    }

    public static byte[] boldOff() {
        return new byte[]{ESC, 'E', 0};
    }

    /** GS V 66 0: feed to the cutter and cut. */
    public static byte[] getCutPaperData() {
        return new byte[]{GS, 'V', 66, 0};
    }

    /** GS w n: barcode module width in dots. */
    public static byte[] barcodeUnitWidth(int width) {
        // The cast keeps only the low eight bits, here and in the two methods below, so 300 is
        // sent as 44.
        return new byte[]{GS, 'w', (byte) width};
    }

    /** GS h n: barcode height in dots. */
    public static byte[] barcodeHeight(int height) {
        return new byte[]{GS, 'h', (byte) height};
    }

    /** GS H n: readable text 0 none, 1 above, 2 below, 3 both. */
    public static byte[] barcodeReadableTextPosition(int position) {
        return new byte[]{GS, 'H', (byte) position};
    }
}
