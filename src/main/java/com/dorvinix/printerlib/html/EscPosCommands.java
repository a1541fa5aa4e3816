/*
 * Builds raw ESC/POS command byte sequences for print mode, character size, alignment, print-area
 * width, relative position and barcodes; each call returns its own array, and callers concatenate
 * them.
 */
package com.dorvinix.printerlib.html;

import com.dorvinix.printerlib.util.ByteArrayUtils;

public class EscPosCommands {
    // 设置打印模式
    public static byte[] setPrintMode(int mode) {
        return new byte[]{0x1B, 0x21, (byte) mode};
    }

    // 打印条形码
    public static byte[] printBarcode(int barcodeType, byte[] barcodeData) {
        byte[] command = new byte[]{0x1D, 0x6B, (byte) barcodeType};
        // Barcode data is followed by a single 0x00 byte, which ends the data in the
        // NUL-terminated GS k form.
        return ByteArrayUtils.twoToOne(ByteArrayUtils.twoToOne(command, barcodeData), (byte) 0x00);
    }

    // 设置字符大小
    public static byte[] setCharSize(int size) {
        return new byte[]{0x1D, 0x21, (byte) size};
    }

    // 设置对齐方式
    public static byte[] setAlignment(int align) {
        return new byte[]{0x1b, 0x61, (byte) align};
    }

    // 设置打印区域宽度
    public static byte[] setPrintWidth(int width) {
        // Width in dots is sent low byte first, then high byte; for example, 384 becomes 128, 1.
        return new byte[]{0x1d, 0x57, (byte) (width % 256), (byte) (width / 256)};
    }

    // 相对打印位置
    public static byte[] setRelativePosition(int positionDots) {
        // Masking with 0xFF keeps each byte in range; for example, 300 becomes 44, 1.
        return new byte[]{0x1b, 0x5c, (byte) (positionDots & 0xFF), (byte) ((positionDots >> 8) & 0xFF)};
    }
}
