package cn.solsarex.android.saas.sales_only.event;

/**
 * Carries one int code, set in the constructor and read from a public field.
 */
public class ConnectEvent {

    private static final String TAG = "ConnectEvent";

    public int msg;

    public ConnectEvent(int msg) {
        this.msg = msg;
    }

}
