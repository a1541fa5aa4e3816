package cn.jpush.android.api;

/** Stand-in for JPush's CustomMessage (a pass-through message): its text and its extras (JSON). */
public class CustomMessage {
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
