package cn.qqtheme.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for AndroidPicker's ConvertUtils: toString(InputStream) reads a stream as UTF-8 text. */
public class ConvertUtils {
    public static String toString(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
            is.close();
        } catch (IOException e) {
            LogUtils.error(e);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
