// Stand-in for the sales back end: the stock query and its filters, sharing stock and
// the goods a stock-loss order picks from.
package stub.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stock rows (product x warehouse x batch) as the stock query shows them (the app's Stock_New), with
 * the totals of every row that passes the filters; batch_type 1 = own goods without batch,
 * 2 = own goods by batch, 3 = consigned goods (a product with an owner).
 */
final class StockArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        r.get("/stock/getStock", q -> {
            List<JsonObject> rows = queried(q);
            BigDecimal amount = BigDecimal.ZERO;
            for (JsonObject st : rows) {
                JsonObject p = SellGoodsArea.product(q, st);
                amount = amount.add(Store.dec(st, "cost_price").multiply(
                        "1".equals(SellGoodsArea.fixed(p)) ? Store.dec(st, "quantity") : Store.dec(st, "weight")));
            }
            JsonObject page = Store.page(rows.stream().map(st -> stockNew(q, st)).collect(Collectors.toList()), q);
            page.add("total", Store.obj("amount", Store.money(amount), "package", SellArea.plain(Store.sum(rows, "quantity")),
                    "weight", Store.money(Store.sum(rows, "weight")),
                    "product_count", String.valueOf(rows.stream().map(st -> Store.s(st, "product_id")).distinct().count())));
            return page;
        });
        // Categories (as GoodsCategory / ProductCategory), filtered by a word when one is sent.
        r.get("/sellerCats/getList", q -> Store.page(categories(q, q.str("word", "")), q));
        r.get("/sellerCats/getAllList", q -> categories(q, ""));
        r.get("/warehouse/getList", q -> {
            String shop = q.str("shop_id", "");
            return Store.page(q.mine("warehouse").stream().filter(w -> shop.isEmpty() || shop.equals(Store.s(w, "shop_id")))
                    .filter(w -> !"0".equals(Store.s(w, "state"))).collect(Collectors.toList()), q);
        });
        r.get("/stock/getSelfBatchList", q -> {
            Map<String, JsonObject> batches = new LinkedHashMap<>();
            for (JsonObject st : SellGoodsArea.rows(q, null, false)) {
                String b = Store.s(st, "batch_number", "");
                if (!b.isEmpty() && !SellGoodsArea.consigned(SellGoodsArea.product(q, st))) {
                    JsonObject rec = q.mine("batch").stream().filter(x -> b.equals(Store.s(x, "batch_number"))).findFirst().orElse(null);
                    batches.putIfAbsent(b, Store.obj("batch_number", b, "name", Store.s(rec, "name", b), "shop_id", q.shopId()));
                }
            }
            return Store.page(new ArrayList<>(batches.values()), q);
        });
        r.get("/stock/getAgentBatchList", q -> {
            String owner = q.str("owner_id", "");
            Map<String, JsonObject> containers = new LinkedHashMap<>();
            for (JsonObject st : SellGoodsArea.rows(q, null, false)) {
                JsonObject p = SellGoodsArea.product(q, st);
                String c = Store.s(st, "container_no", "");
                if (!c.isEmpty() && SellGoodsArea.consigned(p) && (owner.isEmpty() || owner.equals(Store.s(p, "owner_id")))) {
                    containers.putIfAbsent(c, Store.obj("container_no", c, "name", c, "agent_sell_id", Store.s(st, "agent_sell_id", "0")));
                }
            }
            return Store.page(new ArrayList<>(containers.values()), q);
        });
        r.get("/stock/getOwnerList", q -> Store.page(owners(q, null, ""), q));
        r.get("/stock/ownerStat", q -> owners(q, q.str("warehouse_id"), q.str("keyword", "")));
        // The goods a loss order can take from the warehouse: own goods, and consigned goods.
        r.get("/Stock/getSellList", q -> Store.page(sellList(q, false), q));
        r.get("/Stock/getAgentSellList", q -> Store.page(sellList(q, true), q));
        r.get("/share/getShareUrl", q -> {
            List<String> ids = List.of(q.str("ids", "").split(",")).stream().filter(s -> !s.isBlank()).collect(Collectors.toList());
            if (ids.isEmpty()) {
                throw new Api.Fail("请选择商品");
            }
            String names = ids.stream().map(id -> q.mineById("stock", "stock_id", id))
                    .map(st -> Store.s(SellGoodsArea.product(q, st), "name")).distinct().collect(Collectors.joining("、"));
            return FinanceArea.share(q, Store.s(q.company, "name") + "的库存", "stock", String.join(",", ids), names);
        });
    }

    /** The stock rows of the stock query, filtered as the app asks. */
    private static List<JsonObject> queried(Req q) {
        String word = q.str("keyword", "");
        String cat = q.str("cat_id", "");
        String type = q.str("batch_type", "");
        String batch = q.str("batch_number", "");
        String agentSell = q.str("agent_sell_id", "");
        String owner = q.str("owner_id", "");
        boolean showDown = "1".equals(q.str("is_show_down"));
        boolean showSettled = "1".equals(q.str("is_finish"));
        return SellGoodsArea.rows(q, q.str("warehouse_id"), "1".equals(q.str("is_all"))).stream().filter(st -> {
            JsonObject p = SellGoodsArea.product(q, st);
            boolean consigned = SellGoodsArea.consigned(p);
            String b = Store.s(st, "batch_number", "");
            JsonObject batchRec = q.mine("batch").stream().filter(x -> b.equals(Store.s(x, "batch_number"))).findFirst().orElse(null);
            return (Store.s(p, "name", "").contains(word) || Store.s(p, "sku", "").contains(word))
                    && (cat.isEmpty() || cat.equals(Store.s(p, "cat_id")))
                    && (type.isEmpty() || ("3".equals(type) ? consigned : !consigned && "2".equals(type) != b.isEmpty()))
                    && (batch.isEmpty() || batch.equals(b))
                    && (agentSell.isEmpty() || agentSell.equals(Store.s(st, "agent_sell_id")) || agentSell.equals(Store.s(st, "container_no")))
                    && (owner.isEmpty() || owner.equals(Store.s(p, "owner_id")))
                    && (showDown || !"1".equals(Store.s(p, "is_down")))
                    && (showSettled || !"1".equals(Store.s(batchRec, "is_finish")));
        }).collect(Collectors.toList());
    }

    private static JsonObject stockNew(Req q, JsonObject st) {
        JsonObject p = SellGoodsArea.product(q, st);
        return Store.obj("stock_id", Store.s(st, "stock_id"), "warehouse_id", Store.s(st, "warehouse_id"),
                "product_id", Store.s(p, "product_id"), "name", Store.s(p, "name"), "define_name", Store.s(p, "name"),
                "sku", Store.s(p, "sku", ""), "img_url", Store.s(p, "img_url", ""), "if_fixed", SellGoodsArea.fixed(p),
                "package", SellArea.plain(Store.dec(st, "quantity")), "weight", Store.money(Store.dec(st, "weight")),
                "cost_price", Store.s(st, "cost_price", "0"), "batch_number", Store.s(st, "batch_number", ""),
                "agent_sell_id", Store.s(st, "agent_sell_id", "0"), "board_number", Store.s(st, "board_number"),
                "owner_id", Store.s(p, "owner_id", "0"), "owner_name", Store.s(p, "owner_name", ""),
                "ifSell", SellGoodsArea.consigned(p) ? "1" : "0", "status", Store.s(p, "is_down", "0"));
    }

    private static List<JsonObject> categories(Req q, String word) {
        return q.mine("category").stream().filter(c -> Store.s(c, "name", "").contains(word))
                .sorted(Comparator.comparing(c -> Store.dec(c, "display_order")))
                .map(c -> Store.obj("id", Store.dec(c, "cat_id").longValue(), "cat_id", Store.s(c, "cat_id"), "name", Store.s(c, "name"),
                        "display_order", Store.s(c, "display_order"), "product_count",
                        String.valueOf(q.mine("product").stream().filter(p -> Store.s(c, "cat_id").equals(Store.s(p, "cat_id"))).count())))
                .collect(Collectors.toList());
    }

    /** The owners of consigned goods (in the warehouse, when one is given). */
    private static List<JsonObject> owners(Req q, String warehouseId, String word) {
        Map<String, JsonObject> owners = new LinkedHashMap<>();
        for (JsonObject st : SellGoodsArea.rows(q, warehouseId, false)) {
            JsonObject p = SellGoodsArea.product(q, st);
            if (SellGoodsArea.consigned(p) && Store.s(p, "owner_name", "").contains(word)) {
                owners.putIfAbsent(Store.s(p, "owner_id"), Store.obj("owner_id", Store.s(p, "owner_id"), "name", Store.s(p, "owner_name", ""),
                        "container_no", Store.s(st, "container_no", ""), "agent_sell_id", Store.s(st, "agent_sell_id", "0")));
            }
        }
        return new ArrayList<>(owners.values());
    }

    /** One Stock per stock row of the warehouse; filter_empty "1" leaves out the rows with nothing on hand. */
    private static List<JsonObject> sellList(Req q, boolean consigned) {
        String word = q.str("word", "");
        String cat = q.str("cat_id", "");
        String batch = q.str("batch_number", "");
        String container = q.str("container_no", "");
        String owner = q.str("owner_id", "");
        return SellGoodsArea.rows(q, q.str("warehouse_id"), "1".equals(q.str("filter_empty"))).stream().filter(st -> {
            JsonObject p = SellGoodsArea.product(q, st);
            return SellGoodsArea.consigned(p) == consigned
                    && (Store.s(p, "name", "").contains(word) || Store.s(p, "sku", "").contains(word))
                    && (cat.isEmpty() || cat.equals(Store.s(p, "cat_id")))
                    && (batch.isEmpty() || batch.equals(Store.s(st, "batch_number")))
                    && (container.isEmpty() || container.equals(Store.s(st, "container_no")))
                    && (owner.isEmpty() || owner.equals(Store.s(p, "owner_id")));
        }).map(st -> SellGoodsArea.stock(q, List.of(st), null, "0")).collect(Collectors.toList());
    }
}
