/*
 * Converts between objects and JSON text with one shared Gson. Blank input and any parse or
 * mapping error become null instead of an exception.
 */
package cn.solsarex.android.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson, for the screens that keep objects as text (drafts, parked orders, history).
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * null when json is blank or does not describe an object of the class.
     */
    public static <T> T parse(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The objects of a JSON array; null when json is blank or not an array of them.
     */
    public static <T> List<T> parseList(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Each element is mapped on its own because a Class<T> cannot describe List<T>; given
            // List.class, Gson would yield maps instead of T.
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonArray()) {
                return null;
            }
            List<T> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(GSON.fromJson(item, cls));
            }
            return list;
        } catch (RuntimeException e) {
            // A single element that fails to map makes the whole result null, not a shorter list.
            return null;
        }
    }
}
