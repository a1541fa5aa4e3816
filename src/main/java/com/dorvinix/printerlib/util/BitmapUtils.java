/*
 * Builds QR code bitmaps with the ZXing encoder: the content is encoded into a BitMatrix, each
 * cell becomes a black or white pixel, and the pixel array is turned into an ARGB_8888 Bitmap.
 * createQrCode only forwards to createQrCodeBitmap.
 */
package com.dorvinix.printerlib.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
    /** Black-on-white QR code of content, width x height pixels; null when content is empty or cannot be encoded. */
    public static Bitmap createQrCodeBitmap(String content, int width, int height) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded; MARGIN 1 keeps a one-module quiet zone around the
        // code instead of the encoder's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row: cell (x, y) lands at y * width + x, e.g. x 3, y 2 in a
            // 100-wide image at index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        return createQrCodeBitmap(content, width, height);
    }
}
