/*
 * Exposes methods that a page in the given WebView calls from JavaScript to close the host
 * activity, open native screens, show a share sheet and share images. WebView invokes these on its
 * own bridge thread, so the methods that touch views or start screens post their work through
 * runOnUiThread. The activity and WebView passed to the constructor are kept for the object's
 * life. Several methods do nothing when either of them is null, and some also expect the host to
 * be a ScanPayApplyActivity.
 */
package cn.solsarex.android.saas.sales_only.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.CarServicePayEvent;
import cn.solsarex.android.saas.sales_only.service.UserService;
import cn.solsarex.android.saas.sales_only.ui.module.car_service.CarServiceHomeActivity;
import cn.solsarex.android.saas.sales_only.ui.module.car_service.CarServiceOrderDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.duomai.GoodManageActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity;
import cn.solsarex.android.saas.sales_only.util.FileUtils;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;
import cn.solsarex.android.saas.sales_only.util.HttpUtils;
import cn.solsarex.android.saas.sales_only.util.ShareUtil;
import cn.solsarex.android.saas.sales_only.util.WXUtils;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import de.greenrobot.event.EventBus;

public class AndroidtoJs {

    private static final String TAG = "AndroidtoJs";

    protected AppCompatActivity mContext;
    private WebView webView;
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_FAIL = 2;

    public AndroidtoJs(AppCompatActivity context, WebView webView) {
        this.mContext = context;
        this.webView = webView;
    }


    // 定义JS需要调用的方法
    // 被JS调用的方法必须加入@JavascriptInterface注解
    @JavascriptInterface
    public void finish() {
        mContext.finish();
    }

    @JavascriptInterface
    public void navigateToDuomaiGoodList() {
        String duomaiStoreId = SpUtils.getString("sp_duomai_store_id");
        // Opens the goods list only when a store id has been saved and is not "0"; otherwise the
        // call does nothing.
        if (duomaiStoreId != null && !duomaiStoreId.equals("0")) {
            Intent intent = new Intent(mContext, GoodManageActivity.class);
            mContext.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void showSource(String html) {
        System.out.println("====>html=" + html);
    }

    @JavascriptInterface
    public void shareReport(String yearCode) {
        // Opens the share sheet on the UI thread, where inflating views and capturing the WebView
        // must happen.
        if (null != mContext && null != webView)
            mContext.runOnUiThread(() -> showShareDialog());
    }

    @JavascriptInterface
    public void apply() {
        if (null != mContext && null != webView) {
            // Opens the scan-pay application page with the configured URL and the HTTP header
            // parameters from HttpUtils, titled with the fixed label shown.
            mContext.runOnUiThread(() -> ScanPayApplyActivity.Companion.start(mContext, R.style.AppTheme, Constant.ONLINE_PAY_APPLY_URL, HttpUtils.INSTANCE.getHeadParams(), "扫码收银"));
        }
    }

    @JavascriptInterface
    public void hllCallCar() {
        if (null != mContext) {
            mContext.runOnUiThread(() -> {
                CarServiceHomeActivity.Companion.start(mContext);
                // Finishing after the start removes this page from the back stack, so pressing
                // Back on the car service home does not return here.
                if (null != mContext) {
                    mContext.finish();
                }
            });
        }
    }

    @JavascriptInterface
    public void goToWxCustomerServiceChat() {
        WXUtils.INSTANCE.goToWxCustomerServiceChat(mContext);
    }

    @JavascriptInterface
    public void downloadCodeImage(String imageUrl, String fileName) {
        if (null != mContext && null != webView) {
            mContext.runOnUiThread(() -> {
                // Only a ScanPayApplyActivity host can show the permission dialog; any other host
                // ignores the request.
                if (mContext instanceof ScanPayApplyActivity) {
                    ((ScanPayApplyActivity) mContext).showPermissionDialog(0, imageUrl, fileName);
                }
            });
        }
    }

    @JavascriptInterface
    public void downLoadAuth() {
        if (null != mContext && null != webView) {
            // Requires the host to be a ScanPayApplyActivity, since the lambda casts mContext to
            // that type.
            mContext.runOnUiThread(() -> ((ScanPayApplyActivity) mContext).showJumpChromeDialog());
        }
    }


    @JavascriptInterface
    public void shareReportImg(String base64) {
        if (null != mContext && null != webView) {
            mContext.runOnUiThread(() -> {
                // Decodes the page's base64 image and shares it straight to WeChat friends, with
                // no platform choice.
                Bitmap bitmap = FileUtils.INSTANCE.baseToBitmap(base64);
                ShareUtil.shareImage(Wechat.NAME, bitmap);
            });
        }
    }

    @JavascriptInterface
    public void jumpToSell() {
        if (null != mContext && null != webView) {
            // Same host requirement as downLoadAuth: the sale screen is opened through
            // ScanPayApplyActivity.
            mContext.runOnUiThread(() -> ((ScanPayApplyActivity) mContext).openSale());
        }
    }


    private void showShareDialog() {
        // The share report request is sent as soon as the dialog opens, before the user picks an
        // option or cancels.
        userReportShare();
        Bitmap bmp;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_select, null);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvWxQq = contentView.findViewById(R.id.tv_wx_qq);
        // The QQ option is hidden, leaving WeChat friends, Moments and cancel as the visible
        // choices.
        tvWxQq.setVisibility(View.GONE);
        tvTitle.setText("分享年度报告至");
        // The WebView is captured once here, so every option shares the page as it looked when the
        // dialog opened.
        bmp = FileUtils.INSTANCE.convertViewToBitmap(webView);
        ViewHolder holder = new ViewHolder(contentView);
        DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.color_transparent)
                .setOnClickListener((dialog1, view) -> {
                    // Each share option sends the same bitmap to its platform and then dismisses
                    // the dialog; unknown ids are ignored.
                    switch (view.getId()) {
                        case R.id.tv_wx_friend:
                            ShareUtil.shareImage(Wechat.NAME, bmp);
                            dialog1.dismiss();
                            break;
                        case R.id.tv_wx_circle:
                            ShareUtil.shareImage(WechatMoments.NAME, bmp);
                            dialog1.dismiss();
                            break;
                        case R.id.tv_wx_qq:
                            ShareUtil.shareImage(QQ.NAME, bmp);
                            dialog1.dismiss();
                            break;
                        case R.id.tv_cancel:
                            dialog1.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .create();

        dialog.show();
    }

    private void userReportShare() {
        // Reports the share to the server; onSucceed takes no action, so only the request itself
        // has an effect.
        UserService.INSTANCE.userReportShare()
                .compose(ResponseTransformer.transform())
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    protected void onSucceed(Object data) {
                    }
                });
    }

    @JavascriptInterface
    public void hllPayResult(String orderId) {
        if (null != mContext && null != webView) {
            mContext.runOnUiThread(() -> {
                if (null != mContext) {
                    // Posts a successful-payment event for EventBus subscribers, opens the order
                    // detail for orderId, then finishes this page.
                    CarServicePayEvent event = new CarServicePayEvent();
                    event.setPay_success(true);
                    EventBus.getDefault().post(event);
                    CarServiceOrderDetailActivity.Companion.start(mContext, orderId);
                    mContext.finish();
                }
            });
        }
    }


}
