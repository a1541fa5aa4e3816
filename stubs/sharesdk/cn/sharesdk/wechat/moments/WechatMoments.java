/*
 * Holds only the name; ShareSDK's own WechatMoments class is itself a Platform subclass.
 */
package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK's WechatMoments platform: its name, as passed to ShareSDK.getPlatform. */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
