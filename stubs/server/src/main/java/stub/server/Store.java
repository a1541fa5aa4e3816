// Stand-in for the sales back end: its records, held in memory and seeded from seed.json, with the helpers areas share.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Tables of JSON records by name ("user", "company", "warehouse", "sell", ...). Each array at the top
 * of seed.json is a table; any other top-level entry goes to config. Records carry company_id so that
 * Req.mine() can scope them. New ids come from one counter starting above the seeded ids (which stay below 1000).
 */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** Seed entries that are not tables (aes_key, app_version). */
    public final JsonObject config = new JsonObject();
    /** Session token -> {token, user_id, company_id}. */
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** Made-up SMS codes by "purpose:phone" (purpose login or reset). */
    final Map<String, String> smsCodes = new HashMap<>();
    private long lastId = 1000;
    private final Random random = new Random();

    static Store seed(InputStream in) {
        Store db = new Store();
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> t = db.table(e.getKey());
                e.getValue().getAsJsonArray().forEach(x -> t.add(x.getAsJsonObject()));
            } else {
                db.config.add(e.getKey(), e.getValue());
            }
        }
        return db;
    }

    // ---- records ----

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JsonObject find(String table, String field, String value) {
        for (JsonObject o : table(table)) {
            if (value != null && value.equals(s(o, field))) {
                return o;
            }
        }
        return null;
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return table(table).stream().filter(p).collect(Collectors.toList());
    }

    /** Stores a record, giving it a new id under idField when it has none; returns it. */
    public JsonObject insert(String table, String idField, JsonObject rec) {
        if (idField != null && (s(rec, idField) == null || s(rec, idField).isEmpty())) {
            rec.addProperty(idField, newId());
        }
        table(table).add(rec);
        return rec;
    }

    public boolean remove(String table, JsonObject rec) {
        return table(table).remove(rec);
    }

    public String newId() {
        return String.valueOf(++lastId);
    }

    /** An order number: prefix, today's date, a new id. */
    public String orderNo(String prefix) {
        return prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + newId();
    }

    public String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Makes up a 6-digit SMS code for the phone, records it and prints it to the log. */
    String sendSms(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(purpose + ":" + phone, code);
        System.out.println("[server] SMS " + purpose + " code for " + phone + ": " + code);
        return code;
    }

    /** True (and the code is used up) when code is the last one sent to the phone for the purpose. */
    boolean takeSms(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code != null && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    // ---- helpers for areas ----

    /** A field as a string, or null. */
    public static String s(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as a string, or def when absent or blank. */
    public static String s(JsonObject o, String field, String def) {
        String v = s(o, field);
        return v == null || v.isBlank() ? def : v;
    }

    /** A record from name/value pairs, e.g. obj("name", "x", "count", 2). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add(String.valueOf(kv[i]), Api.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** A list page in the shape of the app's ListData: {"start": start, "list": [...]}; start/limit come from the request. */
    public static JsonObject page(List<JsonObject> all, Req r) {
        int start = Math.max(0, r.num("start", 0));
        long limit = Math.max(0, r.num("limit", Integer.MAX_VALUE));
        JsonArray list = new JsonArray();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("start", start);
        o.add("list", list);
        return o;
    }

    /** A numeric field as a BigDecimal (0 when absent or blank). */
    public static BigDecimal dec(JsonObject o, String field) {
        String v = s(o, field);
        return v == null || v.isBlank() ? BigDecimal.ZERO : new BigDecimal(v.trim());
    }

    public static BigDecimal sum(Collection<JsonObject> list, String field) {
        BigDecimal t = BigDecimal.ZERO;
        for (JsonObject o : list) {
            t = t.add(dec(o, field));
        }
        return t;
    }

    /** An amount as the app shows it: two decimals. */
    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- stock and customer balances, moved by the orders of several areas ----

    /**
     * Adds packages and weight (negative to take out) to the stock row of product x warehouse x batch,
     * creating the row when there is none; stock may go below zero, as the app checks it before selling.
     */
    public void moveStock(String companyId, String warehouseId, String productId, String batch,
                          BigDecimal packages, BigDecimal weight) {
        String b = batch == null ? "" : batch;
        JsonObject st = stockRow(companyId, warehouseId, productId, b);
        if (st == null) {
            st = insert("stock", "stock_id", obj("company_id", companyId, "product_id", productId,
                    "warehouse_id", warehouseId, "batch_number", b, "quantity", "0", "weight", "0.00", "cost_price", "0.00"));
        }
        st.addProperty("quantity", dec(st, "quantity").add(packages).stripTrailingZeros().toPlainString());
        st.addProperty("weight", money(dec(st, "weight").add(weight)));
    }

    /** The stock row of product x warehouse x batch ("" for none), or null. */
    public JsonObject stockRow(String companyId, String warehouseId, String productId, String batch) {
        return table("stock").stream().filter(o -> companyId.equals(s(o, "company_id"))
                        && batch.equals(s(o, "batch_number", "")) && productId.equals(s(o, "product_id"))
                        && java.util.Objects.equals(warehouseId, s(o, "warehouse_id")))
                .findFirst().orElse(null);
    }

    /** An order answer with the contact lines its slip prints: the company's tel and address, the order's warehouse keeper. */
    public JsonObject contact(JsonObject company, JsonObject order) {
        order.addProperty("tel", s(company, "tel", ""));
        order.addProperty("address", s(company, "address", ""));
        order.addProperty("charge_user_name", s(find("warehouse", "warehouse_id", s(order, "warehouse_id")), "charge_user_name", ""));
        return order;
    }

    /** Adds to a customer's owed balance (amount_owed, total_owed); nothing for no customer (blank or "0"). */
    public void addOwed(String companyId, String customId, BigDecimal amount) {
        JsonObject c = find("customer", "custom_id", customId);
        if (c != null && companyId.equals(s(c, "company_id"))) {
            c.addProperty("amount_owed", money(dec(c, "amount_owed").add(amount)));
            c.addProperty("total_owed", money(dec(c, "total_owed").add(amount)));
        }
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
