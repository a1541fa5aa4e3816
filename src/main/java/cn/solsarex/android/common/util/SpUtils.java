/*
 * Every call opens the sp_common preferences file through UiUtils.getContext, so CommonUtils.init
 * must come first. put writes with apply, so later reads see the change at once while the disk
 * write finishes in the background. The getters read the whole map with getAll and convert
 * whatever type they find there.
 */
package cn.solsarex.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key-value store. Strings, booleans and whole numbers are kept as they are; any other
 * object is kept as its JSON and read back with get(key, Class) or getList(key, Class).
 */
public class SpUtils {

    private static final String FILE_NAME = "sp_common";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs() {
        return UiUtils.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof CharSequence || value instanceof Number) {
            editor.putString(key, value.toString());
        } else {
            // Anything else becomes JSON; read it back with get or getList, because getString
            // returns the raw JSON text.
            editor.putString(key, GSON.toJson(value));
        }
        editor.apply();
    }

    /**
     * "" when the key is not set.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        // getAll avoids the ClassCastException that SharedPreferences.getString throws for a
        // non-string. Here a stored int 5 reads as "5" and a boolean as "true".
        Object value = prefs().getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Any other string, such as "yes" or "0", gives false, not defValue.
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return defValue;
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        Object value = prefs().getAll().get(key);
        if (value instanceof Number) {
            // Longs and floats are cut down by intValue, so a stored 2.7f gives 2.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text such as " 42 " is trimmed and parsed; "4.2" or "abc" give defValue.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /**
     * The object stored under key, read back from its JSON; null when the key is not set or the
     * stored value does not fit the class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Class<T> cls) {
        Object value = prefs().getAll().get(key);
        if (value == null) {
            return null;
        }
        // A natively stored string, boolean or number that already has the wanted class comes back
        // without JSON parsing.
        if (cls.isInstance(value)) {
            return (T) value;
        }
        try {
            // Otherwise the stored value's text is parsed as JSON: an int 5 asked for as Long
            // gives 5L.
            return GSON.fromJson(String.valueOf(value), cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The list stored under key (as a JSON array); an empty list when the key is not set.
     */
    public static <T> List<T> getList(String key, Class<T> cls) {
        List<T> list = new ArrayList<>();
        Object value = prefs().getAll().get(key);
        if (value == null) {
            return list;
        }
        try {
            JsonElement element = JsonParser.parseString(String.valueOf(value));
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    list.add(GSON.fromJson(item, cls));
                }
            }
        } catch (RuntimeException e) {
            // not a list: nothing stored under this key fits
        }
        // A stored value that is not a JSON array gives an empty list. If an element fails to map,
        // the elements read before it stay in the list.
        return list;
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Removes every key (logout).
     */
    public static void clear() {
        // Only sp_common is cleared; the device id in AppUtils's own file survives.
        prefs().edit().clear().apply();
    }
}
