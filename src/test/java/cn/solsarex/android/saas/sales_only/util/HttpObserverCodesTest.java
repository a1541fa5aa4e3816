/*
 * Drives each server code through a real network call. setUp starts a local HTTP server on a free
 * port and points the app's base URL at it. answer sets the JSON body the server returns,
 * subscribes an HttpObserver and pumps the Robolectric main looper until onFinish runs. The tests
 * then inspect the intents that were started, the stored token and the dialogs that were shown.
 * Each test builds its activity before answering, because the checks read the intents started from
 * it or the dialogs shown over it.
 */
package cn.solsarex.android.saas.sales_only.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.SaasSalesApp;
import cn.solsarex.android.saas.sales_only.entity.SalesSettings;
import cn.solsarex.android.saas.sales_only.service.SystemConfigService;
import cn.solsarex.android.saas.sales_only.ui.module.LoginActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ExpirePromptDialog;

/**
 * The server codes every screen's calls share (util.HttpObserver): 103, 106, 188 and 189 end the session and go to
 * login with the server's message, 117 with a fixed one; 155 shows the expiry prompt once, 180 the limit dialog,
 * 999 the update tip; none of the session codes act while the login screen is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpObserverCodesTest {

    private HttpServer http;
    /**
     * Set by answer before each call and read on the server's handler thread when the request
     * arrives.
     */
    private String body;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port at bind time, and backlog 0 takes the system
        // default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        // The URL is built from the bound address because the port is not known until the server
        // has bound.
        System.setProperty(SaasSalesApp.BASE_URL_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
        // Each test starts with a stored token, so a session code has something to clear. The
        // static expiry-prompt flag is reset so a 155 from an earlier test cannot stop the prompt
        // here.
        SpUtils.clear();
        SpUtils.put("sp_auth", "token");
        SaasSalesApp.setShowingExpirePromptDialog(false);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so exchanges do not linger between tests.
        http.stop(0);
    }

    /** One server call answered with the code, subscribed the way the screens do. */
    private void answer(int code, String msg) {
        // msg is inserted without escaping, so it must not contain quotes or backslashes. data is
        // null because only the code and msg matter to the observer here.
        body = "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":null}";
        // A one-element array lets the anonymous observer set a flag that a captured local could
        // not be reassigned for.
        boolean[] done = new boolean[1];
        SystemConfigService.INSTANCE.getSalesSettings().compose(ResponseTransformer.transform())
                .subscribe(new HttpObserver<SalesSettings>() {
                    @Override
                    protected void onSucceed(SalesSettings t) {
                    }

                    @Override
                    protected void onFinish() {
                        done[0] = true;
                    }
                });
        // Anything posted to the paused main looper runs only when the shadow looper is idled,
        // while the HTTP exchange happens off the test thread. The loop therefore alternates
        // idling with 20 ms sleeps for up to 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test instead of going on when onFinish never ran within the 10 seconds.
        assertTrue("the call ended", done[0]);
    }

    private BaseActivity screen() {
        // setup() takes the activity through create, start and resume, so it is the resumed screen
        // when the code arrives.
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void assertSentToLogin(Activity from, String msg) {
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("login was opened", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(msg, next.getStringExtra("msg"));
        // A cleared session reads back from SpUtils as the empty string, not null.
        assertEquals("the session is cleared", "", SpUtils.getString("sp_auth"));
    }

    @Test
    public void sessionCodesClearTheSessionAndOpenLogin() {
        // Each round builds a fresh screen and puts the token back, because the previous round
        // cleared the token and consumed its started intent.
        for (int code : new int[]{103, 106, 188, 189}) {
            BaseActivity screen = screen();
            SpUtils.put("sp_auth", "token");
            answer(code, "登录已失效" + code);
            assertSentToLogin(screen, "登录已失效" + code);
        }
    }

    @Test
    public void shopSwitchCodeOpensLoginWithItsOwnMessage() {
        BaseActivity screen = screen();
        // For 117 the server's msg is replaced by a fixed text, so passing "ignored" shows that
        // the server's text is not forwarded.
        answer(117, "ignored");
        assertSentToLogin(screen, "你已切换了所属门店\n数据已更新，请知悉");
    }

    @Test
    public void sessionCodesDoNothingOnTheLoginScreen() {
        // The login screen is built last, so it is the one on top when 103 arrives. The token must
        // survive and no activity may be started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SpUtils.put("sp_auth", "token");
        answer(103, "登录已失效");
        assertEquals("token", SpUtils.getString("sp_auth"));
        assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
    }

    @Test
    public void expiryPromptShowsOnce() {
        screen();
        answer(155, "已到期");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ExpirePromptDialog);
        assertTrue(first.isShowing());
        assertTrue(SaasSalesApp.isShowingExpirePromptDialog());
        // The second 155 finds the flag already set, so no new dialog may appear and the latest
        // dialog must still be the first one.
        answer(155, "已到期");
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void limitCodeShowsTheLimitDialog() {
        BaseActivity screen = screen();
        answer(180, "超出限制");
        // One more idle lets a pending fragment commit run before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("limitUseDialog"));
    }

    @Test
    public void code999ShowsTheUpdateTip() {
        screen();
        answer(999, "请更新到最新版本");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("请更新到最新版本", message.getText().toString());
        // 999 only shows the tip and must leave the session token in place.
        assertFalse(SpUtils.getString("sp_auth").isEmpty());
    }
}
