/*
 * Checks a path before a file is read from it; null and empty text fail before the file system is
 * queried, and a directory fails isFile.
 */
package com.dorvinix.printerlib.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    /** True for a non-empty path naming an existing, readable file. */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
