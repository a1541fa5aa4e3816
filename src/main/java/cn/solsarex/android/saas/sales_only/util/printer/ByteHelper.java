/*
 * Collects one print job in an in-memory buffer: the append overloads write command bytes and
 * encoded text in call order. byte_output copies what has been written so far without clearing it,
 * so a later call returns the same bytes plus anything appended since. The static helpers stamp
 * the time and wrap a finished job for the cloud service.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collects a print job: command bytes and text (GBK for the receipt printers, UTF-8 for the cloud
 * printer) in the order appended; byte_output returns the job.
 */
public class ByteHelper {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public void append(byte[]... commands) {
        for (byte[] command : commands) {
            // Null arrays are skipped, so an optional command can be passed directly.
            if (command != null) {
                buffer.write(command, 0, command.length);
            }
        }
    }

    public void append(String text) throws UnsupportedEncodingException {
        if (text != null) {
            // Characters that GBK cannot encode are replaced by the charset's replacement byte, as
            // String.getBytes does.
            append(text.getBytes("GBK"));
        }
    }

    public void appendCloud(String text) throws UnsupportedEncodingException {
        if (text != null) {
            append(text.getBytes("UTF-8"));
        }
    }

    public byte[] byte_output() {
        return buffer.toByteArray();
    }

    /**
     * Works only on the given list and never touches the buffer; a null element fails when it is
     * unboxed.
     */
    public byte[] byte_output(List<Byte> bytes) {
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }

    /** Local time as yyyyMMddHHmmss. */
    public static String GetTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Wraps a print job for the cloud printer service: a flags byte (bit 0 option1, bit 1 option2),
     * then header, device address and content, each after its length as a little-endian int.
     */
    public static byte[] WrapEPrintContent(byte[] header, byte[] deviceAddress, boolean option1, boolean option2, byte[] content) {
        // The 12 bytes are the three int length prefixes. For example, a 2-byte header, a 6-byte
        // address and 10 bytes of content give 1 + 12 + 18 = 31 bytes.
        ByteBuffer out = ByteBuffer.allocate(1 + 12 + header.length + deviceAddress.length + content.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) ((option1 ? 1 : 0) | (option2 ? 2 : 0)));
        for (byte[] part : new byte[][]{header, deviceAddress, content}) {
            out.putInt(part.length);
            out.put(part);
        }
        return out.array();
    }
}
