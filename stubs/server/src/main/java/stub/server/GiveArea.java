// Stand-in for the sales back end: give-away orders.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A "sell_give" record is answered as the app's SalesOrder. States (Constant.Give): "3" draft,
 * "0" given, "7" revoked. A given order takes its goods out of stock; its total is the day's market
 * value of its lines (market_value), its cost (total_product_cost) what they cost, nothing is owed.
 */
final class GiveArea implements Routes.Area {

    static final String DRAFT = "3", GIVEN = "0", REVOKED = "7";

    @Override
    public void register(Routes r) {
        // What the user may see on a give-away order: prices, differences, cost and adjustments.
        r.get("/sellGive/getDataAuth", q -> {
            String can = "1".equals(Store.s(q.member, "role_id")) ? "1"
                    : Store.s(q.member.has("sell_auth") ? q.member.getAsJsonObject("sell_auth") : null, "is_can_price", "0");
            return Store.obj("price", can, "diff_price", can, "cost_price", can, "adjust_price", can);
        });
        r.post("/sellGive/save", this::save);
        r.post("/sellGive/revoke", q -> {
            JsonObject o = q.mineById("sell_give", "sell_give_id", q.need("sell_give_id"));
            if (!GIVEN.equals(Store.s(o, "state"))) {
                throw new Api.Fail("只能撤销已赠送的单据");
            }
            effect(q, o, -1);
            o.addProperty("state", REVOKED);
            return detail(o);
        });
        r.get("/sellGive/detail", q -> q.db.contact(q.company, detail(q.mineById("sell_give", "sell_give_id", q.need("sell_give_id")))));
        r.get("/sellGive/index", q -> {
            List<Predicate<JsonObject>> f = new ArrayList<>();
            SellArea.eq(f, q, "state", "state");
            SellArea.eq(f, q, "shop_id", "shop_id");
            SellArea.eq(f, q, "custom_id", "custom_id");
            SellArea.eq(f, q, "warehouse_id", "warehouse_id");
            String word = q.str("order_no", ""), from = q.str("begin_date", ""), to = q.str("end_date", "");
            f.add(o -> Store.s(o, "order_no", "").contains(word) || Store.s(o, "custom_name", "").contains(word));
            f.add(o -> from.isEmpty() || Store.s(o, "tdate", "").compareTo(from) >= 0);
            f.add(o -> to.isEmpty() || Store.s(o, "tdate", "").compareTo(to) <= 0);
            return Store.page(q.mine("sell_give").stream().filter(o -> f.stream().allMatch(p -> p.test(o)))
                    .sorted(SellArea.newestFirst("sell_give_id")).collect(Collectors.toList()), q);
        });
    }

    /** A new give-away order, or a draft saved again (sell_give_id sent). */
    private Object save(Req q) {
        JsonObject b = q.json();
        String state = Store.s(b, "state", GIVEN);
        if (!List.of(GIVEN, DRAFT).contains(state)) {
            throw new Api.Fail("单据状态不正确");
        }
        JsonObject o;
        if (Store.s(b, "sell_give_id", "").isEmpty()) {
            o = Store.obj("company_id", q.companyId(), "shop_id", q.shopId(), "order_no", q.db.orderNo("ZS"),
                    "create_user_id", q.userId(), "create_user_name", Store.s(q.user, "name"), "create_time", Store.now());
        } else {
            o = q.mineById("sell_give", "sell_give_id", Store.s(b, "sell_give_id"));
            if (!DRAFT.equals(Store.s(o, "state"))) {
                throw new Api.Fail("该赠送单已提交，不能再保存");
            }
        }
        JsonObject wh = SellArea.warehouse(q, Store.s(b, "warehouse_id"));
        o.addProperty("warehouse_id", Store.s(wh, "warehouse_id"));
        o.addProperty("warehouse_name", Store.s(wh, "name"));
        o.addProperty("shop_name", Store.s(q.db.find("shop", "shop_id", Store.s(o, "shop_id")), "name"));
        JsonObject c = SellArea.customer(q, Store.s(b, "custom_id"));
        o.addProperty("custom_id", Store.s(c, "custom_id", "0"));
        o.addProperty("custom_name", Store.s(c, "name", "散客"));
        o.addProperty("tdate", Store.s(b, "tdate", Store.today()));
        o.addProperty("note", Store.s(b, "note", ""));
        o.addProperty("applicant_id", Store.s(b, "applicant_id", q.userId()));
        o.addProperty("applicant_user_name", SellArea.userName(q, Store.s(o, "applicant_id")));
        o.add("images", SellArea.arr(b, "images"));
        JsonArray lines = new JsonArray();
        for (JsonObject l : SellArea.objects(SellArea.arr(b, "products"))) {
            JsonObject line = SellArea.line(q, l, Store.s(wh, "warehouse_id"));
            JsonObject st = q.db.stockRow(q.companyId(), Store.s(wh, "warehouse_id"), Store.s(line, "product_id"), Store.s(line, "batch_number"));
            line.addProperty("cost_price", Store.s(st, "cost_price", "0"));   // what the goods cost: their stock row's price
            line.addProperty("cost_amount", Store.money(LossArea.costAmount("1".equals(Store.s(line, "is_fixed")),
                    Store.dec(line, "package"), Store.dec(line, "weight"), Store.dec(line, "cost_price"))));
            lines.add(line);
        }
        if (lines.isEmpty()) {
            throw new Api.Fail("请至少选择一个商品");
        }
        o.add("products", lines);
        List<JsonObject> goods = SellArea.objects(lines);
        o.addProperty("product_name", goods.stream().map(l -> Store.s(l, "name")).distinct().collect(Collectors.joining(",")));
        o.addProperty("total_package", SellArea.plain(Store.sum(goods, "package")));
        o.addProperty("total_weight", Store.money(Store.sum(goods, "weight")));
        o.addProperty("total_amount", Store.money(Store.sum(goods, "market_value")));
        o.addProperty("total_product_cost", Store.money(Store.sum(goods, "cost_amount")));
        o.addProperty("state", state);
        if (Store.s(o, "sell_give_id") == null) {
            q.db.insert("sell_give", "sell_give_id", o);
        }
        effect(q, o, 1);
        return detail(o);
    }

    /** A given order takes its goods out of stock; sign -1 puts them back. */
    private static void effect(Req q, JsonObject o, int sign) {
        if (!GIVEN.equals(Store.s(o, "state"))) {
            return;
        }
        BigDecimal s = BigDecimal.valueOf(-sign);
        for (JsonObject l : SellArea.objects(SellArea.arr(o, "products"))) {
            q.db.moveStock(q.companyId(), Store.s(o, "warehouse_id"), Store.s(l, "product_id"), Store.s(l, "batch_number"),
                    Store.dec(l, "package").multiply(s), SellArea.netWeight(l).multiply(s));
        }
    }

    private static JsonObject detail(JsonObject o) {
        JsonObject d = o.deepCopy();
        d.add("actions", Api.GSON.toJsonTree(GIVEN.equals(Store.s(o, "state")) ? List.of("REVOKE") : List.of()));
        return d;
    }
}
