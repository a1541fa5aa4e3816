package cn.solsarex.android.saas.sales_only.event;

/**
 * Carries one int code, set in the constructor and read from a public field.
 */
public class SendEvent {

    private static final String TAG = "SendEvent";

    public int msg;

    public SendEvent(int msg) {
        this.msg = msg;
    }
}
