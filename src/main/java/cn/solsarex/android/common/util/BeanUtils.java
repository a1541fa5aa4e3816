/*
 * Copies an object by writing it to JSON with one shared Gson and reading that JSON back as the
 * requested class.
 */
package cn.solsarex.android.common.util;

import com.google.gson.Gson;

/**
 * Deep copies of plain data objects.
 */
public class BeanUtils {

    private static final Gson GSON = new Gson();

    /**
     * A new object of the class with source's fields, copied through JSON, so nested objects and
     * lists are copies too and editing the copy leaves source unchanged.
     */
    public static <T> T copy(Object source, Class<T> cls) {
        if (source == null) {
            return null;
        }
        // Fields that Gson leaves out of the JSON come back in the copy at their default values.
        return GSON.fromJson(GSON.toJson(source), cls);
    }
}
