// Stand-in for the sales back end: the table of paths it answers, filled by one Area class per area of the app.
package stub.server;

import java.util.HashMap;
import java.util.Map;

/**
 * An Area registers its paths here. get/post need a signed-in session (Auth header) whose company is
 * still paid; openGet/openPost are for the calls made before login.
 */
public final class Routes {

    public interface Handler {
        /** Returns the data of the envelope (a record, a list page, a string, or null for none). */
        Object handle(Req r) throws Exception;
    }

    public interface Area {
        void register(Routes routes);
    }

    static final class Route {
        final Handler handler;
        final boolean signedIn;

        Route(Handler handler, boolean signedIn) {
            this.handler = handler;
            this.signedIn = signedIn;
        }
    }

    private final Map<String, Route> map = new HashMap<>();

    public void get(String path, Handler h) {
        add("GET", path, h, true);
    }

    public void post(String path, Handler h) {
        add("POST", path, h, true);
    }

    public void openGet(String path, Handler h) {
        add("GET", path, h, false);
    }

    public void openPost(String path, Handler h) {
        add("POST", path, h, false);
    }

    private void add(String method, String path, Handler h, boolean signedIn) {
        String key = method + " " + (path.startsWith("/") ? path : "/" + path);
        if (map.put(key, new Route(h, signedIn)) != null) {
            throw new IllegalStateException("path registered twice: " + key);
        }
    }

    Route find(String method, String path) {
        return map.get(method + " " + path);
    }
}
