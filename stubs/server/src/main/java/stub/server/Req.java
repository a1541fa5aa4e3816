// Stand-in for the sales back end: one request as the app sends it (query, form, multipart or JSON body, Auth header).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Parameters are read by name from the query string, a url-encoded form (@Field), multipart text
 * parts (@Part) and the top level of a JSON body (@Body), in that order.
 */
public final class Req {
    public final Store db;
    public final String method;
    public final String path;
    /** The Auth header (the session token), or "". */
    public final String auth;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Part> parts = new LinkedHashMap<>();
    private JsonElement body;

    /** Set for signed-in paths: the session, its user, and its company and membership (null while the user has none). */
    public JsonObject session;
    public JsonObject user;
    public JsonObject company;
    public JsonObject member;

    /** One multipart part; text parts are also readable through str(). */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    Req(Store db, HttpExchange ex) throws IOException {
        this.db = db;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        String a = ex.getRequestHeaders().getFirst("Auth");
        this.auth = a == null ? "" : a.trim();
        addEncoded(ex.getRequestURI().getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (raw.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            addEncoded(new String(raw, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            readMultipart(raw, ex.getRequestHeaders().getFirst("Content-Type"));
        } else {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                body = JsonParser.parseString(text);
            }
        }
    }

    private void addEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    // The body is read as ISO-8859-1 so that string offsets are byte offsets.
    private void readMultipart(byte[] raw, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int pos = all.indexOf(sep);
        while (pos >= 0) {
            int start = pos + sep.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf(sep, start);
            if (next < 0) {
                break;
            }
            String chunk = all.substring(start + 2, next - 2); // drop the CRLF after the separator and before the next
            int split = chunk.indexOf("\r\n\r\n");
            String head = split < 0 ? chunk : chunk.substring(0, split);
            byte[] data = (split < 0 ? "" : chunk.substring(split + 4)).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(head, "name");
            String filename = headerValue(head, "filename");
            String ctype = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
            if (ctype.equals(head)) {
                ctype = "";
            }
            Part part = new Part(name, filename, ctype, data);
            parts.put(name, part);
            if (filename == null) {
                String text = new String(data, StandardCharsets.UTF_8);
                // A String @Part goes through the Gson converter, so it arrives as a JSON string.
                if (ctype.contains("json") && text.startsWith("\"")) {
                    text = JsonParser.parseString(text).getAsString();
                }
                params.computeIfAbsent(name, x -> new ArrayList<>()).add(text);
            }
            pos = next;
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** The named parameter, or null when absent. */
    public String str(String name) {
        List<String> v = params.get(name);
        if (v != null && !v.isEmpty()) {
            return v.get(0);
        }
        if (body != null && body.isJsonObject()) {
            JsonElement e = body.getAsJsonObject().get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
        }
        return null;
    }

    /** The named parameter, or def when absent or blank. */
    public String str(String name, String def) {
        String v = str(name);
        return v == null || v.isBlank() ? def : v;
    }

    /** Every value sent under the name (repeated fields, or a JSON array). */
    public List<String> strs(String name) {
        List<String> v = params.get(name);
        if (v != null) {
            return v;
        }
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has(name)
                && body.getAsJsonObject().get(name).isJsonArray()) {
            List<String> out = new ArrayList<>();
            body.getAsJsonObject().getAsJsonArray(name).forEach(e -> out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString()));
            return out;
        }
        String one = str(name);
        return one == null ? Collections.emptyList() : List.of(one);
    }

    public int num(String name, int def) {
        String v = str(name);
        try {
            return v == null || v.isBlank() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Api.Fail("参数 " + name + " 不是数字");
        }
    }

    /** The named parameter; a failure when it is absent or blank. */
    public String need(String name) {
        String v = str(name);
        if (v == null || v.isBlank()) {
            throw new Api.Fail("缺少参数 " + name);
        }
        return v;
    }

    /** The JSON body as an object (empty when there is none). */
    public JsonObject json() {
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** The JSON body as sent (object, array or null). */
    public JsonElement jsonBody() {
        return body;
    }

    /** A multipart part (e.g. the uploaded file), or null. */
    public Part part(String name) {
        return parts.get(name);
    }

    public String userId() {
        return Store.s(user, "user_id");
    }

    public String companyId() {
        return session == null ? null : Store.s(session, "company_id");
    }

    public String shopId() {
        return member == null ? null : Store.s(member, "shop_id");
    }

    /** The records of a table that belong to the session's company. */
    public List<JsonObject> mine(String table) {
        String c = companyId();
        return db.table(table).stream().filter(o -> c != null && c.equals(Store.s(o, "company_id")))
                .collect(Collectors.toList());
    }

    /** A record of the session's company by id; a failure when there is none. */
    public JsonObject mineById(String table, String idField, String id) {
        JsonObject o = db.find(table, idField, id);
        if (o == null || !java.util.Objects.equals(Store.s(o, "company_id"), companyId())) {
            throw new Api.Fail("记录不存在");
        }
        return o;
    }

    /** For the log: the parameters as sent. */
    String describe() {
        StringBuilder b = new StringBuilder();
        params.forEach((k, v) -> b.append(k).append('=').append(v.size() == 1 ? v.get(0) : v).append(' '));
        parts.values().stream().filter(p -> p.filename != null)
                .forEach(p -> b.append(p.name).append("=<file ").append(p.filename).append(", ").append(p.data.length).append(" bytes> "));
        if (body != null) {
            b.append(body);
        }
        return b.toString().trim();
    }
}
