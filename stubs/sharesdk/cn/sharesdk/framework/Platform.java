/*
 * Nothing leaves the device here: share() keeps every ShareParams, null included, in call order.
 * It then posts onComplete with an empty result map to the main looper, and only if a listener was
 * set at the time of the call. onError and onCancel are never called, and no client app or network
 * is used.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ShareSDK's Platform (WeChat, Moments, QQ): no app to share to, so share() records
 * the parameters it was given (getShared()) and reports completion to the listener on the main
 * thread, as the SDK does after a share goes through.
 */
public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final List<ShareParams> shared = new ArrayList<>();
    private PlatformActionListener platformActionListener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.platformActionListener = listener;
    }

    public void share(ShareParams params) {
        synchronized (shared) {
            shared.add(params);
        }
        final PlatformActionListener listener = platformActionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this, ACTION_SHARE, new HashMap<>()));
        }
    }

    /** What this platform was asked to share, in order. */
    public List<ShareParams> getShared() {
        synchronized (shared) {
            return new ArrayList<>(shared);
        }
    }

    /** Stand-in for Platform.ShareParams: the values set, by name (toMap()). */
    public static class ShareParams {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setWxPath(String wxPath) {
            values.put("wxPath", wxPath);
        }

        public void setWxUserName(String wxUserName) {
            values.put("wxUserName", wxUserName);
        }

        public void setWxMiniProgramType(int type) {
            values.put("wxMiniProgramType", type);
        }

        public void setWxWithShareTicket(boolean withShareTicket) {
            values.put("wxWithShareTicket", withShareTicket);
        }

        public Map<String, Object> toMap() {
            return new LinkedHashMap<>(values);
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
