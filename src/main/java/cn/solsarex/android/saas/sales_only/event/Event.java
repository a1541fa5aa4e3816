package cn.solsarex.android.saas.sales_only.event;

/**
 * A general event holding an int msg plus an optional message text and int code. The four
 * constructors cover each combination, and any field a constructor omits stays null or 0.
 */
public class Event {

    public int msg;
    public String message;
    public int code;

    public Event (int msg) { this.msg = msg; }
    public Event (int msg, String message) { this.msg = msg; this.message = message; }
    public Event (int msg, int code) { this.msg = msg; this.code = code; }
    public Event (int msg, String message, int code) { this.msg = msg; this.message = message; this.code = code; }

}
