/*
 * Checks the home screen after an owner login against records seeded through db(): the day's
 * totals, the rule that the grid needs an open counter, the default-warehouse prompt, the update
 * offer, the message badge and push banner, and the entries an owner-seller gets. newVersion and
 * installerOpensTheSavedApk are public so other tests can reuse the update flow. newVersion serves
 * an APK over a local HttpServer and points the app_version config at it, then
 * installerOpensTheSavedApk checks the install intent once the download has been saved. A test
 * that starts that server stops it in a finally block so the port is released even when an
 * assertion fails.
 */
package cn.solsarex.android.saas.sales_only.ui.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.service.JPushMessageReceiver;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.jiguang.MyReceiver;
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.settings.MessageSettingActivity;
import stub.server.Store;

/** The home screen, the counter (开档) rule of the grid and the new-order banner. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Casts the result without a null check, so it throws when the id is not in MainActivity's
     * layout; use it only once the view is known to exist.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the decor view only after the grid item 销售开单 is found, so callers can click grid
     * items without racing the server's answer.
     */
    private static View home(MainActivity main) {
        View root = main.getWindow().getDecorView();
        waitFor("the function grid", () -> find(root, "销售开单") != null);
        return root;
    }

    @Test
    public void todaysTotalsAndSettings() {
        // One sale of today by user 1 with 150.00 total, 100.00 received and 50.00 owed, so the
        // home shows a count of 1, an amount containing 150 and an owed amount containing 50.
        db().insert("sell", "sell_id", Store.obj("company_id", "1", "sell_user_id", "1", "tdate", Store.today(), "state", "0",
                "total_amount", "150.00", "received_amount", "100.00", "owed_amount", "50.00", "floor_amount", "0"));
        MainActivity main = loginAsOwner();
        waitFor("the totals", () -> text(main, R.id.tv_total_amount).contains("150"));
        assertEquals("1", text(main, R.id.tv_total_count));
        assertEquals(true, text(main, R.id.tv_total_amount_owed).contains("50"));
        // The counter state lands in sp_working; true means the seeded counter is open, which the
        // grid checks before opening its screens.
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        home(main);
    }

    @Test
    public void gridNeedsTheCounterOpen() {
        // Setting close_time on open_file record 1 closes the counter, so pressing 销售开单 yields the
        // closed-counter toast instead of a new screen.
        db().find("open_file", "open_id", "1").addProperty("close_time", Store.now());
        MainActivity main = loginAsOwner();
        clickText(home(main), "销售开单");
        assertEquals("门店尚未营业，请到柜台进行开档！", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void defaultWarehouseThenSalesHistory() {
        MainActivity main = loginAsOwner();
        // Waiting for the open counter first makes the click reach the warehouse prompt rather
        // than the closed-counter toast.
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        clickText(home(main), "销售历史");
        // Confirming the prompt shown before 销售历史 opens the warehouse list, which must be answered
        // before the history opens.
        click(dialog(main, "dialog").getRootView(), R.id.tv_confirm);
        WarehouseListActivity pick = follow(main, WarehouseListActivity.class);
        waitFor("the warehouses", () -> find(pick.getWindow().getDecorView(), "冷库") != null);
        clickText(pick.getWindow().getDecorView(), "冷库");
        // Returning the pick of 冷库 stores its id 2 as sp_global_warehouse_id, after which
        // MainActivity goes on to SalesOrderListActivity.
        returnResult(pick, main);
        assertEquals("2", SpUtils.getString("sp_global_warehouse_id"));
        started(main, SalesOrderListActivity.class);
    }

    /** Offers version 1.1 whose APK (these bytes) is served at a download address of its own, as an app store would. */
    public static HttpServer newVersion(byte[] apk) throws IOException {
        // Port 0 lets the system choose a free port; the download address below reads the real one
        // back from getAddress.
        HttpServer download = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        download.createContext("/app.apk", ex -> {
            // The declared length is the exact byte count of the APK, so the client receives the
            // whole body before the exchange is closed.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        download.start();
        // Edits the app_version config record, so the next version check answers with 1.1, the
        // update text and this server's download address.
        JsonObject version = db().config.getAsJsonObject("app_version");
        version.addProperty("version", "1.1");
        version.addProperty("update_text", "修复已知问题");
        version.addProperty("url", "http://127.0.0.1:" + download.getAddress().getPort() + "/app.apk");
        // Granting storage writing and package installing up front keeps permission prompts out of
        // the download and install steps.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        try {   // FileProvider keeps the roots it read for the process, and each test's app has directories of its own
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing sCache field or denied access fails the setup at once with an
            // IllegalStateException rather than leaving stale roots behind.
            throw new IllegalStateException(e);
        }
        return download;
    }

    /** Waits for the installer intent that the screen starts once the APK is saved, and checks it opens the saved file. */
    public static void installerOpensTheSavedApk(android.app.Activity screen, byte[] apk) throws IOException {
        // the download thread starts it: looked at (not taken) until it is there
        waitFor("the installer", () -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, unlike the peek used while
        // waiting.
        Intent install = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI is built from the provider's authority, its download root and the fixed
        // file name saas.sales.only.apk.
        assertEquals("content://cn.solsarex.android.saas.sales_only.fileProvider/download/saas.sales.only.apk",
                install.getDataString());
        // Masking with the flag lets other flags be set too; only the read-grant bit must be on.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File saved = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "saas.sales.only.apk");
        // The saved file must match the served bytes exactly, proving the download wrote the whole
        // body to the app's external Downloads directory.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void newVersionIsOffered() throws IOException {
        // The APK body is a short byte string; it is only compared after download and is never
        // installed.
        byte[] apk = "saas-sales-1.1".getBytes();
        HttpServer download = newVersion(apk);
        try {
            MainActivity main = loginAsOwner();
            View root = main.getWindow().getDecorView();
            // The dialog shows the configured 1.1 as V1.1; waiting for it also proves the version
            // check has been answered.
            waitFor("the update dialog", () -> find(root, "V1.1") != null);
            assertNotNull(find(root, "修复已知问题"));
            click(root, R.id.tv_confirm);
            // The download is logged in statistics_log with version "1"; the test waits for that
            // record before checking the installer intent.
            waitFor("the download log", () -> !db().where("statistics_log", l -> "1".equals(Store.s(l, "version"))).isEmpty());
            installerOpensTheSavedApk(main, apk);
        } finally {
            // stop(0) shuts the server down at once, without waiting for open exchanges.
            download.stop(0);
        }
    }

    @Test
    public void messageCentreAndNewOrderBanner() {
        // One unread notice (is_read 0) for user 1, so the home badge is expected to read 1 and
        // opening it should mark it read.
        db().insert("message", "message_id", Store.obj("user_id", "1", "type", "55", "notice_type", "3", "category", "notice",
                "status", "0", "is_read", "0", "title", "系统公告", "detail_content", "<p>新版上线</p>", "create_time", Store.now()));
        MainActivity main = loginAsOwner();
        waitFor("the unread badge", () -> "1".equals(text(main, R.id.tv_home_message_num)));

        // Builds the intent a JPush custom message arrives as; its extra JSON carries type 1, the
        // banner text and the order count.
        Intent push = new Intent(JPushMessageReceiver.ACTION_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_EXTRA, "{\"type\":\"1\",\"content\":\"你有1个新订单\",\"total_order_count\":\"1\"}");
        // Calls the receiver directly with MainActivity as context instead of sending a broadcast
        // through the system.
        new MyReceiver().onReceive(main, push);
        waitFor("the banner", () -> main.findViewById(R.id.mViewNewOrder).getVisibility() == View.VISIBLE);
        assertEquals("你有1个新订单", text(main, R.id.mTvNewOrder));
        click(main, R.id.mImgClose);
        // Closing the banner sets it to GONE, not INVISIBLE, so it takes no space on the home
        // screen.
        assertEquals(View.GONE, main.findViewById(R.id.mViewNewOrder).getVisibility());

        click(main, R.id.tv_home_message);
        MessageSettingActivity messages = follow(main, MessageSettingActivity.class);
        waitFor("the message list", () -> find(messages.getWindow().getDecorView(), "系统公告") != null);
        clickText(messages.getWindow().getDecorView(), "系统公告");
        started(messages, TextAndImageActivity.class);
        // Opening the notice marks it read on the server: exactly one record with that title must
        // have is_read 1.
        waitFor("the message read", () -> db().where("message", m -> "系统公告".equals(Store.s(m, "title"))
                && "1".equals(Store.s(m, "is_read"))).size() == 1);
    }

    @Test
    public void annualReportOpensWhenOpen() {
        // annual_report 1 on company 1 is what makes the report entry visible on the home screen.
        db().find("company", "company_id", "1").addProperty("annual_report", "1");
        MainActivity main = loginAsOwner();
        waitFor("the report entry", () -> main.findViewById(R.id.iv_year_report).getVisibility() == View.VISIBLE);
        click(main, R.id.iv_year_report);
        Intent page = started(main, ScanPayApplyActivity.class);
        // The type extra defaults to 0 when absent, so a missing extra fails this check as well as
        // a wrong one.
        assertEquals(1, page.getIntExtra("type", 0));
    }

    @Test
    public void ownerSellerOpensTheSettlementReport() {
        // Linking the owner's first company to owner 7 and adding owner record 7 turns this login
        // into an owner-seller, whose grid has different entries.
        db().find("user", "user_id", "1").getAsJsonArray("companies").get(0).getAsJsonObject().addProperty("owner_id", "7");
        db().insert("owner", "id", Store.obj("owner_id", "7", "company_id", "1", "relate_id", "55"));
        MainActivity main = loginAsOwner();
        View root = home(main);
        waitFor("the owner-seller grid", () -> find(root, "结算明细表") != null);
        // The owner-seller grid has no 报损 entry, unlike the ordinary owner grid.
        assertNull(find(root, "报损"));
        clickText(root, "结算明细表");
        // The report opens through an external client that Robolectric does not have; the
        // resulting toast shows the launch was attempted.
        waitFor("the mini program launch", () -> "请先安装微信客户端".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
