/*
 * Stateless helpers for printer byte data: concatenation, text encoding, range copies and
 * splitting a payload into chunks. Each returns a new array or list, except arraycopy, which
 * writes into dest and returns it when dest is long enough.
 */
package com.dorvinix.printerlib.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Byte array helpers for building and parsing printer data; printer text is GBK. */
public class ByteArrayUtils {
    /**
     * Looked up once when the class loads, so every call shares the same Charset.
     */
    private static final Charset PRINTER_CHARSET = Charset.forName("GBK");

    /** first followed by second; a null part counts as empty. */
    public static byte[] twoToOne(byte[] first, byte[] second) {
        if (first == null) first = new byte[0];
        if (second == null) second = new byte[0];
        // copyOf pads with zeros up to the combined length, then second fills that tail; e.g.
        // {1,2} and {3} give {1,2,3}.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] twoToOne(byte[] first, byte b) {
        return twoToOne(first, new byte[]{b});
    }

    public static byte[] stringToByte(String text) {
        // getBytes(Charset) never throws; characters GBK cannot encode come out as the charset's
        // replacement byte.
        return text == null ? new byte[0] : text.getBytes(PRINTER_CHARSET);
    }

    /** Copy of src[start..end], both ends included; null when the range is empty or outside src. */
    public static byte[] getByteArray(byte[] src, int start, int end) {
        // e.g. a 5-byte src with start 1 and end 3 gives 3 bytes; end 5 gives null, and start
        // equal to end gives one byte.
        if (src == null || start < 0 || start > end || end >= src.length) {
            return null;
        }
        return Arrays.copyOfRange(src, start, end + 1);
    }

    /**
     * Copies length bytes of src from srcPos into dest at destPos and returns dest, or a longer
     * copy of dest when it is too short; src and dest may be the same array.
     */
    public static byte[] arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        if (dest.length < destPos + length) {
            // When dest is grown, the longer copy is returned and the caller's array is left
            // unchanged, so the return value must be used.
            dest = Arrays.copyOf(dest, destPos + length);
        }
        System.arraycopy(src, srcPos, dest, destPos, length);
        return dest;
    }

    /** Splits data into pieces of at most size bytes, in order. */
    public static List<byte[]> fen(byte[] data, int size) {
        List<byte[]> pieces = new ArrayList<>();
        // size must be positive; e.g. 10 bytes with size 4 give pieces of 4, 4 and 2, and empty
        // data gives an empty list.
        for (int start = 0; start < data.length; start += size) {
            pieces.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + size)));
        }
        return pieces;
    }
}
