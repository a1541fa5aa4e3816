/*
 * Holds only the name; ShareSDK's own Wechat class is itself a Platform subclass.
 */
package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform: its name, as passed to ShareSDK.getPlatform. */
public class Wechat {
    public static final String NAME = "Wechat";
}
