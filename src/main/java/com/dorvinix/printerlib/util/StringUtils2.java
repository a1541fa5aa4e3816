/*
 * Splits text on a separator taken literally, so "." or "|" are not read as regex; String.split
 * drops trailing empty parts, e.g. "a:b:" by ":" gives {"a", "b"}.
 */
package com.dorvinix.printerlib.util;

import java.util.regex.Pattern;

public class StringUtils2 {
    /** Splits on the literal separator, e.g. "host:9100" by ":" gives {"host", "9100"}. */
    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator));
    }
}
