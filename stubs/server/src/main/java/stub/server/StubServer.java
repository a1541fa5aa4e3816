// Stand-in for the sales back end the app calls through Retrofit at SaasSalesApp.BASE_URL:
// the JDK's HTTP server, records in memory seeded from seed.json, one Area class per area of the app.
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

public final class StubServer {

    /** Each area registers its own paths (made anew for each server); a new area is one class and one entry here. */
    static final List<Supplier<Routes.Area>> AREAS = List.of(
            AuthArea::new,
            HomeArea::new,
            SellArea::new,
            SellGoodsArea::new,
            BoardArea::new,
            SellReturnArea::new,
            SellDetailArea::new,
            GiveArea::new,
            ReturnGivePrintArea::new,
            CustomerArea::new,
            FinanceArea::new,
            FinanceDocArea::new,
            FinancePrintArea::new,
            MyArea::new,
            MallArea::new,
            DuomaiArea::new,
            PaySettingsArea::new,
            StockArea::new,
            SummaryArea::new,
            LossArea::new,
            ComplainArea::new,
            CarArea::new,
            BrevityArea::new
    );

    private static volatile StubServer current;

    public final Store db;
    private final Routes routes = new Routes();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            db = Store.seed(in);
        }
        for (Supplier<Routes.Area> a : AREAS) {
            a.get().register(routes);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with freshly seeded records on the port (0 = any free port). */
    public static synchronized StubServer start(int port) throws IOException {
        current = new StubServer(port);
        System.out.println("[server] sales back-end stand-in listening on " + current.baseUrl());
        return current;
    }

    /** The server started last. */
    public static StubServer current() {
        return current;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last made up for the phone; purpose "login" (loginRegCode) or "reset" (resetCode). */
    public static String smsCode(String purpose, String phone) {
        synchronized (current.db) {
            return current.db.smsCodes.get(purpose + ":" + phone);
        }
    }

    /** For tests only: marks a stored record (a payment, a recharge) as paid. No path the app calls does this. */
    public static void markPaid(String table, String idField, String id) {
        synchronized (current.db) {
            JsonObject o = current.db.find(table, idField, id);
            if (o == null) {
                throw new IllegalArgumentException("no " + table + " with " + idField + "=" + id);
            }
            o.addProperty("paid", "1");
        }
    }

    /** For tests only: sets a company's paid-until date (yyyy-MM-dd); calls after that date answer code 155. */
    public static void setPaidUntil(String companyId, String date) {
        synchronized (current.db) {
            current.db.find("company", "company_id", companyId).addProperty("paid_until", date);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        String log;
        synchronized (db) {
            Req r = null;
            try {
                r = new Req(db, ex);
                Routes.Route route = routes.find(r.method, r.path);
                if (route == null) {
                    status = 404;
                    throw new Api.Fail("stand-in has no path " + r.method + " " + r.path);
                }
                if (route.signedIn) {
                    AuthArea.signIn(r);
                }
                out = Api.envelope(Api.OK, "success", route.handler.handle(r));
            } catch (Api.Fail f) {
                out = Api.envelope(f.code, f.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = Api.envelope(Api.FAIL, "stand-in error: " + e, null);
            }
            log = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + (r == null ? "" : r.describe());
        }
        System.out.println("[server] " + log + " -> " + (out.length() > 300 ? out.substring(0, 300) + "..." : out));
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Start command: java -cp ... stub.server.StubServer [port]  (default 0 = any free port; the URL is printed). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }
}
