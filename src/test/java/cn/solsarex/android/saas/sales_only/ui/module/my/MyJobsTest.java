/*
 * Robolectric tests that log in as the owner, open MyActivity from the home avatar and follow each
 * entry to the screen it starts. Each test drives the UI with the base class's click, type and
 * follow helpers, then polls with waitFor until the asynchronous server answer shows. Assertions
 * cover both the UI and the stub server's db() records, plus preferences read through SpUtils, the
 * JPush alias, toasts and started intents. Rows or paid dates a screen must show are put into db()
 * or StubServer before that screen is opened.
 */
package cn.solsarex.android.saas.sales_only.ui.module.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.jpush.android.api.JPushInterface;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.HelpCenterWebViewActivity;
import cn.solsarex.android.saas.sales_only.ui.module.HomeJobsTest;
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity;
import cn.solsarex.android.saas.sales_only.ui.module.SplashActivity;
import cn.solsarex.android.saas.sales_only.ui.module.WebViewActivity;
import cn.solsarex.android.saas.sales_only.ui.module.share_statistics.ShareLogDetailsActivity;
import cn.solsarex.android.saas.sales_only.ui.module.share_statistics.ShareStatisticsHomeActivity;
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.PayTypeSelectActivity;
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.RechargeRecordActivity;
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.RechargeResultActivity;
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.VoucherCenterActivity;
import stub.server.Store;
import stub.server.StubServer;

/** What opens from the home avatar (MyActivity). */
public class MyJobsTest extends AppTestBase {

    /**
     * Gets a test to MyActivity in one call by logging in, pressing the avatar and following the
     * screen that press started from the home activity.
     */
    private static MyActivity openMy() {
        return follow(clickAvatar(loginAsOwner()), MyActivity.class);
    }

    /**
     * Returns the same activity so the call can sit inside follow, which needs the activity that
     * did the starting.
     */
    private static android.app.Activity clickAvatar(android.app.Activity main) {
        click(main, R.id.iv_user);
        return main;
    }

    @Test
    public void companyInfoAndCancellation() {
        UserInfoActivity info = follow(clickThen(openMy(), R.id.userInfo), UserInfoActivity.class);
        // The company info arrives asynchronously, so the test polls for it. contentEquals
        // compares the CharSequence from getText without turning it into a String.
        waitFor("the company info", () -> "鲜果批发行".contentEquals(((TextView) info.findViewById(R.id.tv_company)).getText()));
        assertEquals("老板", ((TextView) info.findViewById(R.id.tv_user_role)).getText().toString());
        click(info, R.id.tv_cancellation);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        started(info, LoginActivity.class);
        // Cancellation removes the owner's user row from the stub store, not only the local login.
        assertNull(db().find("user", "phone", OWNER_PHONE));
    }

    /**
     * Works like clickAvatar for any view id, so a click can be nested inside follow.
     */
    private static android.app.Activity clickThen(android.app.Activity a, int id) {
        click(a, id);
        return a;
    }

    @Test
    public void changePassword() {
        UserPasswordChangeActivity change = follow(clickThen(openMy(), R.id.userPwdChange), UserPasswordChangeActivity.class);
        type(change, R.id.et_old_psd, PASSWORD);
        // "short" has 5 characters, below the 8 to 16 range, so the screen shows its error message
        // and starts nothing.
        type(change, R.id.et_new_psd, "short");
        type(change, R.id.et_new_psd_again, "short");
        click(change, R.id.tv_confirm);
        assertEquals("请输入8至16位的登录密码", ((TextView) change.findViewById(R.id.tv_error_msg)).getText().toString());
        // "abcd1234" has 8 characters and passes. The change then returns the app to
        // SplashActivity and the server stores the new password.
        type(change, R.id.et_new_psd, "abcd1234");
        type(change, R.id.et_new_psd_again, "abcd1234");
        click(change, R.id.tv_confirm);
        started(change, SplashActivity.class);
        assertEquals("abcd1234", Store.s(db().find("user", "phone", OWNER_PHONE), "password"));
    }

    @Test
    public void switchCompany() {
        // Company 2 gets a paid-until date before the login, so it is in place when the switch to
        // it is made.
        StubServer.setPaidUntil("2", "2099-12-31");
        android.app.Activity main = loginAsOwner();
        // Gives user 1 a second company in the store after login but before My opens. The test
        // then waits for the switch entry to become visible.
        db().find("user", "user_id", "1").getAsJsonArray("companies").add(Store.obj("company_id", "2", "shop_id", "2",
                "role_id", "1", "role_name", "老板", "owner_id", "0"));
        MyActivity my = follow(clickAvatar(main), MyActivity.class);
        waitFor("the switch entry", () -> my.findViewById(R.id.tv_switch_enterprise).getVisibility() == View.VISIBLE);
        click(my, R.id.tv_switch_enterprise);
        // The picker dialog is found by its tag. A company is chosen by its text, and tv_right in
        // the same dialog confirms the choice.
        clickText(dialog(my, "enterpriseSelectDialog"), "旧城蔬菜档");
        click(dialog(my, "enterpriseSelectDialog").getRootView(), R.id.tv_right);
        // The switch finishes asynchronously, and the stored company id is what shows that it is
        // done.
        waitFor("the switch", () -> "2".equals(SpUtils.getString("sp_company_id")));
        assertEquals("旧城档口", SpUtils.getString("sp_shop_name"));
        // Only the suffix of the rebuilt push alias is checked, not the whole alias.
        assertEquals(true, JPushInterface.getAlias().endsWith("_4_2_1"));
    }

    @Test
    public void signOut() {
        MyActivity my = openMy();
        // Login sets a push alias, so a non-null value here makes the later null check show that
        // sign-out cleared it.
        assertNotNull(JPushInterface.getAlias());
        click(my, R.id.signOut);
        started(my, LoginActivity.class);
        assertEquals("", SpUtils.getString("sp_auth"));
        assertNull(JPushInterface.getAlias());
    }

    @Test
    public void shareStatistics() {
        // Both rows are inserted before the screen opens so its first load shows them. click_num 5
        // is the figure checked on the home screen.
        db().insert("share", "id", Store.obj("user_id", "1", "share_type", "1", "share_time", "2024-03-02 10:00:00",
                "click_num", "5", "product_names", "苹果、香蕉"));
        db().insert("share_apply", "id", Store.obj("user_id", "1", "company", "城南果行", "contact", "赵", "phone", "13900000000",
                "address", "城南", "create_time", "2024-03-02 11:00:00"));
        ShareStatisticsHomeActivity home = follow(clickThen(openMy(), R.id.stv_share_msg), ShareStatisticsHomeActivity.class);
        waitFor("the statistics", () -> find(root(home), "城南果行") != null);
        assertNotNull(find(root(home), "5"));
        // Clicking this label opens the share log, which lists each share's product_names.
        clickText(root(home), "销售分享页点击次数");
        ShareLogDetailsActivity logs = follow(home, ShareLogDetailsActivity.class);
        waitFor("the share log", () -> find(root(logs), "苹果、香蕉") != null);
    }

    @Test
    public void helpAndCustomerService() {
        MyActivity my = openMy();
        click(my, R.id.tv_help);
        started(my, HelpCenterWebViewActivity.class);
        click(my, R.id.ll_service);
        // With no messaging client installed under Robolectric, the customer-service entry only
        // shows this toast.
        assertEquals("请先安装微信客户端", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void about() throws java.io.IOException {
        // These bytes are what the update server offers as the new APK. installerOpensTheSavedApk
        // later compares the saved file with them.
        byte[] apk = "saas-sales-1.1".getBytes();
        com.sun.net.httpserver.HttpServer download = HomeJobsTest.newVersion(apk);
        try {
            AboutActivity about = follow(clickThen(openMy(), R.id.about), AboutActivity.class);
            // The screen first shows the current version label, then the update dialog for V1.1
            // once the version check answers.
            assertNotNull(find(root(about), "销售v1.0"));
            waitFor("the update dialog", () -> find(root(about), "V1.1") != null);
            click(root(about), R.id.tv_confirm);
            HomeJobsTest.installerOpensTheSavedApk(about, apk);
        } finally {
            // Stops the download server with no delay, even when an assertion above fails.
            download.stop(0);
        }
    }

    @Test
    public void privacyPageOpensOtherSitesInTheBrowser() {
        AboutActivity about = follow(clickThen(openMy(), R.id.about), AboutActivity.class);
        click(about, R.id.tv_privacy);
        WebViewActivity page = follow(about, WebViewActivity.class);
        WebView view = page.findViewById(R.id.web_view);
        ShadowWebView web = org.robolectric.Shadows.shadowOf(view);
        String own = server.baseUrl() + "/about/sellerAgreement";
        // Calls the WebViewClient directly. A URL under the stub server's base URL is loaded in
        // the same WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(view, own);
        assertEquals(own, web.getLastLoadedUrl());
        // A URL on another host leaves the last loaded URL unchanged and starts an ACTION_VIEW
        // intent for it instead.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page.html");
        assertEquals(own, web.getLastLoadedUrl());
        Intent browser = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page.html", browser.getDataString());
    }

    @Test
    public void buyAPackageStaysUnpaid() {
        loginAsOwner();
        // Built with a controller so the test can later pause and resume the center to make it
        // show fresh counts.
        ActivityController<VoucherCenterActivity> center = Robolectric.buildActivity(VoucherCenterActivity.class).setup();
        waitFor("the packages", () -> find(root(center.get()), "¥99") != null);
        clickText(root(center.get()), "¥99");
        click(center.get(), R.id.tv_recharge);
        ActivityController<PayTypeSelectActivity> pay = Robolectric.buildActivity(PayTypeSelectActivity.class,
                started(center.get(), PayTypeSelectActivity.class)).setup();
        click(pay.get(), R.id.tv_pay);
        // The resume below stands for coming back from the payment app, so it must wait until both
        // the order row and the private payInfo field exist.
        waitFor("the order", () -> !db().table("sign_order").isEmpty() && payInfoOf(pay.get()) != null);
        pay.pause().resume();   // back from the payment app
        // The server still holds the order as unpaid, so the return leads to a failed result and
        // then a failed record.
        RechargeResultActivity result = follow(pay.get(), RechargeResultActivity.class);
        assertNotNull(find(root(result), "充值失败"));
        click(result, R.id.tv_check_record);
        RechargeRecordActivity records = follow(result, RechargeRecordActivity.class);
        waitFor("the record", () -> find(root(records), "支付失败") != null);

        // Marks the first order paid on the server. A fresh RechargeRecordActivity is built so it
        // loads the records again.
        StubServer.markPaid("sign_order", "pay_id", Store.s(db().table("sign_order").get(0), "pay_id"));
        RechargeRecordActivity again = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        waitFor("the paid record", () -> find(root(again), "已支付") != null);

        // the free trial has nothing to pay: taken at once, and counted with the paid package
        clickText(root(center.get()), "¥0");
        // The ¥0 package skips PayTypeSelectActivity and goes straight to RechargeResultActivity.
        click(center.get(), R.id.tv_recharge);
        RechargeResultActivity trial = follow(center.get(), RechargeResultActivity.class);
        assertEquals("充值成功", ((TextView) trial.findViewById(R.id.tv_state)).getText().toString());
        // Pause and resume let the center show its counts again, now including both packages.
        center.pause().resume();
        waitFor("the counts", () -> find(root(center.get()), "剩余数量: 电子签名x110、客户实名认证x22") != null);
    }

    /**
     * Reads the private payInfo field by reflection and returns whatever it holds. A reflection
     * failure becomes an AssertionError, so the test fails without declaring checked exceptions.
     */
    private static Object payInfoOf(PayTypeSelectActivity pay) {
        try {
            java.lang.reflect.Field field = PayTypeSelectActivity.class.getDeclaredField("payInfo");
            field.setAccessible(true);
            return field.get(pay);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
