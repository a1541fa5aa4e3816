package com.dorvinix.printerlib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.FileUtil;
import com.dorvinix.printerlib.util.PrinterState;

import java.io.ByteArrayOutputStream;

/**
 * Converts an image to printer bytes through PrinterState and keeps the last result in the public
 * data field.
 */
public class BitmapConverter extends PrintCommand {
    public byte[] data = null;
	public BitmapConverter(VAR.TransType type, String address) {
		super(type, address);
	}

    @Override
    public byte[] bitmapToBytes(Bitmap img){
        // Cleared first so a failed call never returns or leaves the bytes of an earlier call.
        data = null;

        PrinterState ps = new PrinterState(img);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ret = 0;
        try {
            ret = ps.writeTo(out);
        } catch (Exception e) {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
            return null;
        }

        // writeTo must return exactly 1 for the stream to be kept; any other value leaves data
        // null and records ER_PIC_MAKE_FAIL.
        if(ret == 1) {
            data = out.toByteArray();
        } else {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
        }

        return data;
    }

    @Override
    public byte[] stringToBytes(String path){
        data = null;

        // An invalid path records ER_PIC_NOT_EXISTS and returns null without decoding anything.
        if(FileUtil.isValidPath(path)) {
            Bitmap img = null;
            try {
                img = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                // A decode that throws records ER_PIC_FORMAT; a decode that returns null is passed on to
                // PrinterState unchecked.
                TErrCode.setLastErrorCode(TErrCode.ER_PIC_FORMAT);
                return null;
            }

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
                data = out.toByteArray();
            } else {
                TErrCode.setLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
            }
        } else {
            TErrCode.setLastErrorCode(TErrCode.ER_PIC_NOT_EXISTS);
        }
        return data;
    }

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
