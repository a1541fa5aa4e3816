// Stand-in for the sales back end: what the billing screens pick from: goods in
// stock, categories, batches, accounts, other-fee types, crates and uploaded photos.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Goods are answered as the app's Stock: a product (seed fields ifFixed/ifTare taken as is_fixed/is_tare)
 * with one "stock" row (warehouse x batch): package = quantity on hand, weight = weight on hand,
 * suggest_price = the product's price. A product with an owner (owner_id not "0") is consigned
 * goods (is_sell "1"); the self tabs ask self_agent "1", the consigned tabs "2".
 */
final class SellGoodsArea implements Routes.Area {

    /** How many goods the frequently-sold list shows. */
    static final int HIGH_SELL_COUNT = 20;

    @Override
    public void register(Routes r) {
        r.get("/stock/catStat", q -> {
            Map<String, Long> counts = rows(q, q.str("warehouse_id"), true).stream()
                    .map(st -> product(q, st)).distinct()
                    .collect(Collectors.groupingBy(p -> Store.s(p, "cat_id", ""), Collectors.counting()));
            return q.mine("category").stream().filter(c -> counts.containsKey(Store.s(c, "cat_id")))
                    .sorted(Comparator.comparing(c -> Store.dec(c, "display_order")))
                    .map(c -> Store.obj("id", Store.dec(c, "cat_id").longValue(), "cat_id", Store.s(c, "cat_id"),
                            "name", Store.s(c, "name"), "display_order", Store.s(c, "display_order"),
                            "count", String.valueOf(counts.get(Store.s(c, "cat_id"))),
                            "product_count", String.valueOf(counts.get(Store.s(c, "cat_id")))))
                    .collect(Collectors.toList());
        });
        // One row per batch (self goods) or container (consigned goods) in the warehouse.
        r.get("/stock/getProductStockList", q -> slice(goods(q, "1".equals(q.str("pick_stock")), false), q));
        // First-in first-out billing: with is_batch_fifo the batches of a product are sold as one (is_batch_sell "1").
        r.get("/stock/getProductStockListInfoType", q -> Store.page(goods(q, "1".equals(q.str("pick_stock")),
                "1".equals(q.str("is_batch_fifo")) && !"2".equals(q.str("self_agent"))), q));
        // Returns list every batch, empty ones too.
        r.get("/stock/getProductList", q -> Store.page(goods(q, false, false), q));
        r.get("/stock/highSellProduct", this::highSell);
        r.post("/stock/getInStockProduct", q -> {
            String customId = q.str("custom_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : SellArea.arr(q.json(), "products")) {
                JsonObject want = e.getAsJsonObject();
                List<JsonObject> found = rows(q, Store.s(want, "warehouse_id"), false).stream()
                        .filter(st -> Objects.equals(Store.s(st, "product_id"), Store.s(want, "product_id")))
                        .filter(st -> Store.s(want, "batch_number", "").isEmpty() || Store.s(want, "batch_number").equals(Store.s(st, "batch_number")))
                        .collect(Collectors.toList());
                if (!found.isEmpty()) {
                    out.add(stock(q, found, customId, !Store.s(want, "batch_number", "").isEmpty() ? "0" : "1"));
                }
            }
            return out;
        });
        r.get("/stock/getBatchSellProduct", q -> commission(q, null));
        r.get("/stock/getAgentSellProduct", q -> commission(q, q.str("owner_id")));
        r.get("/stock/getBatchList", q -> {
            boolean onlyStocked = "0".equals(q.str("is_finish"));
            String cat = q.str("cat_id", "");
            String word = q.str("keyword", "");
            Map<String, Long> counts = rows(q, q.str("warehouse_id"), onlyStocked).stream()
                    .filter(st -> !Store.s(st, "batch_number", "").isEmpty())
                    .filter(st -> cat.isEmpty() || cat.equals(Store.s(product(q, st), "cat_id")))
                    .collect(Collectors.groupingBy(st -> Store.s(st, "batch_number"), LinkedHashMap::new, Collectors.counting()));
            return counts.entrySet().stream().map(e -> {
                JsonObject b = q.mine("batch").stream().filter(x -> e.getKey().equals(Store.s(x, "batch_number"))).findFirst().orElse(null);
                return Store.obj("batch_number", e.getKey(), "name", Store.s(b, "name", e.getKey()),
                        "shop_id", Store.s(b, "shop_id", q.shopId()), "count", String.valueOf(e.getValue()));
            }).filter(b -> Store.s(b, "batch_number").contains(word) || Store.s(b, "name").contains(word)).collect(Collectors.toList());
        });
        r.get("/stock/containerStat", q -> {
            String owner = q.str("owner_id", "");
            Map<String, List<JsonObject>> byContainer = rows(q, q.str("warehouse_id"), !"1".equals(q.str("is_all"))).stream()
                    .filter(st -> !Store.s(st, "container_no", "").isEmpty())
                    .filter(st -> owner.isEmpty() || owner.equals(Store.s(product(q, st), "owner_id")))
                    .collect(Collectors.groupingBy(st -> Store.s(st, "container_no"), LinkedHashMap::new, Collectors.toList()));
            return byContainer.entrySet().stream().map(e -> Store.obj("container_no", e.getKey(), "name", e.getKey(),
                    "count", String.valueOf(e.getValue().size()), "agent_sell_id", Store.s(e.getValue().get(0), "agent_sell_id", "0")))
                    .collect(Collectors.toList());
        });
        r.get("/stock/getProductBoardList", q -> rows(q, q.str("warehouse_id"), false).stream()
                .filter(st -> !Store.s(st, "board_id", "").isEmpty())
                .filter(st -> q.str("product_id", "").isEmpty() || q.str("product_id").equals(Store.s(st, "product_id")))
                .filter(st -> q.str("batch_number", "").isEmpty() || q.str("batch_number").equals(Store.s(st, "batch_number")))
                .map(st -> Store.obj("id", Store.s(st, "board_id"), "board_number", Store.s(st, "board_number", Store.s(st, "board_id")),
                        "is_empty", Store.dec(st, "quantity").signum() > 0 ? "0" : "1", "batch_number", Store.s(st, "batch_number"),
                        "owner_name", Store.s(product(q, st), "owner_name", ""), "cost_price", Store.s(st, "cost_price")))
                .filter(b -> Store.s(b, "board_number", "").contains(q.str("word", "")))
                // a board with several products on it is listed once
                .collect(Collectors.toMap(b -> Store.s(b, "id"), b -> b, (a, b) -> a, LinkedHashMap::new)).values());
        r.get("/stock/getProductBatchList", q -> {
            boolean agent = "1".equals(q.str("type"));
            String owner = q.str("owner_id", "");
            String word = q.str("word", "");
            Map<String, JsonObject> batches = new LinkedHashMap<>();
            for (JsonObject st : rows(q, q.str("warehouse_id"), false)) {
                JsonObject p = product(q, st);
                if (agent == consigned(p) && (owner.isEmpty() || owner.equals(Store.s(p, "owner_id")))
                        && Store.s(st, "batch_number", "").contains(word)) {
                    String key = Store.s(st, "batch_number", "") + "|" + Store.s(st, "container_no", "");
                    batches.putIfAbsent(key, Store.obj("batch_number", Store.s(st, "batch_number", ""),
                            "container_no", Store.s(st, "container_no", ""), "agent_sell_id", Store.s(st, "agent_sell_id", "0"),
                            "owner_id", Store.s(p, "owner_id", "0"), "owner_name", Store.s(p, "owner_name", "")));
                }
            }
            return Store.page(new ArrayList<>(batches.values()), q);
        });
        r.get("/product/index", q -> {
            String cat = q.str("cat_id", "");
            String word = q.str("word", "");
            return Store.page(q.mine("product").stream()
                    .filter(p -> cat.isEmpty() || cat.equals(Store.s(p, "cat_id")))
                    .filter(p -> Store.s(p, "name", "").contains(word))
                    .map(p -> Store.obj("product_id", Store.s(p, "product_id"), "company_id", Store.s(p, "company_id"),
                            "cat_id", Store.s(p, "cat_id"), "cat_name", Store.s(p, "cat_name"), "name", Store.s(p, "name"),
                            "sku", Store.s(p, "sku"), "selling_price", Store.s(p, "price"), "price_unit", Store.s(p, "price_unit"),
                            "is_fixed", fixed(p), "fixed_weight", Store.s(p, "fixed_weight"), "is_sell", consigned(p) ? "1" : "0",
                            "img_url", Store.s(p, "img_url", "")))
                    .collect(Collectors.toList()), q);
        });
        // 历史销售价: each asked product's lines in the orders sold or presold (of the customer, when one is sent),
        // newest first, with the product's price as the suggested one and the average of those lines' prices.
        r.post("/sell/getSellProductHistory", q -> {
            String customId = Store.s(q.json(), "custom_id", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject asked : SellArea.objects(SellArea.arr(q.json(), "products"))) {
                JsonObject p = q.mineById("product", "product_id", Store.s(asked, "product_id"));
                String batch = Store.s(asked, "batch_number", "");
                JsonArray history = new JsonArray();
                BigDecimal prices = BigDecimal.ZERO;
                for (JsonObject o : q.mine("sell").stream().sorted(SellArea.newestFirst("sell_id")).collect(Collectors.toList())) {
                    if (!List.of(SellArea.SOLD, SellArea.PRESALE).contains(Store.s(o, "state"))
                            || !customId.isEmpty() && !customId.equals(Store.s(o, "custom_id"))) {
                        continue;
                    }
                    for (JsonObject l : SellArea.objects(SellArea.arr(o, "products"))) {
                        if (Store.s(p, "product_id").equals(Store.s(l, "product_id"))
                                && (batch.isEmpty() || batch.equals(Store.s(l, "batch_number", "")))) {
                            history.add(Store.obj("product_id", Store.s(l, "product_id"), "tdate", Store.s(o, "tdate"),
                                    "custom_name", Store.s(o, "custom_name"), "sell_user_id", Store.s(o, "sell_user_id"),
                                    "sell_user_name", Store.s(o, "sell_user_name"), "is_fixed", Store.s(l, "is_fixed", fixed(p)),
                                    "package", Store.s(l, "package"), "weight", Store.s(l, "weight"), "price", Store.s(l, "price")));
                            prices = prices.add(SellArea.number(Store.s(l, "price")));
                        }
                    }
                }
                JsonObject stock = q.mine("stock").stream().filter(st -> Store.s(p, "product_id").equals(Store.s(st, "product_id"))
                        && (batch.isEmpty() || batch.equals(Store.s(st, "batch_number", "")))).findFirst().orElse(new JsonObject());
                JsonObject result = Store.obj("product_id", Store.s(p, "product_id"), "name", Store.s(p, "name"),
                        "batch_number", batch, "container_no", Store.s(asked, "container_no", ""), "owner_id", Store.s(p, "owner_id", "0"),
                        "owner_name", Store.s(p, "owner_name", ""), "is_fixed", fixed(p), "package_unit_name", packageUnit(p),
                        "suggest_price", Store.s(p, "price"), "cost_price", Store.s(stock, "cost_price", ""), "is_cost_and_profit", "1",
                        "avg_price", history.size() == 0 ? "0" : prices.divide(BigDecimal.valueOf(history.size()), 2, RoundingMode.HALF_UP).toPlainString());
                result.add("history_list", history);
                out.add(result);
            }
            return out;
        });
        // Cost-price adjustment while billing: quantity "0" only sets the cost price of the product in the warehouse.
        r.post("/stockChange/save", q -> {
            for (JsonObject p : SellArea.objects(SellArea.arr(q.json(), "products"))) {
                q.mineById("product", "product_id", Store.s(p, "product_id"));
                if (SellArea.number(Store.s(p, "quantity")).signum() != 0) {
                    q.db.moveStock(q.companyId(), Store.s(p, "warehouse_id"), Store.s(p, "product_id"), Store.s(p, "batch_number"),
                            SellArea.number(Store.s(p, "quantity")), BigDecimal.ZERO);
                }
                rows(q, Store.s(p, "warehouse_id"), false).stream()
                        .filter(st -> Objects.equals(Store.s(st, "product_id"), Store.s(p, "product_id")))
                        .forEach(st -> st.addProperty("cost_price", Store.s(p, "cost_price", Store.s(st, "cost_price"))));
            }
            JsonObject change = q.json().deepCopy();
            change.addProperty("company_id", q.companyId());
            change.addProperty("create_user_id", q.userId());
            change.addProperty("create_time", Store.now());
            q.db.insert("stock_change", "stock_change_id", change);
            return null;
        });

        // Accounts (the app's Account), other-fee types (PaymentType) and crates (PlasticBox).
        r.get("/account/getUsuallyAccountList", q -> q.mine("account").stream()
                .filter(a -> "1".equals(Store.s(a, "is_usually"))).map(SellGoodsArea::account).collect(Collectors.toList()));
        r.get("/account/getDefaultAccount", q -> q.mine("account").stream()
                .filter(a -> "1".equals(Store.s(a, "is_default"))).map(SellGoodsArea::account).findFirst().orElse(null));
        r.get("/accountLog/account", q -> q.mine("account").stream().map(SellGoodsArea::account).collect(Collectors.toList()));
        r.get("/paymentType/getSellPaymentList", q -> {
            String type = q.str("type", "");
            int state = q.num("state", 0);
            return Store.page(q.mine("payment_type").stream()
                    .filter(t -> type.isEmpty() || type.equals(Store.s(t, "type_id")))
                    .filter(t -> state == 0 || String.valueOf(state).equals(Store.s(t, "state")))
                    .sorted(Comparator.comparing(t -> Store.dec(t, "display_order")))
                    .collect(Collectors.toList()), q);
        });
        r.get("/metarial/usualList", q -> {
            String word = q.str("keyword", "");
            boolean all = "1".equals(q.str("show_all"));
            return Store.page(q.mine("metarial").stream()
                    .filter(m -> all || "1".equals(Store.s(m, "is_usually")))
                    .filter(m -> Store.s(m, "name", "").contains(word))
                    .sorted(Comparator.comparing(m -> Store.dec(m, "display_order")))
                    // the crate settings screen (show_all) reads state as the usual flag
                    .map(m -> all ? usualState(m) : m)
                    .collect(Collectors.toList()), q);
        });
        r.get("/metarial/index", q -> {
            int state = q.num("state", 0);
            return Store.page(q.mine("metarial").stream()
                    .filter(m -> state == 0 || String.valueOf(state).equals(Store.s(m, "state")))
                    .sorted(Comparator.comparing(m -> Store.dec(m, "display_order")))
                    .collect(Collectors.toList()), q);
        });
        // Photos of orders: the file is kept (Base64) in the "upload" table under a new name; the URL names it.
        r.post("/upload/image", q -> {
            Req.Part file = q.part("file");
            if (file == null || file.data.length == 0) {
                throw new Api.Fail("请选择图片");
            }
            String name = q.db.newId() + "_" + file.filename;
            q.db.insert("upload", "upload_id", Store.obj("company_id", q.companyId(), "type", q.str("type", ""),
                    "filename", name, "data", java.util.Base64.getEncoder().encodeToString(file.data), "create_time", Store.now()));
            return Store.obj("url", "/upload/" + name, "filename", name);
        });
    }

    private static JsonObject usualState(JsonObject m) {
        JsonObject d = m.deepCopy();
        d.addProperty("state", Store.s(m, "is_usually", "0"));
        return d;
    }

    /** The goods of the stock list screens, filtered as the app asks; merged per product when merge is set. */
    private static List<JsonObject> goods(Req q, boolean onlyStocked, boolean merge) {
        String word = q.str("word", "");
        List<Predicate<JsonObject>> f = new ArrayList<>();
        String selfAgent = q.str("self_agent", q.str("type", ""));
        if (!selfAgent.isEmpty()) {
            f.add(st -> consigned(product(q, st)) == "2".equals(selfAgent));
        }
        f.add(st -> Store.s(product(q, st), "name", "").contains(word) || Store.s(product(q, st), "sku", "").contains(word));
        f.add(st -> q.str("cat_id", "").isEmpty() || q.str("cat_id").equals(Store.s(product(q, st), "cat_id")));
        f.add(st -> q.str("owner_id", "").isEmpty() || q.str("owner_id").equals(Store.s(product(q, st), "owner_id")));
        SellArea.eq(f, q, "batch_number", "batch_number");
        SellArea.eq(f, q, "container_no", "container_no");
        SellArea.eq(f, q, "board_id", "board_id");
        SellArea.eq(f, q, "agent_sell_id", "agent_sell_id");
        List<JsonObject> found = rows(q, q.str("warehouse_id"), onlyStocked).stream()
                .filter(st -> f.stream().allMatch(p -> p.test(st))).collect(Collectors.toList());
        String customId = q.str("custom_id");
        if (!merge) {
            return found.stream().map(st -> stock(q, List.of(st), customId, "0")).collect(Collectors.toList());
        }
        return found.stream().collect(Collectors.groupingBy(st -> Store.s(st, "product_id"), LinkedHashMap::new, Collectors.toList()))
                .values().stream().map(l -> stock(q, l, customId, "1")).collect(Collectors.toList());
    }

    /** The goods sold most often (to the customer, when one is given), with their stock in the warehouse. */
    private Object highSell(Req q) {
        String customId = q.str("custom_id", "");
        Map<String, Long> sold = q.mine("sell").stream()
                .filter(o -> List.of(SellArea.SOLD, SellArea.PRESALE).contains(Store.s(o, "state")))
                .filter(o -> customId.isEmpty() || customId.equals(Store.s(o, "custom_id")))
                .flatMap(o -> SellArea.objects(SellArea.arr(o, "products")).stream())
                .collect(Collectors.groupingBy(l -> Store.s(l, "product_id"), Collectors.counting()));
        List<JsonObject> out = new ArrayList<>();
        sold.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(HIGH_SELL_COUNT)
                .forEach(e -> {
                    List<JsonObject> l = rows(q, q.str("warehouse_id"), "1".equals(q.str("pick_stock"))).stream()
                            .filter(st -> e.getKey().equals(Store.s(st, "product_id"))).collect(Collectors.toList());
                    if (!l.isEmpty()) {
                        out.add(stock(q, l, customId, "1"));
                    }
                });
        return out;
    }

    /** What is on hand of a product in the warehouse (GoodCommission), with the customer's last price. */
    private static Object commission(Req q, String ownerId) {
        JsonObject p = q.mineById("product", "product_id", q.need("product_id"));
        if (ownerId != null && !ownerId.isEmpty() && !ownerId.equals(Store.s(p, "owner_id"))) {
            throw new Api.Fail("该货主没有此商品");
        }
        List<JsonObject> l = rows(q, q.str("warehouse_id"), false).stream()
                .filter(st -> Store.s(p, "product_id").equals(Store.s(st, "product_id"))).collect(Collectors.toList());
        return Store.obj("package", SellArea.plain(Store.sum(l, "quantity")), "weight", Store.money(Store.sum(l, "weight")),
                "product_history_price", historyPrice(q, Store.s(p, "product_id"), q.str("custom_id")),
                "multi_unit_name", Store.s(p, "multi_unit_name"));
    }

    /** The stock rows of the company in the warehouse (all warehouses when none is given). */
    static List<JsonObject> rows(Req q, String warehouseId, boolean onlyStocked) {
        return q.mine("stock").stream()
                .filter(st -> warehouseId == null || warehouseId.isEmpty() || warehouseId.equals(Store.s(st, "warehouse_id")))
                .filter(st -> !onlyStocked || Store.dec(st, "quantity").signum() > 0 || Store.dec(st, "weight").signum() > 0)
                .filter(st -> product(q, st) != null)
                .collect(Collectors.toList());
    }

    /** One Stock: the product of the rows with what they hold together; one row keeps its batch, merged rows have none. */
    static JsonObject stock(Req q, List<JsonObject> rows, String customId, String batchSell) {
        JsonObject st = rows.get(0);
        JsonObject p = product(q, st);
        boolean one = rows.size() == 1 && "0".equals(batchSell);
        JsonObject o = Store.obj("product_id", Store.s(p, "product_id"), "name", Store.s(p, "name"),
                "product_name", Store.s(p, "name"), "define_name", Store.s(p, "name"), "sku", Store.s(p, "sku", ""),
                "cat_id", Store.s(p, "cat_id"), "cat_name", Store.s(p, "cat_name", ""), "img_url", Store.s(p, "img_url", ""),
                "is_fixed", fixed(p), "is_tare", Store.s(p, "is_tare", Store.s(p, "ifTare", "0")),
                "is_sell", consigned(p) ? "1" : "0", "fixed_weight", Store.s(p, "fixed_weight", "0"),
                "price_unit", Store.s(p, "price_unit", ""), "price", Store.s(p, "price", "0"), "suggest_price", Store.s(p, "price", "0"),
                "package_unit_name", packageUnit(p), "owner_id", Store.s(p, "owner_id", "0"), "owner_name", Store.s(p, "owner_name", ""),
                "default_sell_unit", Store.s(p, "default_sell_unit"), "is_finish", Store.s(p, "is_finish", "0"),
                "warehouse_id", Store.s(st, "warehouse_id"), "cost_price", Store.s(st, "cost_price", "0"),
                "batch_number", one ? Store.s(st, "batch_number", "") : "", "container_no", one ? Store.s(st, "container_no", "") : "",
                "agent_sell_id", one ? Store.s(st, "agent_sell_id", "0") : "0", "is_batch_sell", batchSell,
                "board_id", one ? Store.s(st, "board_id") : null,
                "package", SellArea.plain(Store.sum(rows, "quantity")), "quantity", SellArea.plain(Store.sum(rows, "quantity")),
                "weight", Store.money(Store.sum(rows, "weight")), "total_stock", SellArea.plain(Store.sum(rows, "quantity")),
                "total_weight", Store.money(Store.sum(rows, "weight")),
                "product_history_price", historyPrice(q, Store.s(p, "product_id"), customId));
        o.add("unit_list", SellArea.arr(p, "unit_list").deepCopy());
        // A unit is offered at its own price unless a suggested one is set.
        SellArea.objects(o.getAsJsonArray("unit_list")).forEach(u -> { if (!u.has("suggest_price")) u.addProperty("suggest_price", Store.s(u, "price", "0")); });
        return o;
    }

    /** The price the customer last paid for the product on a sold or presale order, or null. */
    private static String historyPrice(Req q, String productId, String customId) {
        if (customId == null || customId.isEmpty() || "0".equals(customId)) {
            return null;
        }
        return q.mine("sell").stream()
                .filter(o -> customId.equals(Store.s(o, "custom_id")) && List.of(SellArea.SOLD, SellArea.PRESALE).contains(Store.s(o, "state")))
                .sorted(SellArea.newestFirst("sell_id"))
                .flatMap(o -> SellArea.objects(SellArea.arr(o, "products")).stream())
                .filter(l -> productId.equals(Store.s(l, "product_id")))
                .map(l -> Store.s(l, "price")).findFirst().orElse(null);
    }

    static JsonObject product(Req q, JsonObject stockRow) {
        return q.db.find("product", "product_id", Store.s(stockRow, "product_id"));
    }

    static String fixed(JsonObject p) {
        return Store.s(p, "is_fixed", Store.s(p, "ifFixed", "0"));
    }

    /** The unit the product's packages are counted in. */
    static String packageUnit(JsonObject p) {
        return Store.s(p, "package_unit_name", "件");
    }

    static boolean consigned(JsonObject p) {
        return !"0".equals(Store.s(p, "owner_id", "0"));
    }

    /** A list answer (not a page) cut by the start and limit sent. */
    private static JsonArray slice(List<JsonObject> all, Req q) {
        return Store.page(all, q).getAsJsonArray("list");
    }

    /** An account as the app's Account reads it (accountId, accountTypeId, name, fee) besides its own fields. */
    static JsonObject account(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.addProperty("accountId", Store.s(a, "account_id"));
        o.addProperty("accountTypeId", Store.s(a, "account_type_id"));
        return o;
    }
}
