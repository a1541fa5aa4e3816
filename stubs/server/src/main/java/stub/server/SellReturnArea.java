// Stand-in for the sales back end: sales returns, on their own or against a sales order.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A "sell_return" record is the app's SalesOrderReturn. States: "3" draft, "0" returned, "7" revoked.
 * A returned order puts its goods back in stock; of its total (goods + crate deposits) what was not
 * paid back (paid_amount) comes off the customer's debt. Against a sales order (sell_id) each line
 * (sell_product_id) may give back at most what is left of the sold line.
 */
final class SellReturnArea implements Routes.Area {

    static final String DRAFT = "3", RETURNED = "0", REVOKED = "7";

    @Override
    public void register(Routes r) {
        r.get("/app/getReturnReason", q -> q.mine("return_reason"));
        r.post("/sellReturn/save", this::save);
        r.post("/sellReturn/modify", this::modify);
        r.post("/sellReturn/revoke", q -> {
            JsonObject o = q.mineById("sell_return", "return_id", q.need("return_id"));
            if (!RETURNED.equals(Store.s(o, "state"))) {
                throw new Api.Fail("只能撤销已退货的单据");
            }
            effect(q, o, -1);
            o.addProperty("state", REVOKED);
            return detail(o);
        });
        r.post("/sellReturn/delete", q -> {
            JsonObject o = q.mineById("sell_return", "return_id", q.need("return_id"));
            if (!DRAFT.equals(Store.s(o, "state"))) {
                throw new Api.Fail("只能删除草稿单");
            }
            q.db.remove("sell_return", o);
            return null;
        });
        r.get("/sellReturn/detail", q -> detail(q.mineById("sell_return", "return_id", q.need("return_id"))));
        r.get("/sellReturn/index", this::list);
    }

    /** A new return, or a draft saved again (return_id sent), as draft or returned. */
    private Object save(Req q) {
        JsonObject b = q.json();
        String state = Store.s(b, "state", RETURNED);
        if (!List.of(RETURNED, DRAFT).contains(state)) {
            throw new Api.Fail("单据状态不正确");
        }
        JsonObject o;
        if (Store.s(b, "return_id", "").isEmpty()) {
            o = Store.obj("company_id", q.companyId(), "shop_id", q.shopId(), "order_no", q.db.orderNo("XT"),
                    "create_user_id", q.userId(), "create_user_name", Store.s(q.user, "name"), "create_time", Store.now());
        } else {
            o = q.mineById("sell_return", "return_id", Store.s(b, "return_id"));
            if (!DRAFT.equals(Store.s(o, "state"))) {
                throw new Api.Fail("该退货单已提交，不能再保存");
            }
        }
        JsonObject sell = null;
        if (!Store.s(b, "sell_id", "0").equals("0")) {
            sell = q.mineById("sell", "sell_id", Store.s(b, "sell_id"));
            if (!SellArea.SOLD.equals(Store.s(sell, "state"))) {
                throw new Api.Fail("只能对已销售的单据退货");
            }
        }
        o.addProperty("sell_id", sell == null ? "0" : Store.s(sell, "sell_id"));
        o.addProperty("trace_no", Store.s(sell, "trace_no", ""));
        o.addProperty("sell_user_name", Store.s(sell, "sell_user_name", ""));
        String customId = sell != null ? Store.s(sell, "custom_id") : Store.s(b, "custom_id");
        JsonObject c = SellArea.customer(q, customId);
        o.addProperty("custom_id", Store.s(c, "custom_id", "0"));
        o.addProperty("custom_name", Store.s(c, "name", "散客"));
        JsonObject wh = SellArea.warehouse(q, sell != null ? Store.s(sell, "warehouse_id") : Store.s(b, "warehouse_id"));
        o.addProperty("warehouse_id", Store.s(wh, "warehouse_id"));
        o.addProperty("warehouse_name", Store.s(wh, "name"));
        o.addProperty("shop_name", Store.s(q.db.find("shop", "shop_id", Store.s(o, "shop_id")), "name"));
        o.addProperty("tdate", Store.s(b, "tdate", Store.today()));
        o.addProperty("note", Store.s(b, "note", ""));
        o.addProperty("reason_id", Store.s(b, "reason_id", ""));
        o.addProperty("define_reason", Store.s(b, "define_reason", ""));
        JsonObject reason = q.db.find("return_reason", "reason_id", Store.s(b, "reason_id"));
        o.addProperty("reason", (Store.s(reason, "content", "") + " " + Store.s(b, "define_reason", "")).trim());
        o.add("images", SellArea.arr(b, "images"));

        JsonArray lines = new JsonArray();
        for (JsonObject l : SellArea.objects(SellArea.arr(b, "products"))) {
            boolean empty = Store.dec(l, "package").signum() == 0 && Store.dec(l, "weight").signum() == 0 && Store.dec(l, "amount").signum() == 0;
            if (empty && RETURNED.equals(state)) {
                continue;
            }
            JsonObject p = q.mineById("product", "product_id", Store.s(l, "product_id"));
            if (Store.s(l, "name", "").isEmpty()) {
                l.addProperty("name", Store.s(p, "name"));
            }
            if (Store.s(l, "id", "").isEmpty()) {
                l.addProperty("id", q.db.newId());
            }
            if (sell != null && RETURNED.equals(state)) {
                JsonObject sold = SellArea.lineById(sell, Store.s(l, "sell_product_id"));
                if (sold == null) {
                    throw new Api.Fail(Store.s(l, "name") + " 不在原销售单中");
                }
                if (Store.dec(l, "package").compareTo(Store.dec(sold, "max_return_package")) > 0
                        || Store.dec(l, "weight").compareTo(Store.dec(sold, "max_return_weight")) > 0) {
                    throw new Api.Fail(Store.s(l, "name") + " 退货数量超过可退数量");
                }
            }
            lines.add(l);
        }
        if (lines.isEmpty()) {
            throw new Api.Fail("请至少退货一件商品");
        }
        o.add("products", lines);
        List<JsonObject> goods = SellArea.objects(lines);
        o.addProperty("total_package", SellArea.plain(Store.sum(goods, "package")));
        o.addProperty("total_weight", Store.money(Store.sum(goods, "weight")));

        JsonArray materials = new JsonArray();
        BigDecimal deposit = BigDecimal.ZERO;
        for (JsonObject m : SellArea.objects(SellArea.arr(b, "materials"))) {
            JsonObject box = q.db.find("metarial", "metarial_id", Store.s(m, "material_id"));
            m.addProperty("name", Store.s(box, "name", ""));
            deposit = deposit.add(Store.dec(m, "return_count").multiply(Store.dec(m, "return_deposit")));
            materials.add(m);
        }
        o.add("materials", materials);
        o.addProperty("total_amount", Store.money(Store.sum(goods, "amount").add(deposit)));
        setPaid(q, o, Store.s(b, "account_id"), SellArea.number(Store.s(b, "paid_amount")));
        o.addProperty("state", state);
        if (Store.s(o, "return_id") == null) {
            q.db.insert("sell_return", "return_id", o);
        }
        effect(q, o, 1);
        return detail(o);
    }

    /** A returned order may change only its account and what was paid back; the customer's debt follows. */
    private Object modify(Req q) {
        JsonObject b = q.json();
        JsonObject o = q.mineById("sell_return", "return_id", Store.s(b, "return_id"));
        if (!RETURNED.equals(Store.s(o, "state"))) {
            throw new Api.Fail("只能修改已退货的单据");
        }
        effect(q, o, -1);
        setPaid(q, o, Store.s(b, "account_id"), SellArea.number(Store.s(b, "paid_amount")));
        if (b.has("images")) {
            o.add("images", SellArea.arr(b, "images"));
        }
        effect(q, o, 1);
        return null;
    }

    /** What was paid back and from which account; what is left (owed) and the refund state (1 all, 2 part, 3 none). */
    static void setPaid(Req q, JsonObject o, String accountId, BigDecimal paid) {
        JsonObject acc = q.db.find("account", "account_id", accountId);
        o.addProperty("account_id", acc == null ? "0" : accountId);
        o.addProperty("account_name", acc == null ? "赊账" : Store.s(acc, "name"));
        BigDecimal owed = Store.dec(o, "total_amount").subtract(paid);
        o.addProperty("paid_amount", Store.money(paid));
        o.addProperty("owed_amount", Store.money(owed));
        o.addProperty("total_owed", Store.money(owed));
        String payState = owed.signum() <= 0 ? "1" : paid.signum() > 0 ? "2" : "3";
        o.addProperty("pay_state", payState);
        o.addProperty("pay_state_text", List.of("全部退款", "部分退款", "未退款").get(Integer.parseInt(payState) - 1));
    }

    /**
     * A returned order puts its goods back in stock, takes what was not paid back off the customer's
     * debt and uses up the sold lines it returns; sign -1 undoes it.
     */
    static void effect(Req q, JsonObject o, int sign) {
        if (!RETURNED.equals(Store.s(o, "state"))) {
            return;
        }
        BigDecimal s = BigDecimal.valueOf(sign);
        JsonObject sell = q.db.find("sell", "sell_id", Store.s(o, "sell_id"));
        for (JsonObject l : SellArea.objects(SellArea.arr(o, "products"))) {
            q.db.moveStock(q.companyId(), Store.s(o, "warehouse_id"), Store.s(l, "product_id"), Store.s(l, "batch_number"),
                    Store.dec(l, "package").multiply(s), SellArea.netWeight(l).multiply(s));
            JsonObject sold = sell == null ? null : SellArea.lineById(sell, Store.s(l, "sell_product_id"));
            if (sold != null) {
                for (String f : List.of("package", "weight", "amount")) {
                    sold.addProperty("max_return_" + f, SellArea.plain(Store.dec(sold, "max_return_" + f).subtract(Store.dec(l, f).multiply(s))));
                }
            }
        }
        if (sell != null) {
            int log = Store.dec(sell, "return_log").intValue() + sign;
            sell.addProperty("return_log", String.valueOf(log));
            sell.addProperty("have_return", log > 0 ? "1" : "0");
        }
        q.db.addOwed(q.companyId(), Store.s(o, "custom_id"), Store.dec(o, "owed_amount").multiply(s).negate());
    }

    private static JsonObject detail(JsonObject o) {
        JsonObject d = o.deepCopy();
        List<String> actions = DRAFT.equals(Store.s(o, "state")) ? List.of("DELETE")
                : RETURNED.equals(Store.s(o, "state")) ? List.of("REVOKE", "MODIFY") : List.of();
        d.add("actions", Api.GSON.toJsonTree(actions));
        return d;
    }

    private Object list(Req q) {
        List<Predicate<JsonObject>> f = new ArrayList<>();
        SellArea.eq(f, q, "state", "state");
        SellArea.eq(f, q, "sell_id", "sell_id");
        SellArea.eq(f, q, "create_user_id", "create_user_id");
        SellArea.eq(f, q, "pay_state", "pay_state");
        oneOf(f, q, "shop_ids", "shop_id");
        oneOf(f, q, "warehouse_ids", "warehouse_id");
        oneOf(f, q, "custom_ids", "custom_id");
        oneOf(f, q, "account_ids", "account_id");
        String word = q.str("word", "");
        f.add(o -> Store.s(o, "order_no", "").contains(word) || Store.s(o, "custom_name", "").contains(word));
        String from = q.str("start_date", ""), to = q.str("end_date", "");
        f.add(o -> from.isEmpty() || Store.s(o, "tdate", "").compareTo(from) >= 0);
        f.add(o -> to.isEmpty() || Store.s(o, "tdate", "").compareTo(to) <= 0);
        BigDecimal min = SellArea.number(q.str("start_amount")), max = SellArea.number(q.str("end_amount"));
        f.add(o -> q.str("start_amount", "").isEmpty() || Store.dec(o, "total_amount").compareTo(min) >= 0);
        f.add(o -> q.str("end_amount", "").isEmpty() || Store.dec(o, "total_amount").compareTo(max) <= 0);
        return Store.page(q.mine("sell_return").stream().filter(o -> f.stream().allMatch(p -> p.test(o)))
                .sorted(SellArea.newestFirst("return_id")).collect(Collectors.toList()), q);
    }

    /** A filter on one field, when a comma-separated list of values was sent. */
    private static void oneOf(List<Predicate<JsonObject>> f, Req q, String param, String field) {
        String v = q.str(param, "");
        if (!v.isEmpty()) {
            List<String> wanted = Arrays.asList(v.split(","));
            f.add(o -> wanted.contains(Objects.toString(Store.s(o, field), "")));
        }
    }
}
