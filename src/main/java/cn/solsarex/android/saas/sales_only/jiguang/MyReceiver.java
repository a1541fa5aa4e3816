/*
 * Receives JPush SDK callbacks, calling the superclass first and then logging connection,
 * registration, alias and notification events. Only custom messages do work. The extra JSON is
 * read for its "type": "1" or "2" becomes a NewOrderEvent posted on the default EventBus. Any
 * other type is dropped, and any exception while parsing is swallowed, so a bad message posts
 * nothing.
 */
package cn.solsarex.android.saas.sales_only.jiguang;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.solsarex.android.saas.sales_only.event.NewOrderEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Receives JPush callbacks and forwards custom messages as {@link NewOrderEvent}s.
 */
public class MyReceiver extends JPushMessageReceiver {

    private static final String TAG = "JIGUANG";

    @Override
    public void onConnected(Context context, boolean b) {
        super.onConnected(context, b);
        Log.e(TAG, "onConnected");
    }

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        Log.e(TAG, "onRegister" + s);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.e(TAG, jPushMessage.toString());
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.e(TAG, notificationMessage.toString());
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.e(TAG, "onMessage");

        // A non-JSON extra makes the JSONObject constructor throw, which lands in the empty catch
        // below with no event posted.
        String extra = customMessage.extra;
        Log.e(TAG, "extra:" + extra);

        try {
            JSONObject json = new JSONObject(extra);
            // getString throws when a key is absent and turns a number into text, so a numeric 1
            // still reads "1". For example, {"type":"1","content":"x"} has no total_order_count,
            // so parsing fails and no event is posted.
            String type = json.getString("type");
            if (type.equals("1")) {
                NewOrderEvent event = new NewOrderEvent();
                event.type = 1;
                event.content = json.getString("content");
                event.total_order_count = json.getString("total_order_count");
                EventBus.getDefault().post(event);
            } else if (type.equals("2")) {
                NewOrderEvent event = new NewOrderEvent();
                event.type = 2;
                // Type 2 reads only the count, so its event leaves content null.
                event.total_order_count = json.getString("total_order_count");
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            // malformed extras are ignored
        }
    }
}
