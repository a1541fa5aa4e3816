/*
 * Builds raw printer byte streams from HTML or from base64-encoded images. HTML goes through
 * HtmlToEsc.htmlToEsc, and images go through Base64Transform and RemotePrinter.ConvertImage using
 * the type PrinterManager reports. Every method joins its pieces with ByteArrayUtils.twoToOne,
 * opens and closes the stream with Command.ESC_INIT, and puts a run of Command.LF plus three
 * copies of a three-byte printData sequence after each block. The assembly runs in a Callable on a
 * new Thread through a FutureTask, and the caller then blocks on get(), so each call still waits
 * for the whole result. Any exception is printed and the method returns null, which callers have
 * to handle.
 */
package cn.solsarex.android.saas.sales_only.util.printer;

import android.graphics.Bitmap;

import cn.solsarex.android.saas.sales_only.util.Base64Transform;

import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.ByteArrayUtils;
import com.yingmei.printsdk.html.HtmlToEsc;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Holds no state: the three builders are static, and each creates its own printData bytes per
 * call.
 */
public class PrintContent {

    /**
     * Appends the converted HTML once per copy, so copy of zero or less yields only the two
     * Command.ESC_INIT wrappers.
     */
    public static byte[] getHtmlPrintData(String html, int copy) {
        // An exception thrown inside call() reaches the catch wrapped by FutureTask.get() as
        // ExecutionException, and an interrupt while waiting arrives as InterruptedException; both
        // end in the null return.
        try {
            Callable<byte[]> callable = new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    // Conversion runs once, before the loop, so every copy reuses the same
                    // printContent array; the arguments 1 and "CLQ-200" are passed through
                    // unchanged.
                    byte[] printContent = HtmlToEsc.htmlToEsc(html, 1, "CLQ-200");
                    // Three-byte sequence appended three times after each copy; it is created anew
                    // on every call.
                    byte[] printData = new byte[]{0x1B, 0x6A, 0x78};
                    byte[] data = null;
                    // twoToOne is called with a null first argument here, so the stream starts
                    // from Command.ESC_INIT alone.
                    data = ByteArrayUtils.twoToOne(data, Command.ESC_INIT);
                    // Each copy is followed by seven Command.LF and three trailers, so copies are
                    // separated identically.
                    for (int i = 0; i < copy; i++) {
                        // Each step feeds the previous result back into twoToOne, so for copy = 2
                        // the order is ESC_INIT, content, 7 LF, 3 printData, content, 7 LF, 3
                        // printData, ESC_INIT.
                        data = ByteArrayUtils.twoToOne(data, printContent);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, printData);
                        data = ByteArrayUtils.twoToOne(data, printData);
                        data = ByteArrayUtils.twoToOne(data, printData);
                    }
                    // The stream is closed with the same Command.ESC_INIT it opened with.
                    data = ByteArrayUtils.twoToOne(data, Command.ESC_INIT);
                    return data;
                }
            };

            // A new thread is started per call and the caller blocks in get() with no timeout, so
            // calling this from the main thread still waits for the conversion to finish.
            FutureTask<byte[]> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            return futureTask.get();
        } catch (Exception e) {
            // The printed stack trace is the only record of the failure; the caller just receives
            // null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 单张图片
     */
    public static byte[] getPicByteData(PrinterManager manager, String base64) {
        try {
            // A null manager throws here and, like a null base64 on the next line, ends in the
            // null return.
            VAR.PrinterType printerType = manager.getPrinterType();
            // Drops everything up to the first comma found from index 1:
            // "data:image/png;base64,iVBO..." becomes "iVBO...". A string without a comma is kept
            // whole, because indexOf returns -1 and substring then starts at 0.
            base64 = base64.substring(base64.indexOf(",", 1) + 1);
            Bitmap bitmap = Base64Transform.INSTANCE.base64ToBitmap(1, base64);
            byte[] pic = null;
            // If decoding yields no bitmap or the manager reports no type, pic stays null and that
            // null is still handed to twoToOne inside the lambda.
            if (bitmap != null && printerType != null) {
                // Unlike the multi-image overload, decoding and conversion run on the calling
                // thread before the worker starts; the worker only concatenates.
                pic = RemotePrinter.ConvertImage(printerType, bitmap);
            }
            // Copied into an effectively final local because the lambda must capture one, and pic
            // is assigned more than once.
            byte[] finalPic = pic;
            Callable<byte[]> callable = () -> {
                byte[] printData = new byte[]{0x1B, 0x6A, 0x78};
                byte[] totalContent = null;

                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.ESC_INIT);
                totalContent = ByteArrayUtils.twoToOne(totalContent, finalPic);
                // A single image gets seventeen Command.LF after it, more than the HTML path's
                // seven.
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.LF);
                totalContent = ByteArrayUtils.twoToOne(totalContent, printData);
                totalContent = ByteArrayUtils.twoToOne(totalContent, printData);
                totalContent = ByteArrayUtils.twoToOne(totalContent, printData);
                totalContent = ByteArrayUtils.twoToOne(totalContent, Command.ESC_INIT);
                return totalContent;
            };
            // Same blocking pattern as getHtmlPrintData; the new thread only assembles bytes that
            // were already converted.
            FutureTask<byte[]> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 多张图片
     */
    public static byte[] getPicByteData(PrinterManager manager, String[] base64s) {
        try {
            // Read once on the calling thread and shared by every image the worker converts.
            VAR.PrinterType printerType = manager.getPrinterType();

            // Decoding and conversion of every image run inside call(), so one bad element, such
            // as a null string or a null array, throws, aborts the whole batch and makes the
            // method return null.
            Callable<byte[]> callable = new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    byte[] printData = new byte[]{0x1B, 0x6A, 0x78};
                    byte[] data = null;
                    data = ByteArrayUtils.twoToOne(data, Command.ESC_INIT);
                    // An empty array yields only the two Command.ESC_INIT wrappers.
                    for (int i = 0; i < base64s.length; i++) {
                        String base64 = base64s[i];
                        // Same prefix stripping as the single-image overload, applied to each
                        // element separately.
                        base64 = base64.substring(base64.indexOf(",", 1) + 1);
                        Bitmap bitmap = Base64Transform.INSTANCE.base64ToBitmap(1, base64);
                        byte[] pic = null;
                        if (bitmap != null && printerType != null) {
                            pic = RemotePrinter.ConvertImage(printerType, bitmap);
                        }

                        // pic is null for an image that fails to decode or when printerType is
                        // null, and it is appended as is.
                        data = ByteArrayUtils.twoToOne(data, pic);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        data = ByteArrayUtils.twoToOne(data, Command.LF);
                        // Only the last image gets four extra Command.LF, fifteen in total
                        // against eleven between images.
                        if (i == base64s.length - 1) {
                            data = ByteArrayUtils.twoToOne(data, Command.LF);
                            data = ByteArrayUtils.twoToOne(data, Command.LF);
                            data = ByteArrayUtils.twoToOne(data, Command.LF);
                            data = ByteArrayUtils.twoToOne(data, Command.LF);
                        }
                        // Three printData follow every image, the last one included.
                        data = ByteArrayUtils.twoToOne(data, printData);
                        data = ByteArrayUtils.twoToOne(data, printData);
                        data = ByteArrayUtils.twoToOne(data, printData);
                    }

                    data = ByteArrayUtils.twoToOne(data, Command.ESC_INIT);
                    return data;
                }
            };
            FutureTask<byte[]> futureTask = new FutureTask<>(callable);
            new Thread(futureTask).start();
            return futureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
