package cn.jpush.android.api;

/** Stand-in for JPush's JPushMessage, the result of an alias operation. */
public class JPushMessage {
    public String alias;
    public int sequence;
    public int errorCode;

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
