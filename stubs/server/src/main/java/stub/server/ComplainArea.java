// Stand-in for the sales back end: quality complaints to suppliers and what they pick
// from: suppliers, the batches and goods bought from them.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A "complain" record is the app's ComplainDetail as saved: state "1" draft (deal_state "0" 未提交), "0"
 * submitted, "7" revoked; a submitted complaint waits for the supplier (deal_state "1" 待受理) until it is done
 * ("5") or closed ("6"). Each step is written to its complain_log_list. What was bought from a
 * supplier is read from the batches ("batch" records with supplier_id and buy_user_id) and the stock
 * rows of those batches.
 */
final class ComplainArea implements Routes.Area {

    static final String SUBMITTED = "0", DRAFT = "1", REVOKED = "7";
    static final Map<String, String> STATE_NAMES = Map.of(SUBMITTED, "已投诉", DRAFT, "待审核", REVOKED, "已撤销");
    static final Map<String, String> DEAL_NAMES = Map.of("0", "未提交", "1", "待受理", "5", "已完成", "6", "已关闭");

    @Override
    public void register(Routes r) {
        r.get("/supplier/index", q -> {
            String word = q.str("keyword", "");
            String state = q.str("state", "");
            return Store.page(q.mine("supplier").stream()
                    .filter(s -> Store.s(s, "name", "").contains(word) || Store.s(s, "phone", "").contains(word))
                    .filter(s -> state.isEmpty() || state.equals(Store.s(s, "state")))
                    .collect(Collectors.toList()), q);
        });
        r.get("/buyComplain/buyBatchList", q -> Store.page(batches(q).stream()
                .map(b -> Store.obj("batch_number", Store.s(b, "batch_number"), "name", Store.s(b, "name", Store.s(b, "batch_number")),
                        "shop_id", Store.s(b, "shop_id"), "count", Store.s(b, "count", "0")))
                .collect(Collectors.toList()), q));
        r.get("/buyComplain/buyProductList", q -> {
            String word = q.str("word", "");
            String cat = q.str("cat_id", "");
            String batch = q.str("buy_batch_number", "");
            Map<String, JsonObject> goods = new LinkedHashMap<>();
            for (JsonObject b : batches(q)) {
                if (!batch.isEmpty() && !batch.equals(Store.s(b, "batch_number"))) {
                    continue;
                }
                JsonObject supplier = q.db.find("supplier", "supplier_id", Store.s(b, "supplier_id"));
                for (JsonObject st : SellGoodsArea.rows(q, null, false)) {
                    JsonObject p = SellGoodsArea.product(q, st);
                    String key = Store.s(p, "product_id") + "|" + Store.s(b, "batch_number");
                    if (Store.s(b, "batch_number").equals(Store.s(st, "batch_number")) && Store.s(p, "name", "").contains(word)
                            && (cat.isEmpty() || cat.equals(Store.s(p, "cat_id"))) && !goods.containsKey(key)) {
                        JsonObject o = SellGoodsArea.stock(q, List.of(st), null, "0");
                        o.addProperty("supplier_id", Store.s(b, "supplier_id"));
                        o.addProperty("supplier_name", Store.s(supplier, "name"));
                        o.addProperty("buy_user_id", Store.s(b, "buy_user_id"));
                        goods.put(key, o);
                    }
                }
            }
            return Store.page(List.copyOf(goods.values()), q);
        });
        r.get("/buyComplain/complainList", q -> {
            List<String> users = ids(q.str("complain_user_ids"));
            List<String> suppliers = ids(q.str("supplier_ids"));
            List<String> batchs = ids(q.str("batchs"));
            List<String> products = ids(q.str("products"));
            String state = q.str("state", "");
            String deal = q.str("deal_state", "");
            String orderNo = q.str("order_no", "");
            String buyOrderNo = q.str("buy_order_no", "");
            String from = q.str("start_date", "");
            String to = q.str("end_date", "");
            String word = q.str("word", "");
            return Store.page(q.mine("complain").stream()
                    .filter(c -> state.isEmpty() || state.equals(Store.s(c, "state")))
                    .filter(c -> deal.isEmpty() || deal.equals(Store.s(c, "deal_state")))
                    .filter(c -> users.isEmpty() || users.contains(Store.s(c, "complain_user_id")))
                    .filter(c -> suppliers.isEmpty() || suppliers.contains(Store.s(c, "supplier_id")))
                    .filter(c -> batchs.isEmpty() || lines(c).stream().anyMatch(l -> batchs.contains(Store.s(l, "batch_number"))))
                    .filter(c -> products.isEmpty() || lines(c).stream().anyMatch(l -> products.contains(Store.s(l, "product_id"))))
                    .filter(c -> Store.s(c, "order_no", "").contains(orderNo) && Store.s(c, "deal_order_no", "").contains(buyOrderNo))
                    .filter(c -> from.isEmpty() || Store.s(c, "tdate", "").compareTo(from) >= 0)
                    .filter(c -> to.isEmpty() || Store.s(c, "tdate", "").compareTo(to) <= 0)
                    .filter(c -> Store.s(c, "supplier_name", "").contains(word))
                    .sorted(SellArea.newestFirst("complain_id"))
                    .map(c -> {
                        JsonObject o = c.deepCopy();
                        o.remove("products");
                        o.remove("voucher_list");
                        o.remove("complain_log_list");
                        return o;
                    }).collect(Collectors.toList()), q);
        });
        r.get("/buyComplain/complainDetail", q -> q.mineById("complain", "complain_id", q.need("complain_id")));
        r.post("/buyComplain/saveComplain", q -> save(q, SUBMITTED));
        r.post("/buyComplain/pendingComplain", q -> save(q, DRAFT));
        r.post("/buyComplain/revokeComplain", q -> {
            JsonObject c = submittedWaiting(q);
            state(c, REVOKED);
            log(q, c, "撤销投诉");
            return null;
        });
        r.post("/buyComplain/closeComplain", q -> {
            JsonObject c = submittedWaiting(q);
            String reason = q.need("reason");
            c.addProperty("deal_state", "6");
            c.addProperty("deal_state_name", DEAL_NAMES.get("6"));
            log(q, c, "关闭投诉：" + reason);
            return null;
        });
        r.post("/buyComplain/deleteComplain", q -> {
            JsonObject c = q.mineById("complain", "complain_id", q.need("complain_id"));
            if (!DRAFT.equals(Store.s(c, "state"))) {
                throw new Api.Fail("只能删除草稿");
            }
            q.db.remove("complain", c);
            return null;
        });
    }

    private Object save(Req q, String state) {
        JsonObject body = q.json();
        JsonObject supplier = q.mineById("supplier", "supplier_id", Store.s(body, "supplier_id"));
        List<JsonObject> goods = lines(body);
        if (goods.isEmpty()) {
            throw new Api.Fail("请选择商品");
        }
        for (JsonObject g : goods) {
            q.mineById("product", "product_id", Store.s(g, "product_id"));
            if (Store.s(g, "reason", "").isBlank()) {
                throw new Api.Fail("请输入" + Store.s(g, "name", "商品") + "的投诉原因");
            }
        }
        String id = Store.s(body, "complain_id", "");
        JsonObject c;
        if (id.isEmpty()) {
            c = q.db.insert("complain", "complain_id", Store.obj("company_id", q.companyId(), "shop_id", q.shopId(),
                    "order_no", q.db.orderNo("TS"), "create_user_name", Store.s(q.user, "name"), "create_time", Store.now()));
            c.add("complain_log_list", new JsonArray());
        } else {
            c = q.mineById("complain", "complain_id", id);
            if (!DRAFT.equals(Store.s(c, "state"))) {
                throw new Api.Fail("只能修改草稿");
            }
        }
        c.addProperty("supplier_id", Store.s(supplier, "supplier_id"));
        c.addProperty("supplier_name", Store.s(supplier, "name"));
        for (String f : List.of("buy_user_id", "complain_user_id")) {
            String userId = Store.s(body, f, "");
            c.addProperty(f, userId);
            c.addProperty(f.replace("_id", "_name"), Store.s(q.db.find("user", "user_id", userId), "name", ""));
        }
        c.addProperty("tdate", Store.s(body, "tdate", Store.today()));
        c.addProperty("note", Store.s(body, "note", ""));
        c.add("products", SellArea.arr(body, "products").deepCopy());
        c.add("voucher_list", SellArea.arr(body, "voucher_list").deepCopy());
        c.addProperty("product_list", goods.stream().map(g -> Store.s(g, "name", "")).collect(Collectors.joining("、")));
        state(c, state);
        c.addProperty("deal_state", SUBMITTED.equals(state) ? "1" : "0");
        c.addProperty("deal_state_name", DEAL_NAMES.get(Store.s(c, "deal_state")));
        if (SUBMITTED.equals(state)) {
            log(q, c, "提交投诉");
        }
        return c;
    }

    /** The complaint of the request, submitted and still waiting for the supplier; a failure otherwise. */
    private static JsonObject submittedWaiting(Req q) {
        JsonObject c = q.mineById("complain", "complain_id", q.need("complain_id"));
        if (!SUBMITTED.equals(Store.s(c, "state")) || !"1".equals(Store.s(c, "deal_state"))) {
            throw new Api.Fail("该投诉单已处理");
        }
        return c;
    }

    private static void state(JsonObject c, String state) {
        c.addProperty("state", state);
        c.addProperty("state_name", STATE_NAMES.get(state));
    }

    private static void log(Req q, JsonObject c, String content) {
        SellArea.arr(c, "complain_log_list").add(Store.obj("id", q.db.newId(),
                "content", Store.s(q.user, "name") + " " + content, "create_time", Store.now()));
    }

    /** The batches bought from the supplier by the buyer (either may be left out). */
    private static List<JsonObject> batches(Req q) {
        String supplier = q.str("supplier_id", "");
        String buyer = q.str("buy_user_id", "");
        return q.mine("batch").stream()
                .filter(b -> !Store.s(b, "supplier_id", "").isEmpty())
                .filter(b -> supplier.isEmpty() || supplier.equals(Store.s(b, "supplier_id")))
                .filter(b -> buyer.isEmpty() || Objects.equals(buyer, Store.s(b, "buy_user_id")))
                .collect(Collectors.toList());
    }

    private static List<JsonObject> lines(JsonObject c) {
        return SellArea.objects(SellArea.arr(c, "products"));
    }

    private static List<String> ids(String s) {
        return s == null ? List.of() : List.of(s.split(",")).stream().filter(x -> !x.isBlank()).collect(Collectors.toList());
    }
}
