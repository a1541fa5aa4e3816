// Stand-in for the sales back end: the response envelope and the result codes the app reads.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Every answer is {"code": .., "msg": .., "data": ..}, the shape of the app's ResponseData.
 * The codes other than OK are the ones the app's HttpObserver and screens act on.
 */
public final class Api {
    /** Success. The app's codes for failures are 101 and up (103, 104, 106, 117, 121, 127, 155, 180, 188, 189). */
    public static final int OK = 100;
    /** A plain failure (wrong password, missing field, no such record): the app shows msg. */
    public static final int FAIL = 101;
    /** Session missing or invalid: HttpObserver clears the session and opens LoginActivity. */
    public static final int TOKEN_INVALID = 103;
    /** The company is past its paid-until date: HttpObserver shows ExpirePromptDialog. */
    public static final int EXPIRED = 155;

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Api() {
    }

    /** Thrown by a handler to answer with a failure code. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public Fail(String msg) {
            this(FAIL, msg);
        }
    }

    /** A null data (nothing to return) is sent as null. */
    static String envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return GSON.toJson(o);
    }
}
