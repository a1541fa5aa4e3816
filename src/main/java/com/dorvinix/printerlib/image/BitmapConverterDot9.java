/*
 * Turns a Bitmap, or an image file named by a path, into printer bytes by having a PrinterState
 * write the image into an in-memory stream through writeToAlt. Both entry points clear dataCache
 * first and fill it only when writeToAlt returns 1, so the returned array and dataCache agree on
 * every path. Failures do not throw: each one records an error code through TErrCode and returns
 * null, so a caller checks for null and then reads the last error code.
 */
package com.dorvinix.printerlib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.FileUtil;
import com.dorvinix.printerlib.util.PrinterState;

import java.io.ByteArrayOutputStream;

/**
 * Differs from BitmapConverterDot24 only in calling writeToAlt instead of writeTo; results go to the
 * inherited dataCache.
 */
public class BitmapConverterDot9 extends PrintCommand {
    public BitmapConverterDot9(VAR.TransType type, String address) {
        super(type, address);
    }

    @Override
    public byte[] bitmapToBytes(Bitmap img){
        // Cleared up front so every failure path returns null, never the bytes of a previous
        // image.
        dataCache = null;

        PrinterState ps = new PrinterState(img);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ret = 0;
        try {
            // Any exception from writeToAlt, checked or not, ends in ER_PIC_MAKE_FAIL and a null
            // result, and whatever was already written to out is dropped.
            ret = ps.writeToAlt(out);
        } catch (Exception e) {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
            return null;
        }

        // Success is a return of exactly 1 from writeToAlt; anything else leaves dataCache null
        // and records ER_PIC_MAKE_FAIL.
        if(ret == 1) {
            dataCache = out.toByteArray();
        } else {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
        }

        return dataCache;
    }

    @Override
    public byte[] stringToBytes(String path){
        // Cleared first, as in bitmapToBytes, so a failing path never hands back the bytes of an
        // earlier image.
        dataCache = null;
        // An invalid path records ER_PIC_NOT_EXISTS; a decode that throws records ER_PIC_FORMAT and returns at once.
        if(FileUtil.isValidPath(path)) {

            Bitmap img = null;
            try {
                // Only an exception thrown by decodeFile counts as a format error here; the
                // decoded Bitmap goes on to PrinterState as returned.
                img = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                TErrCode.setLastErrorCode(TErrCode.ER_PIC_FORMAT);
                return null;
            }

            // From here the steps match bitmapToBytes: write through writeToAlt, then keep the
            // bytes only when it returns 1.
            PrinterState ps = new PrinterState(img);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int ret = 0;
            try {
                ret = ps.writeToAlt(out);
            } catch (Exception e) {
                TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
                return null;
            }

            if(ret == 1) {
                dataCache = out.toByteArray();
            } else {
                TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
            }

        } else {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_NOT_EXISTS);
        }

        return dataCache;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
