/*
 * Starts a local HTTP server on a free port for each test and points the app at it through a
 * system property, so real service calls travel the network stack. The `status` and `body` fields
 * are read by the server's handler on every request, so each test sets them before it subscribes.
 * `await` puts the call through `ResponseTransformer`, subscribes a `Result` that records which
 * `HttpObserver` callbacks ran, and pumps the Robolectric main looper until `onFinish` has fired.
 * The duplicate-POST tests also clear the static parameter list in `RetrofitProvider` first,
 * because that list outlives a single test.
 */
package cn.solsarex.android.common.http.flowable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Flowable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.solsarex.android.common.http.RetrofitProvider;
import cn.solsarex.android.saas.sales_only.SaasSalesApp;
import cn.solsarex.android.saas.sales_only.entity.ResponseData;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.SalesSettings;
import cn.solsarex.android.saas.sales_only.service.SalesOrderService;
import cn.solsarex.android.saas.sales_only.service.SystemConfigService;

/**
 * How a server answer reaches a subscriber: the envelope (code 100 = success) through ResponseTransformer into the
 * common HttpObserver, and HTTP and network failures, on a real request to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpObserverTest {

    /**
     * Created fresh before each test and stopped after it, so no request or handler carries over
     * between tests.
     */
    private HttpServer http;
    /**
     * Read by the handler when a request arrives, not when the context is created, so changing
     * these fields between calls changes the next answer.
     */
    private int status;
    private String body;

    /** What one call delivered. */
    static class Result<T> extends HttpObserver<T> {
        /**
         * Set only by `onSucceed`; it stays false on an API code, an HTTP error or a network
         * failure.
         */
        boolean succeeded;
        T data;
        /**
         * Boxed, so it stays null when no server envelope code was delivered, as the HTTP 500 test
         * expects.
         */
        Integer apiCode;
        /**
         * The code-101 test expects both this and `apiCode` to be set, so one API failure is
         * expected to reach both `onApiException` and `onFailed`.
         */
        String failed;
        /**
         * A counter rather than a flag, so that `await` can tell a call that finished twice from
         * one that finished once.
         */
        int finished;

        @Override
        protected void onSucceed(T t) {
            succeeded = true;
            data = t;
        }

        @Override
        protected void onApiException(android.content.Context context, Integer code, String errMsg, T t) {
            apiCode = code;
        }

        @Override
        protected void onFailed(Throwable e, String errMsg) {
            failed = errMsg;
        }

        @Override
        protected void onFinish() {
            finished++;
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the operating system pick a free port, so parallel or repeated runs do not
        // collide; a backlog of 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so whichever endpoint a service calls gets the same
        // status and body.
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // With an empty body the length is 0, which `HttpServer` treats as a chunked body of
            // unknown length rather than no body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        System.setProperty(SaasSalesApp.BASE_URL_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    private Result<SalesSettings> call(int status, String body) {
        this.status = status;
        this.body = body;
        // Every status and body case goes through this one endpoint, so the tests differ only in
        // what the server answers.
        return await(SystemConfigService.INSTANCE.getSalesSettings());
    }

    /** Sends a sales order write (on the client that drops a repeated POST) and returns what it delivered. */
    private Result<SalesOrder> write(Flowable<ResponseData<SalesOrder>> call) {
        this.status = 200;
        this.body = "{\"code\":100,\"msg\":\"ok\",\"data\":{}}";
        return await(call);
    }

    /**
     * The subscription and the looper pumping happen on the test thread; callbacks posted to the
     * main looper run only when `idle` is called.
     */
    private static <T> Result<T> await(Flowable<ResponseData<T>> call) {
        Result<T> result = new Result<>();
        call.compose(ResponseTransformer.<T>transform()).subscribe(result);
        // A 10-second deadline: if the call never finishes, the loop exits with `finished` still 0
        // and the assertion fails instead of hanging.
        long end = System.currentTimeMillis() + 10_000;
        while (result.finished == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the network thread time to progress between looper pumps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals("the call ends exactly once", 1, result.finished);
        return result;
    }

    @Test
    public void code100DeliversTheData() {
        Result<SalesSettings> r = call(200, "{\"code\":100,\"msg\":\"ok\",\"data\":{\"company_id\":\"7\",\"is_show_tip\":\"1\"}}");
        assertTrue(r.succeeded);
        assertEquals("7", r.data.getCompany_id());
        assertNull(r.failed);
    }

    @Test
    public void code100WithoutDataStillSucceeds() {
        Result<SalesSettings> r = call(200, "{\"code\":100,\"msg\":\"ok\"}");
        assertTrue(r.succeeded);
        assertNull(r.data);
        assertNull(r.failed);
    }

    @Test
    public void anyOtherCodeFailsWithTheServersMessage() {
        // A 101 envelope still comes with HTTP 200, so only the envelope code turns it into a
        // failure, and the test expects the server's message as a toast.
        Result<SalesSettings> r = call(200, "{\"code\":101,\"msg\":\"名称已存在\",\"data\":null}");
        assertEquals(false, r.succeeded);
        assertEquals(Integer.valueOf(101), r.apiCode);
        assertEquals("名称已存在", r.failed);
        assertEquals("名称已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpErrorIsNoServerCode() {
        // The body "oops" is not JSON at all; the 500 status alone decides the message, and no
        // envelope code reaches `apiCode`.
        Result<SalesSettings> r = call(500, "oops");
        assertEquals(false, r.succeeded);
        assertNull(r.apiCode);
        assertEquals("服务器异常(500)，请稍后重试", r.failed);
    }

    @Test
    public void unreachableServerIsANetworkFailure() {
        // The server is stopped before the call, so the connection is refused and the
        // network-failure message is expected.
        http.stop(0);
        Result<SalesSettings> r = call(200, "");
        assertEquals(false, r.succeeded);
        assertEquals("网络连接失败，请检查网络", r.failed);
    }

    @Test
    public void aSavedOrderCanBeModifiedWithTheSameFields() {
        RetrofitProvider.mParamList.clear();
        SalesOrderParams order = new SalesOrderParams();
        // The same parameter object goes through `save` and then `modify`; the test expects
        // neither to fail, so equal fields on different endpoints are not treated as a repeat.
        assertNull(write(SalesOrderService.INSTANCE.save(order)).failed);
        assertNull(write(SalesOrderService.INSTANCE.modify(order)).failed);
    }

    @Test
    public void aRepeatedPostFailsAsCancelled() throws IOException {
        RetrofitProvider.mParamList.clear();
        status = 200;
        body = "{\"code\":100,\"msg\":\"ok\"}";
        okhttp3.Call.Factory client = RetrofitProvider.newInstanceRemoveDuplicate(SaasSalesApp.getBASE_URL(), null).callFactory();
        okhttp3.Request save = new okhttp3.Request.Builder().url(SaasSalesApp.getBASE_URL() + "/sell/save")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"), "{}")).build();
        // The first POST goes through; closing the response releases the connection before the
        // identical second request.
        client.newCall(save).execute().close();
        try {
            client.newCall(save).execute().close();
            org.junit.Assert.fail("the repeated POST was sent");
        } catch (IOException e) {
            // OkHttp reports a cancelled call as an `IOException` with the message "Canceled".
            assertEquals("Canceled", e.getMessage());
        }
    }
}
