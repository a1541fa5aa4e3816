// Stand-in for the sales back end: customers, customer types, shops and staff lists, phone change and
// the e-sign certification link; car numbers and the billing screen's customer list are in SellArea.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A "customer" record holds what CustomerSaveParams sent (type_id, area_id, state "0" in use / "1" stopped,
 * init_amount opening debt, link_custom_list, car_number, user_ids maintainers, ...) plus init_owed,
 * what is left of the opening debt. Opening-debt changes are kept in "init_amount_record".
 * E-sign certification is a paid outside service: a company needs esign_open "1" (else 117), which nothing
 * here opens, and a certification left of its paid packages (else 116, MyArea.certificationsLeft); each use
 * is logged in cert_log.
 */
final class CustomerArea implements Routes.Area {

    /** Keys handed out by changeCustomPhoneCheck -> custom_id. */
    private final Map<String, String> phoneKeys = new HashMap<>();

    @Override
    public void register(Routes r) {
        r.get("/custom/index", q -> Store.page(customers(q, q.str("keyword"), q.str("type_id"), q.str("area_id"), q.str("state"), "1".equals(q.str("need_san"))), q));
        r.get("/custom/getCustomListByName", q -> Store.page(customers(q, q.str("name"), null, null, "1", false), q));
        r.get("/custom/usualList", q -> {
            List<JsonObject> list = customers(q, q.str("keyword"), null, null, "1", false);
            list.sort(Comparator.comparing((JsonObject c) -> -Store.dec(c, "is_star").intValue()));
            return Store.page(list, q);
        });
        r.post("/custom/setUsual", q -> {
            for (String id : q.strs("custom_ids")) {
                q.mineById("customer", "custom_id", id).addProperty("is_star", "1".equals(q.str("state")) ? 1 : 0);
            }
            return null;
        });
        r.get("/custom/detail", q -> view(q, q.mineById("customer", "custom_id", q.need("custom_id"))));
        r.post("/custom/save", q -> save(q, null));
        r.post("/custom/editSave", q -> save(q, q.mineById("customer", "custom_id", q.need("custom_id"))));
        r.post("/custom/delete", this::delete);
        r.get("/custom/getInitList", q -> Store.page(q.mine("init_amount_record").stream()
                .filter(o -> Objects.equals(q.str("custom_id"), Store.s(o, "custom_id")))
                .sorted(Comparator.comparing((JsonObject o) -> Store.s(o, "create_time", "")).reversed())
                .collect(Collectors.toList()), q));
        r.get("/custom/checkCustomLink", this::checkLink);
        r.get("/custom/getCustomLinkCustomList", q -> {
            JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
            List<JsonObject> list = q.mine("customer").stream().filter(o -> linkedIds(c).contains(Store.s(o, "custom_id")))
                    .map(o -> view(q, o)).collect(Collectors.toList());
            return Store.page(list, q);
        });
        r.get("/custom/setCustomSave", q -> {
            for (String id : q.need("custom_ids").split(",")) {
                q.mineById("customer", "custom_id", id.trim()).addProperty("user_ids", q.str("user_ids", ""));
            }
            return null;
        });
        r.post("/custom/importCustom", this::importCustomers);
        r.post("/custom/changeCustomPhoneCheck", q -> {
            JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
            if (!q.db.takeSms("reset", Store.s(c, "phone"), q.need("code"))) {
                throw new Api.Fail("验证码错误");
            }
            String key = q.db.token();
            phoneKeys.put(key, Store.s(c, "custom_id"));
            return Store.obj("key", key);
        });
        r.post("/custom/changeCustomPhone", this::changePhone);
        r.get("/customType/index", q -> Store.page(q.mine("customer_type").stream()
                .filter(t -> q.str("keyword", "").isEmpty() || Store.s(t, "name", "").contains(q.str("keyword")))
                .collect(Collectors.toList()), q));
        r.post("/customType/save", q -> {
            String name = q.need("name").trim();
            if (q.mine("customer_type").stream().anyMatch(t -> name.equals(Store.s(t, "name")))) {
                throw new Api.Fail("分类名称已存在");
            }
            return q.db.insert("customer_type", "type_id", Store.obj("company_id", q.companyId(), "name", name, "note", q.str("note", "")));
        });
        r.post("/customType/delete", q -> {
            JsonObject t = q.mineById("customer_type", "type_id", q.need("type_id"));
            if (q.mine("customer").stream().anyMatch(c -> Objects.equals(Store.s(t, "type_id"), Store.s(c, "type_id")))) {
                throw new Api.Fail("该分类下还有客户，不能删除");
            }
            q.db.remove("customer_type", t);
            return null;
        });
        r.get("/shop/getValidShopState", q -> Store.obj("is_only_one_shop", q.mine("shop").size() == 1 ? "1" : "0"));
        r.get("/shop/index", q -> Store.page(q.mine("shop").stream()
                .filter(s -> q.str("name", "").isEmpty() || Store.s(s, "name", "").contains(q.str("name")))
                .map(s -> Store.obj("shop_id", Store.s(s, "shop_id"), "name", Store.s(s, "name")))
                .collect(Collectors.toList()), q));
        r.get("/user/userList", q -> Store.page(staff(q, q.str("name"), null), q));
        r.post("/eSign/getCertAddress", q -> certAddress(q, q.mineById("customer", "custom_id", q.need("custom_id")), q.str("auth_type", "2")));
    }

    /** The company's customers matching the filters, as the app's Customer; need_san puts the walk-in customer (id 0) first. */
    static List<JsonObject> customers(Req q, String keyword, String typeId, String areaId, String state, boolean withWalkIn) {
        List<JsonObject> list = q.mine("customer").stream()
                .filter(c -> keyword == null || keyword.isEmpty() || Store.s(c, "name", "").contains(keyword)
                        || Store.s(c, "phone", "").contains(keyword) || Store.s(c, "custom_no", "").contains(keyword))
                .filter(c -> typeId == null || typeId.isEmpty() || typeId.equals(Store.s(c, "type_id")))
                .filter(c -> areaId == null || areaId.isEmpty() || Store.s(c, "area_id", "").startsWith(areaId))
                .filter(c -> state == null || state.isEmpty() || state.equals(Store.s(c, "state", "0")))
                .sorted(Comparator.comparing((JsonObject c) -> Long.parseLong(Store.s(c, "custom_id"))).reversed())
                .map(c -> view(q, c))
                .collect(Collectors.toList());
        if (withWalkIn) {
            list.add(0, Store.obj("custom_id", "0", "name", "散客", "state", "0"));
        }
        return list;
    }

    /** A customer as answered: the stored record with its current debt, advance balance and type name. */
    static JsonObject view(Req q, JsonObject c) {
        JsonObject v = c.deepCopy();
        String id = Store.s(c, "custom_id");
        List<JsonObject> docs = Ledger.docs(q, id);
        BigDecimal owed = Ledger.owed(q, id);
        long owedCount = docs.stream().filter(d -> Store.dec(d, "owed_amount").signum() != 0).count()
                + (Ledger.initOwed(c).signum() != 0 ? 1 : 0);
        v.addProperty("amount_owed", Store.money(owed));
        v.addProperty("total_owed", Store.money(owed));
        v.addProperty("owed_count", String.valueOf(owedCount));
        v.addProperty("init_owed", Store.money(Ledger.initOwed(c)));
        v.addProperty("amount_prepare", Store.money(Ledger.unusedPrepare(q, id).stream()
                .map(Ledger::prepareLeft).reduce(BigDecimal.ZERO, BigDecimal::add)));
        v.addProperty("type_name", Store.s(q.db.find("customer_type", "type_id", Store.s(c, "type_id")), "name", ""));
        if (!v.has("is_star")) {
            v.addProperty("is_star", 0);
        }
        return v;
    }

    /** Add (existing null) or edit a customer from the CustomerSaveParams body. */
    private Object save(Req q, JsonObject existing) {
        JsonObject body = q.json();
        String name = Store.s(body, "name", existing == null ? null : Store.s(existing, "name"));
        if (name == null || name.isBlank()) {
            throw new Api.Fail("请输入客户名称");
        }
        String selfId = existing == null ? null : Store.s(existing, "custom_id");
        if (q.mine("customer").stream().anyMatch(c -> name.trim().equals(Store.s(c, "name")) && !Objects.equals(selfId, Store.s(c, "custom_id")))) {
            throw new Api.Fail("客户名称已存在");
        }
        String typeId = Store.s(body, "type_id");
        if (typeId != null && !typeId.isEmpty() && !"0".equals(typeId)) {
            q.mineById("customer_type", "type_id", typeId);
        }
        JsonObject c = existing != null ? existing : Store.obj("company_id", q.companyId(), "state", "0", "is_star", 0,
                "init_amount", "0.00", "amount_owed", "0.00", "total_owed", "0.00", "risk_amount", "0.00",
                "create_time", Store.now(), "atime", Store.now(),
                "create_user_id", q.userId());
        BigDecimal oldInit = existing == null ? BigDecimal.ZERO : Store.dec(existing, "init_amount");
        BigDecimal oldOwed = existing == null ? BigDecimal.ZERO : Ledger.initOwed(existing);
        long oldCycle = existing == null ? -1 : Ledger.cycleDays(existing);
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getValue().isJsonNull() && !List.of("custom_id", "company_id", "init_owed", "amount_owed", "total_owed").contains(e.getKey())) {
                c.add(e.getKey(), e.getValue());
            }
        }
        c.addProperty("name", name.trim());
        if (existing != null && Ledger.cycleDays(c) != oldCycle) {
            Ledger.cycleChanged(q, c, oldCycle, "1".equals(Store.s(body, "is_reset_sell_pay_tdate")));
        }
        BigDecimal init = openingDebt(body, oldInit);
        c.addProperty("init_amount", Store.money(init));
        if (existing == null) {
            q.db.insert("customer", "custom_id", c);
        }
        if (init.compareTo(oldInit) != 0) {
            c.addProperty("init_owed", Store.money(oldOwed.add(init.subtract(oldInit))));
            q.db.addOwed(q.companyId(), Store.s(c, "custom_id"), init.subtract(oldInit));
            String shopId = Store.s(body, "shop_ids", q.shopId());
            q.db.insert("init_amount_record", "id", Store.obj("company_id", q.companyId(), "custom_id", Store.s(c, "custom_id"),
                    "shop_id", shopId, "shop_name", Ledger.shopName(q, shopId),
                    "before_init_amount", Store.money(oldInit), "init_amount", Store.money(init),
                    "note", Store.s(body, "init_note", ""), "tdate", Store.s(body, "tdate", Store.today()),
                    "create_user_name", Store.s(q.user, "name"), "create_time", Store.now()));
        }
        return view(q, c);
    }

    /** The opening debt sent: per shop (is_shop_init_amount "1") the sum of shop_init_amount_list, else init_amount. */
    private static BigDecimal openingDebt(JsonObject body, BigDecimal old) {
        if ("1".equals(Store.s(body, "is_shop_init_amount")) && body.has("shop_init_amount_list") && body.get("shop_init_amount_list").isJsonArray()) {
            BigDecimal t = BigDecimal.ZERO;
            for (JsonElement e : body.getAsJsonArray("shop_init_amount_list")) {
                t = t.add(Store.dec(e.getAsJsonObject(), "init_amount"));
            }
            return t;
        }
        return body.has("init_amount") && !body.get("init_amount").isJsonNull() ? Store.dec(body, "init_amount") : old;
    }

    private Object delete(Req q) {
        JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
        String id = Store.s(c, "custom_id");
        if (Ledger.owed(q, id).signum() != 0) {
            throw new Api.Fail("该客户还有欠款，不能删除");
        }
        if (!Ledger.docs(q, id).isEmpty() || q.mine("receipt").stream().anyMatch(r -> id.equals(Store.s(r, "custom_id")))) {
            throw new Api.Fail("该客户已有单据，不能删除，可停用");
        }
        q.db.remove("customer", c);
        return null;
    }

    private static List<String> linkedIds(JsonObject c) {
        List<String> ids = new java.util.ArrayList<>();
        if (c.has("link_custom_list") && c.get("link_custom_list").isJsonArray()) {
            c.getAsJsonArray("link_custom_list").forEach(e -> ids.add(Store.s(e.getAsJsonObject(), "custom_id")));
        }
        return ids;
    }

    /** Customers to link must exist, not be the customer itself, and not be linked to another customer already. */
    private Object checkLink(Req q) {
        String self = q.need("custom_id");
        for (String id : Arrays.asList(q.str("link_custom_ids", "").split(","))) {
            if (id.isBlank()) {
                continue;
            }
            JsonObject other = q.mineById("customer", "custom_id", id.trim());
            if (id.trim().equals(self)) {
                throw new Api.Fail("不能关联客户自己");
            }
            for (JsonObject c : q.mine("customer")) {
                if (!self.equals(Store.s(c, "custom_id")) && linkedIds(c).contains(id.trim())) {
                    throw new Api.Fail(Store.s(other, "name") + "已关联到" + Store.s(c, "name"));
                }
            }
        }
        return null;
    }

    /** The body {"customs":[{"name","phone"}]}: adds those whose name is not yet a customer; answers how many were added. */
    private Object importCustomers(Req q) {
        int added = 0;
        JsonElement list = q.json().get("customs");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                String name = Store.s(e.getAsJsonObject(), "name", "").trim();
                if (name.isEmpty() || q.mine("customer").stream().anyMatch(c -> name.equals(Store.s(c, "name")))) {
                    continue;
                }
                q.db.insert("customer", "custom_id", Store.obj("company_id", q.companyId(), "name", name,
                        "phone", Store.s(e.getAsJsonObject(), "phone", ""), "state", "0", "is_star", 0, "init_amount", "0.00",
                        "amount_owed", "0.00", "total_owed", "0.00",
                        "risk_amount", "0.00", "create_time", Store.now(), "atime", Store.now(), "create_user_id", q.userId()));
                added++;
            }
        }
        return Store.obj("count", added);
    }

    /** Step two of the phone change: the key from step one and the code sent to the new phone; a certified customer must certify again. */
    private Object changePhone(Req q) {
        JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
        if (!Objects.equals(phoneKeys.get(q.str("key")), Store.s(c, "custom_id"))) {
            throw new Api.Fail("请先验证原手机号");
        }
        String phone = q.need("phone");
        if (!q.db.takeSms("reset", phone, q.need("code"))) {
            throw new Api.Fail("验证码错误");
        }
        Object answer = "1".equals(Store.s(c, "cert_status")) ? certAddress(q, c, "2")
                : Store.obj("cert_id", "", "url", q.str("redirect_url", ""), "short_url", q.str("redirect_url", ""));
        phoneKeys.remove(q.str("key"));
        c.addProperty("phone", phone);
        return answer;
    }

    /** A certification link for the customer (auth_type 1 also texts it to the customer); uses one paid certification. */
    private static Object certAddress(Req q, JsonObject c, String authType) {
        if (!"1".equals(Store.s(q.company, "esign_open"))) {
            throw new Api.Fail(117, "未开通电子签名服务");
        }
        if (MyArea.certificationsLeft(q) <= 0) {
            throw new Api.Fail(116, "实名认证次数不足，请购买套餐");
        }
        q.db.insert("cert_log", "log_id", Store.obj("company_id", q.companyId(), "custom_id", Store.s(c, "custom_id"),
                "deal_user_name", Store.s(c, "name"), "create_time", Store.now()));
        String certId = q.db.newId();
        String url = StubServer.current().baseUrl() + "/eSign/cert?cert_id=" + certId;
        q.db.insert("esign_cert", "cert_id", Store.obj("cert_id", certId, "company_id", q.companyId(), "custom_id", Store.s(c, "custom_id"),
                "auth_type", authType, "url", url, "create_time", Store.now()));
        c.addProperty("cert_status", "0");
        if ("1".equals(authType)) {
            System.out.println("[server] SMS cert link for " + Store.s(c, "phone") + ": " + url);
        }
        return Store.obj("cert_id", certId, "url", url, "short_url", url);
    }

    /** Members of the session's company as the app's Employee. */
    static List<JsonObject> staff(Req q, String name, String shopId) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject u : q.db.table("user")) {
            if (name != null && !name.isEmpty() && !Store.s(u, "name", "").contains(name)) {
                continue;
            }
            JsonArray ms = u.has("companies") ? u.getAsJsonArray("companies") : new JsonArray();
            for (JsonElement e : ms) {
                JsonObject m = e.getAsJsonObject();
                if (Objects.equals(q.companyId(), Store.s(m, "company_id")) && (shopId == null || shopId.isEmpty() || shopId.equals(Store.s(m, "shop_id")))) {
                    out.add(Store.obj("user_id", Store.s(u, "user_id"), "name", Store.s(u, "name"), "account", Store.s(u, "phone"),
                            "shop_id", Store.s(m, "shop_id"), "shop_name", Ledger.shopName(q, Store.s(m, "shop_id")),
                            "role_name", Store.s(m, "role_name"), "is_master", "1".equals(Store.s(m, "role_id")) ? "1" : "0",
                            "bind_status", "1", "state", "1"));
                }
            }
        }
        return out;
    }
}
