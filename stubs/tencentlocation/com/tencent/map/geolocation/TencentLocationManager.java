/*
 * No positioning runs, and getInstance ignores its context. requestSingleFreshLocation returns 0
 * whatever the device or request, even a null one, where the SDK may return an error code. A
 * listener added twice is held once, and deliver() reaches only the listeners registered before it
 * is called.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's TencentLocationManager. No positioning runs here: the
 * manager records the requests it gets (calls()) and a test or person hands it a fix with
 * deliver(...), which goes to every added listener and to each pending single-fix listener (on the
 * looper it asked with); a single-fix request is answered once.
 */
public final class TencentLocationManager {
    private static TencentLocationManager instance;

    private final List<String> calls = new ArrayList<>();
    private final List<TencentLocationListener> listeners = new ArrayList<>();
    private final Map<TencentLocationListener, Looper> pending = new LinkedHashMap<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager();
        return instance;
    }

    public synchronized void addLocationListener(TencentLocationListener listener) {
        calls.add("addLocationListener");
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** @return 0, the SDK's "request accepted" */
    public synchronized int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        calls.add("requestSingleFreshLocation:gpsFirst=" + (request != null && request.isGpsFirst()));
        if (listener != null) pending.put(listener, looper != null ? looper : Looper.getMainLooper());
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        calls.add("removeUpdates");
        listeners.remove(listener);
        pending.remove(listener);
    }

    /** The requests made so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Hands a fix (or an error code with a null location) to the listeners, as the SDK would. */
    public void deliver(final TencentLocation location, final int error, final String reason) {
        Map<TencentLocationListener, Looper> targets = new LinkedHashMap<>();
        synchronized (this) {
            for (TencentLocationListener l : listeners) targets.put(l, Looper.getMainLooper());
            targets.putAll(pending);
            pending.clear();
        }
        for (final Map.Entry<TencentLocationListener, Looper> e : targets.entrySet()) {
            new Handler(e.getValue()).post(() -> e.getKey().onLocationChanged(location, error, reason));
        }
    }
}
