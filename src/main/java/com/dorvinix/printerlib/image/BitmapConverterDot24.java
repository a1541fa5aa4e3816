/*
 * Turns a bitmap, or an image file read from a path, into printer bytes through
 * PrinterState.writeTo. The last result is kept in dataCache from the parent class. Both methods
 * return the array they store, or null after recording an error code through TErrCode, which a
 * caller reads after a null return.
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
 * Same conversion as BitmapConverter, but the result is stored in the inherited dataCache field
 * instead of its own field.
 */
public class BitmapConverterDot24 extends PrintCommand {
	public BitmapConverterDot24(VAR.TransType type, String address) {
		super(type, address);
	}

    @Override
    public byte[] bitmapToBytes(Bitmap img){
        // Reset before converting so failure returns null rather than the bytes of an earlier
        // call.
        dataCache = null;
        PrinterState ps = new PrinterState(img);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Starts at 0, which is not the success value, so only a writeTo that returns 1 marks
        // success.
        int ret = 0;
        try {
            ret = ps.writeTo(out);
        } catch (Exception e) {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
            return null;
        }
        // Only a return of 1 from writeTo counts as success; other values record ER_PIC_MAKE_FAIL and return
        // null.
        if(ret == 1) {
            dataCache = out.toByteArray();
        } else {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
        }

        return dataCache;
    }

    @Override
    public byte[] stringToBytes(String path){
        dataCache = null;

        // An invalid path records ER_PIC_NOT_EXISTS; ER_PIC_FORMAT covers a decode that throws, ER_PIC_MAKE_FAIL a failed
        // conversion.
        if(FileUtil.isValidPath(path)) {
            Bitmap img = null;
            try {
                img = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                TErrCode.setLastErrorCode(TErrCode.ER_PIC_FORMAT);
                return null;
            }
            // From here the steps match bitmapToBytes: one writeTo into a fresh stream, with
            // success only when it returns 1.
            PrinterState ps = new PrinterState(img);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ret = 0;
            try {
                ret = ps.writeTo(out);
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
		// Only calls the parent's finalize and adds no cleanup of its own.
		super.finalize();
	}
}
