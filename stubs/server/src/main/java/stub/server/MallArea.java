// Stand-in for the sales back end: the online mall's orders: self-pickup and delivery
// orders, solitaire (group-buy) orders, their after-sale returns, verification by the buyer's code,
// and turning an order into a sales order.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Orders come from the buyers' mini program, so they are only seeded ("store_order" mall, "relay_order"
 * solitaire; channel "self" pickup or "push" delivery). order_status: "0" waiting (pickup/shipping), "1"
 * shipped, "2" done, "3" cancelled. A return ("store_return_order", "relay_return_order") is "0" waiting,
 * "1" returned (its goods back in stock), "2" rejected.
 */
final class MallArea implements Routes.Area {

    static final String WAITING = "0", SHIPPED = "1", DONE = "2", CANCELLED = "3";

    @Override
    public void register(Routes r) {
        orders(r, "store_order", "/StoreUserOrder", "/StoreUserOrder");
        orders(r, "relay_order", "/storeUserRelayOrder", "/StoreUserRelayOrder");
        r.post("/StoreUserOrder/deleteOrder", q -> {
            JsonObject o = q.mineById("store_order", "order_id", q.need("order_id"));
            if (!CANCELLED.equals(Store.s(o, "order_status"))) {
                throw new Api.Fail("只能删除已取消的订单");
            }
            q.db.remove("store_order", o);
            return null;
        });
        // Verification: the buyer's code (a phone number or an order number) finds the orders waiting for pickup.
        r.get("/storeUserOrder/getMergeSelfOrderList", q -> {
            List<JsonObject> all = new ArrayList<>(filtered(q, "store_order", "self"));
            all.addAll(filtered(q, "relay_order", "self"));
            all.sort(SellArea.newestFirst("order_id"));
            return Store.page(all.stream().map(MallArea::shown).collect(Collectors.toList()), q);
        });
        returns(r, "store_return_order", "/StoreReturnOrder", "/storeReturnOrder/getBatchList");
        returns(r, "relay_return_order", "/StoreRelayReturnOrder", "/StoreRelayReturnOrder/getBatchList");
        r.get("/xpPrint/storeUserOrderXpPrint", q -> cloudPrint(q, "store_order"));
        r.get("/xpPrint/storeUserRelayOrderXpPrint", q -> cloudPrint(q, "relay_order"));
    }

    // ---- orders ----

    /** The paths of one kind of order; lists are under listBase, the actions under base. */
    private void orders(Routes r, String table, String listBase, String base) {
        r.get(listBase + "/getUserSelfOrderList", q -> list(q, table, "self"));
        r.get(listBase + "/getUserPushOrderList", q -> list(q, table, "push"));
        r.get(base + "/orderDetail", q -> detail(q, dated(q.mineById(table, "order_id", q.need("order_id")))));
        r.post(base + "/sendProduct", q -> {
            JsonObject o = q.mineById(table, "order_id", q.need("order_id"));
            if (!WAITING.equals(Store.s(o, "order_status"))) {
                throw new Api.Fail("该订单" + statusName(o) + "，不能发货");
            }
            o.addProperty("order_status", "push".equals(Store.s(o, "channel")) ? SHIPPED : DONE);
            o.addProperty("send_time", Store.now());
            return shown(o);
        });
        r.post(base + "/cancelOrder", q -> {
            JsonObject o = q.mineById(table, "order_id", q.need("order_id"));
            if (!List.of(WAITING, SHIPPED).contains(Store.s(o, "order_status")) || linked(o)) {
                throw new Api.Fail("该订单" + statusName(o) + "，不能取消");
            }
            o.addProperty("order_status", CANCELLED);
            o.addProperty("cancel_time", Store.now());
            if (!"1".equals(Store.s(o, "pay_type")) && "1".equals(Store.s(o, "pay_status"))) {
                o.addProperty("refund_status", "1");
            }
            return shown(o);
        });
        r.post(base + "/saveOrderAndBuildSell", q -> buildSell(q, q.mineById(table, "order_id", q.json().has("order_id")
                ? Store.s(q.json(), "order_id") : q.need("order_id"))));
    }

    private static List<JsonObject> filtered(Req q, String table, String channel) {
        List<Predicate<JsonObject>> f = new ArrayList<>();
        f.add(o -> channel.equals(Store.s(o, "channel")));
        SellArea.eq(f, q, "pay_status", "pay_status");
        SellArea.eq(f, q, "pay_type", "pay_type");
        SellArea.eq(f, q, "order_status", "order_status");
        SellArea.eq(f, q, "custom_ids", "custom_id");
        String word = q.str("word", "");
        if (!word.isEmpty()) {
            f.add(o -> Store.s(o, "order_no", "").contains(word) || Store.s(o, "user_phone", "").contains(word)
                    || Store.s(o, "custom_name", "").contains(word) || Store.s(o, "received_user_phone", "").contains(word));
        }
        dates(f, q);
        return q.mine(table).stream().map(MallArea::dated).filter(o -> f.stream().allMatch(p -> p.test(o))).collect(Collectors.toList());
    }

    /**
     * The seeded orders carry no dates: they are placed when first seen (today), so the app's default
     * filter (the month up to today) finds them.
     */
    static JsonObject dated(JsonObject o) {
        if (Store.s(o, "create_time", "").isEmpty()) {
            o.addProperty("create_time", Store.now());
            for (String f : List.of("order_tdate", "mention_date", "return_tdate")) {
                if (o.has(f)) {
                    o.addProperty(f, Store.today());
                }
            }
        }
        return o;
    }

    private static void dates(List<Predicate<JsonObject>> f, Req q) {
        String from = q.str("start_date", ""), to = q.str("end_date", "");
        if (!from.isEmpty()) {
            f.add(o -> Store.s(o, "create_time", "").substring(0, 10).compareTo(from) >= 0);
        }
        if (!to.isEmpty()) {
            f.add(o -> Store.s(o, "create_time", "").substring(0, 10).compareTo(to) <= 0);
        }
    }

    private static Object list(Req q, String table, String channel) {
        return Store.page(filtered(q, table, channel).stream().sorted(SellArea.newestFirst("order_id"))
                .map(MallArea::shown).collect(Collectors.toList()), q);
    }

    /** An order as the app reads it: with its status and pay names and its totals from its lines. */
    private static JsonObject shown(JsonObject o) {
        JsonObject d = o.deepCopy();
        d.addProperty("order_status_name", statusName(o));
        d.addProperty("pay_status_name", "1".equals(Store.s(o, "pay_status")) ? "已付款" : "未付款");
        List<JsonObject> lines = SellArea.objects(SellArea.arr(o, "product_list"));
        d.addProperty("total_amount", Store.money(Store.sum(lines, "amount")));
        d.addProperty("total_package", SellArea.plain(Store.sum(lines, "package")));
        d.addProperty("total_weight", Store.money(Store.sum(lines, "weight")));
        return d;
    }

    private static String statusName(JsonObject o) {
        boolean push = "push".equals(Store.s(o, "channel"));
        switch (Store.s(o, "order_status", "")) {
            case WAITING:
                return push ? "待发货" : "待提货";
            case SHIPPED:
                return "已发货";
            case DONE:
                return "已完成";
            case CANCELLED:
                return "已取消";
            default:
                return "";
        }
    }

    private static boolean linked(JsonObject o) {
        String s = Store.s(o, "relation_sell_id", "0");
        return !s.isEmpty() && !"0".equals(s);
    }

    /**
     * The order with its pickup store (the shop of its warehouse) and the choices its conversion offers:
     * salespeople, accounts and warehouses of the company.
     */
    private static Object detail(Req q, JsonObject o) {
        JsonObject d = shown(o);
        d.add("shop_info", Store.obj("shop_name", Store.s(q.db.find("warehouse", "warehouse_id", Store.s(o, "warehouse_id")), "shop_name", "")));
        return Store.obj("order_info", d, "user_list", users(q), "account_list", accounts(q),
                "warehouse_list", q.mine("warehouse").stream().filter(w -> !"0".equals(Store.s(w, "state")))
                        .map(w -> Store.obj("warehouse_id", Store.s(w, "warehouse_id"), "name", Store.s(w, "name"),
                                "shop_id", Store.s(w, "shop_id"), "shop_name", Store.s(w, "shop_name")))
                        .collect(Collectors.toList()));
    }

    static List<JsonObject> users(Req q) {
        return q.db.table("user").stream()
                .filter(u -> SellArea.objects(SellArea.arr(u, "companies")).stream().anyMatch(m -> q.companyId().equals(Store.s(m, "company_id"))))
                .map(u -> Store.obj("user_id", Store.s(u, "user_id"), "name", Store.s(u, "name"), "phone", Store.s(u, "phone")))
                .collect(Collectors.toList());
    }

    static List<JsonObject> accounts(Req q) {
        return q.mine("account").stream()
                .map(a -> Store.obj("accountId", Store.s(a, "account_id"), "account_id", Store.s(a, "account_id"),
                        "name", Store.s(a, "name"), "account_type_id", Store.s(a, "account_type_id")))
                .collect(Collectors.toList());
    }

    /**
     * Turns a waiting or shipped order into a sold sales order: its lines (weights as confirmed), the
     * warehouse, salesperson, date and account chosen; the coupon becomes the round-off and the paid
     * amount is received. The order is then done and linked to the sales order.
     */
    private static Object buildSell(Req q, JsonObject o) {
        JsonObject b = q.json();
        if (!List.of(WAITING, SHIPPED).contains(Store.s(o, "order_status")) || linked(o)) {
            throw new Api.Fail("该订单" + (linked(o) ? "已转销售单" : statusName(o)) + "，不能转销售单");
        }
        if (Store.s(b, "account_id", "").isEmpty()) {
            throw new Api.Fail("请选择账户");
        }
        JsonArray lines = new JsonArray();
        BigDecimal goods = BigDecimal.ZERO;
        for (JsonObject p : SellArea.objects(SellArea.arr(o, "product_list"))) {
            String weight = Store.s(p, "weight", "0");
            for (JsonObject sent : SellArea.objects(SellArea.arr(b, "products"))) {
                if (Store.s(p, "id", "").equals(Store.s(sent, "id")) && !Store.s(sent, "weight", "").isEmpty()) {
                    weight = Store.s(sent, "weight");
                }
            }
            BigDecimal amount = "1".equals(Store.s(p, "is_fixed")) || "3".equals(Store.s(p, "is_fixed"))
                    ? Store.dec(p, "package").multiply(Store.dec(p, "price"))
                    : new BigDecimal(weight).multiply(Store.dec(p, "price"));
            goods = goods.add(amount);
            lines.add(Store.obj("product_id", Store.s(p, "product_id"), "name", Store.s(p, "product_name"),
                    "batch_number", Store.s(p, "batch_number", ""), "is_fixed", Store.s(p, "is_fixed"),
                    "package", Store.s(p, "package", "0"), "weight", weight, "price", Store.s(p, "price"),
                    "amount", Store.money(amount)));
        }
        BigDecimal coupon = Store.dec(o, "coupon_amount");
        JsonObject body = Store.obj("warehouse_id", Store.s(b, "warehouse_id", Store.s(o, "warehouse_id")),
                "custom_id", Store.s(o, "custom_id", "0"), "sell_user_id", Store.s(b, "sell_user_id", q.userId()),
                "tdate", Store.s(b, "sell_tdate", Store.today()), "account_id", Store.s(b, "account_id"),
                "received_amount", Store.money(goods.subtract(coupon)), "floor_amount", Store.money(coupon),
                "note", "商城订单" + Store.s(o, "order_no"));
        body.add("products", lines);
        JsonObject sell = Store.obj("company_id", q.companyId(), "shop_id", q.shopId(), "order_no", q.db.orderNo("XS"),
                "create_user_id", q.userId(), "create_user_name", Store.s(q.user, "name"), "create_time", Store.now(),
                "return_log", "0", "have_return", "0", "print_num", "0", "sell_print_num", "0", "share_num", "0",
                "store_order_no", Store.s(o, "order_no"));
        SellArea.fill(q, sell, body, SellArea.SOLD);
        sell.addProperty("trace_no", String.format("%04d", q.mine("sell").stream()
                .filter(x -> Store.s(x, "tdate", "").equals(Store.s(sell, "tdate"))).count() + 1));
        q.db.insert("sell", "sell_id", sell);
        SellArea.effect(q, sell, 1);
        o.addProperty("relation_sell_id", Store.s(sell, "sell_id"));
        o.addProperty("order_status", DONE);
        return Store.obj("sell_id", Store.s(sell, "sell_id"));
    }

    // ---- after-sale returns ----

    private void returns(Routes r, String table, String base, String batchPath) {
        r.get(base + "/getReturnOrderList", q -> {
            List<Predicate<JsonObject>> f = new ArrayList<>();
            SellArea.eq(f, q, "order_status", "order_status");
            SellArea.eq(f, q, "audit_user_id", "audit_user_id");
            String word = q.str("word", "");
            if (!word.isEmpty()) {
                f.add(o -> Store.s(o, "order_no", "").contains(word) || Store.s(o, "user_phone", "").contains(word)
                        || Store.s(o, "custom_name", "").contains(word));
            }
            dates(f, q);
            return Store.page(q.mine(table).stream().map(MallArea::dated).filter(o -> f.stream().allMatch(p -> p.test(o)))
                    .sorted(SellArea.newestFirst("return_id")).map(MallArea::shownReturn).collect(Collectors.toList()), q);
        });
        r.get(base + "/orderDetail", q -> Store.obj("account_list", accounts(q),
                "order_info", shownReturn(dated(q.mineById(table, "return_id", q.need("return_id"))))));
        r.post(base + "/rejectReturn", q -> {
            JsonObject o = waitingReturn(q, table);
            String reason = Store.s(q.json(), "reject_reason", "");
            if (reason.isEmpty()) {
                throw new Api.Fail("请输入拒绝原因");
            }
            o.addProperty("order_status", "2");
            o.addProperty("reject_reason", reason);
            audited(q, o);
            return null;
        });
        r.post(base + "/saveAndBuildReturnOrder", q -> {
            JsonObject o = waitingReturn(q, table);
            JsonObject b = q.json();
            if (Store.s(b, "account_id", "").isEmpty()) {
                throw new Api.Fail("请选择退款账户");
            }
            BigDecimal total = BigDecimal.ZERO, number = BigDecimal.ZERO;
            JsonArray returned = new JsonArray();
            for (JsonObject sent : SellArea.objects(SellArea.arr(b, "product_list"))) {
                JsonObject line = SellArea.objects(SellArea.arr(o, "product_list")).stream()
                        .filter(l -> Store.s(l, "id", "").equals(Store.s(sent, "id"))).findFirst()
                        .orElseThrow(() -> new Api.Fail("退货商品不存在"));
                for (Map.Entry<String, String> e : Map.of("real_number", "real_package", "real_weight", "real_weight",
                        "real_amount", "real_amount", "batch_number", "batch_number").entrySet()) {
                    line.addProperty(e.getValue(), Store.s(sent, e.getKey(), ""));
                }
                total = total.add(Store.dec(sent, "real_amount"));
                number = number.add(Store.dec(sent, "real_number").signum() != 0 ? Store.dec(sent, "real_number") : Store.dec(sent, "real_weight"));
                // a line as stored (its package unit, fixed weight); a fixed good weighs packages × its fixed weight
                JsonObject back = SellArea.line(q, Store.obj("product_id", Store.s(line, "product_id"), "name", Store.s(line, "product_name"),
                        "batch_number", Store.s(sent, "batch_number", Store.s(line, "batch_number")), "is_fixed", Store.s(line, "is_fixed"),
                        "package", Store.s(sent, "real_number", "0"), "weight", Store.s(sent, "real_weight", "0"),
                        "price", Store.s(line, "price"), "amount", Store.s(sent, "real_amount", "0")), Store.s(o, "warehouse_id", "1"));
                if ("1".equals(Store.s(back, "is_fixed"))) {
                    back.addProperty("weight", SellArea.plain(SellArea.netWeight(back)));
                }
                returned.add(back);
            }
            String no = saleReturn(q, o, returned, Store.s(b, "account_id"), total);
            o.addProperty("order_status", "1");
            o.addProperty("real_total_amount", Store.money(total));
            o.addProperty("real_total_number", number.stripTrailingZeros().toPlainString());
            o.addProperty("account_id", Store.s(b, "account_id"));
            o.addProperty("return_tdate", Store.s(b, "return_tdate", Store.today()));
            o.addProperty("return_order_no", no);
            o.addProperty("relation_return_order_no", no);
            audited(q, o);
            return null;
        });
        // The batches a returned good can go back into: the stock rows of its product.
        r.get(batchPath, q -> {
            String word = q.str("word", "");
            String product = q.str("store_product_id", "");
            return Store.page(q.mine("stock").stream()
                    .filter(s -> product.isEmpty() || product.equals(Store.s(s, "product_id")))
                    .map(s -> Store.s(s, "batch_number", "")).filter(b -> !b.isEmpty() && b.contains(word)).distinct()
                    .map(b -> Store.obj("batch_number", b, "agent_sell_id", "")).collect(Collectors.toList()), q);
        });
    }

    /**
     * The sales return that an accepted after-sale return builds, stored as the sales returns are (returned,
     * the amount paid back from the account): its goods go back in stock. Answers its order number.
     */
    private static String saleReturn(Req q, JsonObject o, JsonArray lines, String accountId, BigDecimal total) {
        JsonObject wh = q.db.find("warehouse", "warehouse_id", Store.s(o, "warehouse_id", "1"));
        List<JsonObject> goods = SellArea.objects(lines);
        JsonObject r = Store.obj("company_id", q.companyId(), "shop_id", q.shopId(), "order_no", q.db.orderNo("XT"),
                "create_user_id", q.userId(), "create_user_name", Store.s(q.user, "name"), "create_time", Store.now(),
                "sell_id", "0", "trace_no", "", "sell_user_name", "", "custom_id", Store.s(o, "custom_id", "0"),
                "custom_name", Store.s(o, "custom_name", "散客"), "warehouse_id", Store.s(wh, "warehouse_id"),
                "warehouse_name", Store.s(wh, "name"), "shop_name", Store.s(q.db.find("shop", "shop_id", q.shopId()), "name"),
                "tdate", Store.s(q.json(), "return_tdate", Store.today()), "note", "售后单" + Store.s(o, "order_no"),
                "reason_id", "", "define_reason", Store.s(o, "reason", ""), "reason", Store.s(o, "reason", ""),
                "images", new JsonArray(), "products", lines, "total_package", SellArea.plain(Store.sum(goods, "package")),
                "total_weight", Store.money(Store.sum(goods, "weight")), "materials", new JsonArray(),
                "total_amount", Store.money(total), "state", SellReturnArea.RETURNED);
        SellReturnArea.setPaid(q, r, accountId, total);
        q.db.insert("sell_return", "return_id", r);
        SellReturnArea.effect(q, r, 1);
        return Store.s(r, "order_no");
    }

    private static JsonObject waitingReturn(Req q, String table) {
        String id = Store.s(q.json(), "return_id", q.str("return_id", ""));
        JsonObject o = q.mineById(table, "return_id", id);
        if (!"0".equals(Store.s(o, "order_status"))) {
            throw new Api.Fail("该售后单已处理");
        }
        return o;
    }

    private static void audited(Req q, JsonObject o) {
        o.addProperty("audit_user_id", q.userId());
        o.addProperty("audit_user_name", Store.s(q.user, "name"));
        o.addProperty("audit_time", Store.now());
    }

    private static JsonObject shownReturn(JsonObject o) {
        JsonObject d = o.deepCopy();
        d.addProperty("order_status_name", List.of("待处理", "已退货", "已拒绝").get(Integer.parseInt(Store.s(o, "order_status", "0"))));
        if (!d.has("real_total_amount")) {
            d.addProperty("real_total_amount", Store.s(o, "total_amount"));
            d.addProperty("real_total_number", Store.s(o, "total_number"));
        }
        return d;
    }

    // ---- cloud printing ----

    /** Sends an order to a cloud printer of the company (device_id is its record id): the job is kept in "cloud_print". */
    static Object cloudPrint(Req q, String table) {
        JsonObject o = q.mineById(table, "order_id", q.need("order_id"));
        JsonObject printer = q.mineById("cloud_printer", "id", q.need("device_id"));
        StringBuilder text = new StringBuilder(Store.s(o, "shop_name", "") + "\n订单号：" + Store.s(o, "order_no") + "\n");
        for (JsonElement e : SellArea.arr(o, "product_list")) {
            JsonObject p = e.getAsJsonObject();
            text.append(Store.s(p, "product_name")).append("  ").append(Store.s(p, "amount")).append('\n');
        }
        q.db.insert("cloud_print", "print_id", Store.obj("company_id", q.companyId(), "device_no", Store.s(printer, "device_no"),
                "order_id", Store.s(o, "order_id"), "content", text.toString(), "create_time", Store.now()));
        return null;
    }
}
