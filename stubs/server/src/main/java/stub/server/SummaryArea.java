// Stand-in for the sales back end: the sales reports: goods sold summed per product and
// batch, the lines behind them, sales per customer, and what their filters pick from.
package stub.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The reports read the sold and presale "sell" records of the dates asked (start_date..end_date, both
 * included): every product line counts with its package, weight and amount; its cost is the stock
 * row's cost price times what was sold. batch_type: 1 own goods without batch, 2 own goods by batch,
 * 3 consigned goods.
 */
final class SummaryArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        r.get("/sellSummary/sellerProductSummary", q -> {
            List<JsonObject[]> lines = lines(q);
            Map<String, List<JsonObject[]>> groups = lines.stream().collect(Collectors.groupingBy(
                    l -> Store.s(l[1], "product_id") + "|" + Store.s(l[1], "batch_number", "") + "|" + Store.s(l[1], "agent_sell_id", "0"),
                    LinkedHashMap::new, Collectors.toList()));
            List<JsonObject> rows = new ArrayList<>();
            for (List<JsonObject[]> g : groups.values()) {
                JsonObject l = g.get(0)[1];
                JsonObject p = q.db.find("product", "product_id", Store.s(l, "product_id"));
                List<JsonObject> ls = g.stream().map(x -> x[1]).collect(Collectors.toList());
                BigDecimal amount = Store.sum(ls, "amount");
                BigDecimal qty = "1".equals(SellGoodsArea.fixed(p)) ? Store.sum(ls, "package") : Store.sum(ls, "weight");
                List<JsonObject> left = q.mine("stock").stream().filter(st -> Objects.equals(Store.s(st, "product_id"), Store.s(l, "product_id"))
                        && Store.s(st, "batch_number", "").equals(Store.s(l, "batch_number", ""))).collect(Collectors.toList());
                rows.add(Store.obj("product_id", Store.s(l, "product_id"), "define_name", Store.s(p, "name"), "is_fixed", SellGoodsArea.fixed(p),
                        "img_url", Store.s(p, "img_url", ""), "batch_number", Store.s(l, "batch_number", ""),
                        "agent_sell_id", Store.s(l, "agent_sell_id", "0"), "owner_id", Store.s(p, "owner_id", "0"),
                        "owner_name", Store.s(p, "owner_name", ""), "package", SellArea.plain(Store.sum(ls, "package")),
                        "weight", Store.money(Store.sum(ls, "weight")), "amount", Store.money(amount),
                        "avg_price", qty.signum() == 0 ? "0.00" : Store.money(amount.divide(qty, 2, RoundingMode.HALF_UP)),
                        "left_package", SellArea.plain(Store.sum(left, "quantity")), "left_weight", Store.money(Store.sum(left, "weight")),
                        "weight_unit_str", weightUnit(q), "package_unit_name", "件"));
            }
            JsonObject page = Store.page(rows, q);
            page.add("total", total(q, lines, rows.size()));
            return page;
        });
        r.get("/sellSummary/sellerProductDetail", q -> {
            String orderNo = q.str("order_no", "");
            String traceNo = q.str("trace_no", "");
            BigDecimal min = q.str("min_amount", "").isEmpty() ? null : SellArea.number(q.str("min_amount"));
            BigDecimal max = q.str("max_amount", "").isEmpty() ? null : SellArea.number(q.str("max_amount"));
            List<JsonObject[]> lines = lines(q).stream()
                    .filter(l -> Store.s(l[0], "order_no", "").contains(orderNo) && Store.s(l[0], "trace_no", "").contains(traceNo))
                    .filter(l -> min == null || Store.dec(l[1], "amount").compareTo(min) >= 0)
                    .filter(l -> max == null || Store.dec(l[1], "amount").compareTo(max) <= 0)
                    .collect(Collectors.toList());
            List<JsonObject> rows = lines.stream().map(l -> {
                JsonObject o = l[0];
                JsonObject line = l[1];
                JsonObject p = q.db.find("product", "product_id", Store.s(line, "product_id"));
                return Store.obj("deal_id", Store.s(o, "sell_id"), "deal_type_id", "2", "order_no", Store.s(o, "order_no"),
                        "trace_no", Store.s(o, "trace_no"), "tdate", Store.s(o, "tdate"), "custom_name", Store.s(o, "custom_name"),
                        "sell_user_name", Store.s(o, "sell_user_name"), "shop_name", Store.s(o, "shop_name"),
                        "warehouse_name", Store.s(o, "warehouse_name"), "product_id", Store.s(line, "product_id"),
                        "define_name", Store.s(p, "name"), "is_fixed", SellGoodsArea.fixed(p), "img_url", Store.s(p, "img_url", ""),
                        "batch_number", Store.s(line, "batch_number", ""), "agent_sell_id", Store.s(line, "agent_sell_id", "0"),
                        "owner_name", Store.s(p, "owner_name", ""), "unit_name", Store.s(line, "unit_name"),
                        "package", SellArea.plain(Store.dec(line, "package")), "weight", Store.money(Store.dec(line, "weight")),
                        "price", Store.s(line, "price"), "amount", Store.money(Store.dec(line, "amount")),
                        "weight_unit_str", weightUnit(q), "package_unit_name", Store.s(line, "unit_name", "件"));
            }).collect(Collectors.toList());
            JsonObject page = Store.page(rows, q);
            page.add("total", total(q, lines, (int) lines.stream().map(l -> Store.s(l[1], "product_id")).distinct().count()));
            return page;
        });
        r.get("/sellSummary/sellCustomAchieveDetail", q -> {
            List<String> customs = List.of(q.str("custom_ids", "").split(",")).stream().filter(s -> !s.isBlank()).collect(Collectors.toList());
            Map<String, List<JsonObject>> byCustomer = orders(q).stream()
                    .filter(o -> customs.isEmpty() || customs.contains(Store.s(o, "custom_id")))
                    .collect(Collectors.groupingBy(o -> Store.s(o, "custom_id", "0"), LinkedHashMap::new, Collectors.toList()));
            List<JsonObject> rows = new ArrayList<>();
            BigDecimal allAmount = BigDecimal.ZERO;
            BigDecimal allProfit = BigDecimal.ZERO;
            int allOrders = 0;
            for (Map.Entry<String, List<JsonObject>> e : byCustomer.entrySet()) {
                List<JsonObject> os = e.getValue();
                List<JsonObject> ls = os.stream().flatMap(o -> SellArea.objects(SellArea.arr(o, "products")).stream()).collect(Collectors.toList());
                BigDecimal amount = Store.sum(ls, "amount");
                BigDecimal cost = ls.stream().map(l -> cost(q, os.get(0), l)).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal profit = amount.subtract(cost);
                JsonObject c = q.db.find("customer", "custom_id", e.getKey());
                rows.add(Store.obj("custom_id", e.getKey(), "custom_name", Store.s(c, "name", "散客"), "phone", Store.s(c, "phone", ""),
                        "sell_count", String.valueOf(os.size()), "sell_num_text", os.size() + "单",
                        "total_package", SellArea.plain(Store.sum(ls, "package")), "total_weight", Store.money(Store.sum(ls, "weight")),
                        "total_amount", Store.money(amount), "cost", Store.money(cost), "total_profit", Store.money(profit),
                        "margin_profit", Store.money(profit),
                        "margin_profit_rate", amount.signum() == 0 ? "0.00" : Store.money(profit.multiply(BigDecimal.valueOf(100)).divide(amount, 2, RoundingMode.HALF_UP))));
                allAmount = allAmount.add(amount);
                allProfit = allProfit.add(profit);
                allOrders += os.size();
            }
            JsonObject page = Store.page(rows, q);
            page.add("total", Store.obj("custom_num", String.valueOf(rows.size()), "sell_num_text", allOrders + "单",
                    "total_amount", Store.money(allAmount), "total_profit", Store.money(allProfit)));
            return page;
        });
        r.get("/product/getSearchChooseData", q -> {
            String cat = q.str("cat_id", "");
            String word = q.str("word", "");
            String warehouse = q.str("warehouse_id", "");
            return Store.page(q.mine("product").stream()
                    .filter(p -> cat.isEmpty() || cat.equals(Store.s(p, "cat_id")))
                    .filter(p -> Store.s(p, "name", "").contains(word) || Store.s(p, "sku", "").contains(word))
                    .filter(p -> warehouse.isEmpty() || q.mine("stock").stream().anyMatch(st -> warehouse.equals(Store.s(st, "warehouse_id"))
                            && Objects.equals(Store.s(st, "product_id"), Store.s(p, "product_id"))))
                    .map(p -> Store.obj("product_id", Store.s(p, "product_id"), "name", Store.s(p, "name"), "sku", Store.s(p, "sku", ""),
                            "img_url", Store.s(p, "img_url", ""), "is_fixed", SellGoodsArea.fixed(p)))
                    .collect(Collectors.toList()), q);
        });
        r.get("/product/getOnlyBatch", q -> {
            String word = q.str("word", "");
            Map<String, JsonObject> batches = new LinkedHashMap<>();
            for (JsonObject st : q.mine("stock")) {
                String b = Store.s(st, "batch_number", "");
                if (!b.isEmpty() && b.contains(word)) {
                    batches.putIfAbsent(b + "|" + Store.s(st, "agent_sell_id", "0"),
                            Store.obj("batch_number", b, "agent_sell_id", Store.s(st, "agent_sell_id", "0")));
                }
            }
            return Store.page(new ArrayList<>(batches.values()), q);
        });
    }

    /** The sold and presale orders of the dates asked. */
    private static List<JsonObject> orders(Req q) {
        String from = q.str("start_date", "");
        String to = q.str("end_date", "");
        return q.mine("sell").stream()
                .filter(o -> List.of(SellArea.SOLD, SellArea.PRESALE).contains(Store.s(o, "state")))
                .filter(o -> from.isEmpty() || Store.s(o, "tdate", "").compareTo(from) >= 0)
                .filter(o -> to.isEmpty() || Store.s(o, "tdate", "").compareTo(to) <= 0)
                .collect(Collectors.toList());
    }

    /** {order, line} of every product line that passes the filters sent. */
    private static List<JsonObject[]> lines(Req q) {
        String custom = q.str("custom_id", "");
        String warehouse = q.str("warehouse_id", "");
        String product = q.str("product_id", "");
        String cat = q.str("cat_id", "");
        String type = q.str("batch_type", "");
        String batch = q.str("batch_number", "");
        String agentSell = q.str("agent_sell_id", "");
        String owner = q.str("owner_id", "");
        String board = q.str("board_id", "");
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject o : orders(q)) {
            if ((!custom.isEmpty() && !custom.equals(Store.s(o, "custom_id"))) || (!warehouse.isEmpty() && !warehouse.equals(Store.s(o, "warehouse_id")))) {
                continue;
            }
            for (JsonObject l : SellArea.objects(SellArea.arr(o, "products"))) {
                JsonObject p = q.db.find("product", "product_id", Store.s(l, "product_id"));
                boolean consigned = SellGoodsArea.consigned(p);
                String b = Store.s(l, "batch_number", "");
                if ((product.isEmpty() || product.equals(Store.s(l, "product_id")))
                        && (cat.isEmpty() || cat.equals(Store.s(p, "cat_id")))
                        && (type.isEmpty() || ("3".equals(type) ? consigned : !consigned && "2".equals(type) != b.isEmpty()))
                        && (batch.isEmpty() || batch.equals(b))
                        && (agentSell.isEmpty() || agentSell.equals(Store.s(l, "agent_sell_id")))
                        && (owner.isEmpty() || owner.equals(Store.s(p, "owner_id")))
                        && (board.isEmpty() || board.equals(Store.s(l, "board_id")))) {
                    out.add(new JsonObject[]{o, l});
                }
            }
        }
        return out;
    }

    private static JsonObject total(Req q, List<JsonObject[]> lines, int products) {
        List<JsonObject> ls = lines.stream().map(l -> l[1]).collect(Collectors.toList());
        return Store.obj("amount", Store.money(Store.sum(ls, "amount")), "cat_count", String.valueOf(products),
                "sell_count", String.valueOf(lines.stream().map(l -> Store.s(l[0], "sell_id")).distinct().count()),
                "package", SellArea.plain(Store.sum(ls, "package")), "weight", Store.money(Store.sum(ls, "weight")),
                "weight_unit_str", weightUnit(q));
    }

    /** The weight unit the company sells by (system_config.sell_weight_unit "0" kilograms, else 斤), as SystemSettingsUtils names it. */
    private static String weightUnit(Req q) {
        return "0".equals(Store.s(q.company.getAsJsonObject("system_config"), "sell_weight_unit")) ? "公斤" : "斤";
    }

    /** What the line cost: the stock row's cost price times the packages (fixed goods) or the weight. */
    private static BigDecimal cost(Req q, JsonObject order, JsonObject l) {
        JsonObject p = q.db.find("product", "product_id", Store.s(l, "product_id"));
        JsonObject st = q.mine("stock").stream().filter(s -> Objects.equals(Store.s(s, "product_id"), Store.s(l, "product_id"))
                && Objects.equals(Store.s(s, "warehouse_id"), Store.s(order, "warehouse_id"))
                && Store.s(s, "batch_number", "").equals(Store.s(l, "batch_number", ""))).findFirst().orElse(null);
        BigDecimal qty = "1".equals(SellGoodsArea.fixed(p)) ? Store.dec(l, "package") : Store.dec(l, "weight");
        return qty.multiply(Store.dec(st, "cost_price"));
    }
}
