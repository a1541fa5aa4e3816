/*
 * Sends content to platforms through ShareSDK as web links, images or WeChat mini-program cards.
 * Each static method gets a Platform by name and fills a Platform.ShareParams with text and
 * images. For mini programs it also sets a page path built from its arguments or from values read
 * through SpUtils, then attaches a listener and calls share. Most methods use a fresh ShareUtil as
 * the listener, whose callbacks only show toasts. shareCustomLogPostImage and shareExtension use
 * inline listeners that report the shareId to a backend service on success, and no method returns
 * a result.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Share;
import cn.solsarex.android.saas.sales_only.service.FinanceService;
import cn.solsarex.android.saas.sales_only.service.SalesOrderService;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;

/**
 * @function 分享工具类
 */
public class ShareUtil implements PlatformActionListener {
    /**
     * 企业微信应用配置
     */
    public static final String WechatWork_APPID = "YOUR_WECHAT_WORK_APPID";
    public static final String WechatWork_AGENTID = "YOUR_WECHAT_WORK_AGENTID";
    public static final String WechatWork_SCHEMA = "YOUR_WECHAT_WORK_SCHEMA";

    /**
     * Builds a mini-program card on the Wechat platform from the Share's title, text, link and
     * image URL. The page path carries the store id saved under sp_duomai_store_id, and the
     * outcome is shown by ShareUtil's toasts.
     */
    public static void shareMiniProgram(Share share) {

        Platform wechatMoments = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(share.getTitle());
        sp.setText(share.getContent());
        sp.setUrl(share.getUrl());
        sp.setTitleUrl(share.getUrl());
        sp.setImageUrl(share.getImg_url());

        // Example: with a saved store id of 42, the path becomes /pages/index/index?id=42.
        sp.setWxPath("/pages/index/index" + "?id=" + SpUtils.getString("sp_duomai_store_id"));
        sp.setWxWithShareTicket(false);
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        /**
         * 正式版:0，测试版:1，体验版:2
         */
        sp.setWxMiniProgramType(0);
        wechatMoments.setPlatformActionListener(new ShareUtil()); // 设置分享事件回调
        // 执行分享
        wechatMoments.share(sp);
    }

    /**
     * share(文字链接分享)
     *
     * @param share 分享内容
     */
    public static void share(Share share) {
        // Shares the Share as a web page on the platform it names; the toast appears before share
        // is called, so it shows even when sharing later fails.
        ToastUtils.show("正在分享中，请稍候");
        Platform platform = ShareSDK.getPlatform(share.getPlatformName());
        /** 文字链接分享 */
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(share.getTitle());
        sp.setText(share.getContent());
        sp.setUrl(share.getUrl());
        // The link is set as both url and titleUrl so either field carries it.
        sp.setTitleUrl(share.getUrl());
        sp.setImageUrl(share.getImg_url());
        sp.setShareType(Platform.SHARE_WEBPAGE);

        // 执行图文分享
        platform.setPlatformActionListener(new ShareUtil()); // 设置分享事件回调
        platform.share(sp);

    }

    /**
     * share(分享图片)
     *
     * @param shareName 分享平台名
     */
    public static void shareImage(String shareName, Bitmap bitmap) {
        // Shares a single image; with a null bitmap no image data is set, yet the request is still
        // sent as SHARE_IMAGE.
        ToastUtils.show("正在分享中，请稍候");
        Platform platform = ShareSDK.getPlatform(shareName);
        /** 图片分享 */
        Platform.ShareParams sp = new Platform.ShareParams();
        if (bitmap != null) sp.setImageData(bitmap);
        sp.setShareType(Platform.SHARE_IMAGE);
        // 执行图片分享
        platform.setPlatformActionListener(new ShareUtil()); // 设置分享事件回调
        platform.share(sp);
    }

    /**
     * 分享图片，分享成功后上报分享记录
     *
     * @param shareName 分享平台名
     * @param shareId 分享记录id
     */
    public static void shareCustomLogPostImage(final BaseActivity activity, final String shareName, Bitmap bitmap, final String shareId) {
        // Same image share as shareImage, but the listener below reports the shareId to
        // FinanceService on success instead of showing toasts.
        ToastUtils.show("正在分享中，请稍候");
        Platform platform = ShareSDK.getPlatform(shareName);
        /** 图片分享 */
        Platform.ShareParams sp = new Platform.ShareParams();
        if (bitmap != null) sp.setImageData(bitmap);
        sp.setShareType(Platform.SHARE_IMAGE);
        // 执行图片分享
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The shareSuccess call is composed with ResponseTransformer and the activity's
                // bindUntilDestroy, and the empty onSucceed discards its result.
                LogUtils.d("分享成功");
                FinanceService.INSTANCE.shareSuccess(shareId)
                        .compose(ResponseTransformer.transform())
                        .compose(activity.bindUntilDestroy())
                        .subscribe(new HttpObserver<Object>() {
                            @Override
                            protected void onSucceed(Object o) {

                            }
                        });

            }

            // Failure and cancel are silent here, with no toast and no report, so only a completed
            // share is logged.
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        }); // 设置分享事件回调
        platform.share(sp);
    }

    /**
     * 分享微信小程序
     */
    public static void shareProgram(Context context, String shareName, String text) {
        // Shares a mini-program card to the platform named by shareName, opening
        // pages/homeOrder/index, with the text as both title and body and a bundled drawable as
        // the cover.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(shareName);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_customer_share_bg);
        // decodeResource returns null when the resource can't be decoded, so the image is set only
        // when present.
        if (image != null) sp.setImageData(image);
        //微信小程序的跳转路径
        sp.setWxPath("pages/homeOrder/index");
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");
        //正式版:0，测试版:1，体验版:2
        sp.setWxMiniProgramType(0);
        sp.setWxWithShareTicket(false);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 分享微信小程序（买家往来详情）
     */
    public static void shareBuyersToOweProgram(Context context, String text, String customerId) {
        // Always uses the Wechat platform, and debug builds get mini-program type 2 while release
        // builds get 0. Example: with company id 7 saved under sp_company_id and customerId 15,
        // the path is pages/homeOrder/businessDetail?id=7&customId=15.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_buyer_share_bg);
        if (image != null) sp.setImageData(image);
        //微信小程序的跳转路径
        sp.setWxPath(String.format("pages/homeOrder/businessDetail?id=%s&customId=%s", SpUtils.getString("sp_company_id"), customerId));
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");

        //正式版:0，测试版:1，体验版:2
        sp.setWxMiniProgramType(AppUtils.isAppDebug() ? 2 : 0);
        sp.setWxWithShareTicket(false);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 分享微信小程序（销售单详情）
     */
    public static void shareBuyersProgram(Context context, String text, String imageBase64, String orderId, String shareId) {
        // Sales-order card: a non-empty Base64 string is decoded by FileUtils into the cover
        // image, and the path carries orderId and shareId with type=0 and isShare=1.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        if (!TextUtils.isEmpty(imageBase64)) {
            Bitmap image = FileUtils.INSTANCE.baseToBitmap(imageBase64);
            // A failed decode leaves the card without image data rather than setting null.
            if (image != null) sp.setImageData(image);
        }
        //微信小程序的跳转路径
        sp.setWxPath("pages/homeOrder/orderDetail?type=0&isShare=1&id=" + orderId + "&share_id=" + shareId);
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");
        sp.setWxWithShareTicket(false);
        /**
         * 正式版:0，测试版:1，体验版:2
         */
        sp.setWxMiniProgramType(AppUtils.isAppDebug() ? 2 : 0);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 分享单据给买家业务员
     */
    public static void shareBillToBuyersProgram(Context context, String text, String imageBase64, String shareId) {
        // Shares a bill through pages/shareOrder/shareIndex, keyed only by shareId. Only a null
        // imageBase64 is skipped here, so an empty string still goes to baseToBitmap, unlike the
        // TextUtils.isEmpty checks in the other order shares.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        if (imageBase64 != null) {
            Bitmap image = FileUtils.INSTANCE.baseToBitmap(imageBase64);
            if (image != null) sp.setImageData(image);
        }
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");
        //微信小程序的跳转路径
        sp.setWxPath("pages/shareOrder/shareIndex?share_id=" + shareId);
        sp.setWxWithShareTicket(false);
        /**
         * 正式版:0，测试版:1，体验版:2
         */
        sp.setWxMiniProgramType(AppUtils.isAppDebug() ? 2 : 0);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 分享微信小程序（叫车订单详情）
     */
    public static void shareCarServiceOrderProgram(Context context, String text, String orderId) {
        // Car-service order card that opens pages/callCar/orderDetail with isShare=1 and the
        // orderId, using a bundled drawable as the cover.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_car_service_share_bg);
        if (image != null) sp.setImageData(image);
        //微信小程序的跳转路径
        sp.setWxPath("pages/callCar/orderDetail?isShare=1&id=" + orderId);
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");
        sp.setWxWithShareTicket(false);
        /**
         * 正式版:0，测试版:1，体验版:2
         */
        sp.setWxMiniProgramType(AppUtils.isAppDebug() ? 2 : 0);
        sp.setWxWithShareTicket(false);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 分享微信小程序（收款单详情）
     */
    public static void shareReceiptOrderProgram(String text, String imageBase64, String receiptId) {
        // Receipt card whose page path is keyed by receipt_id; the Base64 image is decoded only
        // when the string is non-empty.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        if (!TextUtils.isEmpty(imageBase64)) {
            // Decoding runs before share is called, on whatever thread invoked this method.
            Bitmap image = FileUtils.INSTANCE.baseToBitmap(imageBase64);
            sp.setImageData(image);
        }
        //微信小程序的跳转路径
        sp.setWxPath("pages/homeOrder/rePayDetail?receipt_id=" + receiptId);
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");
        sp.setWxWithShareTicket(false);
        /**
         * 正式版:0，测试版:1，体验版:2
         */
        sp.setWxMiniProgramType(AppUtils.isAppDebug() ? 2 : 0);
        sp.setWxWithShareTicket(false);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 分享微信小程序（退货单详情）
     */
    public static void shareReturnOrderProgram(String text, String imageBase64, String orderId) {
        // Return-order card on the same orderDetail page as the sales-order share, but with type=1
        // and isShare=1 placed after the id.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        if (!TextUtils.isEmpty(imageBase64)) {
            Bitmap image = FileUtils.INSTANCE.baseToBitmap(imageBase64);
            sp.setImageData(image);
        }
        //微信小程序的跳转路径
        sp.setWxPath("pages/homeOrder/orderDetail?type=1&id=" + orderId + "&isShare=1");
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");
        sp.setWxWithShareTicket(false);
        /**
         * 正式版:0，测试版:1，体验版:2
         */
        sp.setWxMiniProgramType(AppUtils.isAppDebug() ? 2 : 0);
        sp.setWxWithShareTicket(false);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 分享欠款单小程序
     */
    public static void shareOweOrderProgram(String text, String imageBase64, String orderId) {
        // Debt-order card using orderDetail with type=4 and no isShare flag, unlike the sales and
        // return shares.
        ToastUtils.show("正在分享中，请稍候");
        //获取到已经注册好的Platform对象
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享参数
        Platform.ShareParams sp = new Platform.ShareParams();
        //文本
        sp.setText(text);
        //标题
        sp.setTitle(text);
        //网址
        sp.setUrl("https://www.company.example/");
        //设置分享图
        if (!TextUtils.isEmpty(imageBase64)) {
            Bitmap image = FileUtils.INSTANCE.baseToBitmap(imageBase64);
            sp.setImageData(image);
        }
        //微信小程序的跳转路径
        sp.setWxPath("pages/homeOrder/orderDetail?type=4&id=" + orderId);
        //填写小程序的原始ID,微信提供
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_ID");
        sp.setWxWithShareTicket(false);
        /**
         * 正式版:0，测试版:1，体验版:2
         */
        sp.setWxMiniProgramType(AppUtils.isAppDebug() ? 2 : 0);
        sp.setWxWithShareTicket(false);
        //分享类型：小程序
        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        //设置分享事件回调
        platform.setPlatformActionListener(new ShareUtil());
        //执行分享
        platform.share(sp);
    }

    /**
     * 商家推客分享，分享成功后保存分享记录
     */
    public static void shareExtension(final BaseActivity activity, Share share, String shareId) {
        // Web-page share built like share(), but its inline listener shows its own toasts and
        // records the shareId through saveShareSucceed on success.
        ToastUtils.show("正在分享中，请稍候");
        Platform platform = ShareSDK.getPlatform(share.getPlatformName());
        /** 文字链接分享 */
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(share.getTitle());
        sp.setText(share.getContent());
        sp.setUrl(share.getUrl());
        sp.setTitleUrl(share.getUrl());
        sp.setImageUrl(share.getImg_url());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // 执行图文分享
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.show("分享成功！");
                // Only the completed path saves the record; errors and cancels just show a toast.
                saveShareSucceed(activity, shareId);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show("分享失败！");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show("分享取消！");
            }
        }); // 设置分享事件回调
        platform.share(sp);

    }

    /**
     * These instance callbacks serve every method that passes new ShareUtil() as its listener;
     * they only show toasts and keep no record of which share finished.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        ToastUtils.show("分享成功！");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        ToastUtils.show("分享失败！");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        ToastUtils.show("分享取消！");
    }

    //保存分享成功
    private static void saveShareSucceed(BaseActivity activity, String shareId) {
        // Posts the shareId to SalesOrderService.saveShareSucceed through ResponseTransformer and
        // the activity's bindUntilDestroy; the empty onSucceed leaves the response unused.
        SalesOrderService.INSTANCE.saveShareSucceed(shareId)
                .compose(ResponseTransformer.transform())
                .compose(activity.bindUntilDestroy())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onSucceed(Object o) {

                    }
                });

    }
}
