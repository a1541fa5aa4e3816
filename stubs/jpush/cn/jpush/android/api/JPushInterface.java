package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JPush's JPushInterface: no push service runs here, so alias calls are recorded
 * (calls()) and the alias last set is kept (getAlias()).
 */
public class JPushInterface {
    private static final List<String> calls = new ArrayList<>();
    private static String alias;

    /**
     * Only records the alias; no onAliasOperatorResult callback follows, unlike the JPush SDK,
     * which reports each alias operation there.
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        calls.add("setAlias:" + sequence + ":" + alias);
        JPushInterface.alias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        calls.add("deleteAlias:" + sequence);
        alias = null;
    }

    /** The alias calls so far, as "setAlias:sequence:alias" and "deleteAlias:sequence". */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The alias currently set, or null. */
    public static synchronized String getAlias() {
        return alias;
    }
}
