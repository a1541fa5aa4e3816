// Stand-in for the sales back end: the small online shop: the shop and its sharing, its
// orders (take, cancel, pickup), its goods and their categories, and the area lists the shop form picks from.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * "dm_store" one shop per company; "dm_category" its goods categories (state "0" shown, "1" hidden);
 * "dm_product" its goods (status "1" on the shelf, "2" off; the app reads "0"/"1"; market_attr "1" hot);
 * "dm_order" its orders (state "0" to take before remaining_time, "2" to pick up, "1" picked up, "4" cancelled;
 * move_sell_state "1" once turned into a sales order).
 * Three paths are read by the app as a raw body (it takes "data" out of the envelope itself).
 */
final class DuomaiArea implements Routes.Area {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** How long an order waits to be taken. */
    static final int TAKE_MINUTES = 120;

    @Override
    public void register(Routes r) {
        // ---- shop ----
        r.get("/dmStore/index", q -> {
            JsonObject s = store(q);
            if (s == null) {
                return Store.obj("dm_store_id", "0", "dm_store_name", "", "good_count", "0");
            }
            List<JsonObject> orders = orders(q, s).stream().filter(o -> !"4".equals(Store.s(o, "state"))).collect(Collectors.toList());
            return Store.obj("dm_store_id", Store.s(s, "dm_store_id"), "dm_store_name", Store.s(s, "name"),
                    "total_order_count", String.valueOf(orders.size()), "total_order_amount", Store.money(Store.sum(orders, "total_amount")),
                    "total_user_count", String.valueOf(orders.stream().map(o -> Store.s(o.getAsJsonObject("dm_user_info"), "phone")).distinct().count()),
                    "good_count", String.valueOf(goods(q, s).size()));
        });
        r.get("/dmStore/getStoreOrderData", q -> {
            JsonObject s = myStore(q, q.need("dm_store_id"));
            return (Store.obj("new_order_count", String.valueOf(count(q, s, "0")), "pending_order_count", String.valueOf(count(q, s, "2"))));
        });
        r.get("/dmStore/getShareIndexInfo", q -> {
            JsonObject s = myStore(q, q.need("dm_store_id"));
            return (Store.obj("title", Store.s(s, "name"), "content", Store.s(s, "descript", "欢迎光临"),
                    "img", Store.s(s, "img_url_name", ""), "url", "/pages/store/index?id=" + Store.s(s, "dm_store_id")));
        });
        r.get("/dmStore/getXcxShareQrCode", q -> {
            JsonObject s = myStore(q, q.need("id"));
            return (Store.obj("url", "/pages/store/index?id=" + Store.s(s, "dm_store_id")));
        });
        r.get("/dmStore/storeDetail", q -> {
            JsonObject s = myStore(q, q.need("dm_store_id"));
            JsonObject d = s.deepCopy();
            d.addProperty("id", Store.s(s, "dm_store_id"));
            return d;
        });
        r.post("/dmStore/storeSave", q -> {
            JsonObject b = q.json();
            for (String f : List.of("name", "person", "phone", "town_id", "mention_name")) {
                if (Store.s(b, f, "").isEmpty()) {
                    throw new Api.Fail("请填写完整的店铺信息");
                }
            }
            JsonObject s = store(q);
            if (Store.s(b, "id", "").isEmpty()) {
                if (s != null) {
                    throw new Api.Fail("店铺已存在");
                }
                s = q.db.insert("dm_store", "dm_store_id", Store.obj("company_id", q.companyId(), "imgs", new JsonArray()));
            } else if (s == null || !Store.s(b, "id").equals(Store.s(s, "dm_store_id"))) {
                throw new Api.Fail("店铺不存在");
            }
            for (String f : List.of("name", "person", "phone", "descript", "province_id", "city_id", "town_id", "mention_name")) {
                s.addProperty(f, Store.s(b, f, ""));
            }
            s.addProperty("img_url_name", Store.s(b, "img_url", ""));
            if (b.has("imgs")) {
                JsonArray imgs = new JsonArray();
                b.getAsJsonArray("imgs").forEach(e -> imgs.add(Store.obj("img_url", e.getAsString())));
                s.add("imgs", imgs);
            }
            return null;
        });
        // A share of the shop (share_type 6) to WeChat friends (channel_type 1) or Moments (2).
        r.get("/share/saveClickShare", DuomaiArea::shareClick);
        r.post("/share/saveClickShareLog", DuomaiArea::shareClick);

        // ---- orders ----
        r.get("/dmOrder/orderList", q -> {
            JsonObject s = myStore(q, q.need("dm_store_id"));
            List<String> states = Arrays.asList(q.str("state", "").split(","));
            String word = q.str("key_name", "");
            String from = q.str("start_date", ""), to = q.str("end_date", "");
            Comparator<JsonObject> byTime = Comparator.comparing(o -> Store.s(o, "create_time", ""));
            return Store.page(orders(q, s).stream()
                    .filter(o -> q.str("state", "").isEmpty() || states.contains(Store.s(o, "state")))
                    .filter(o -> word.isEmpty() || Store.s(o, "order_sn", "").contains(word)
                            || Store.s(o.getAsJsonObject("dm_user_info"), "phone", "").contains(word)
                            || Store.s(o.getAsJsonObject("dm_user_info"), "name", "").contains(word))
                    .filter(o -> from.isEmpty() || Store.s(o, "create_time", "").substring(0, 10).compareTo(from) >= 0)
                    .filter(o -> to.isEmpty() || Store.s(o, "create_time", "").substring(0, 10).compareTo(to) <= 0)
                    .sorted(q.num("sort_type", 1) == 2 ? byTime : byTime.reversed())
                    .collect(Collectors.toList()), q);
        });
        r.get("/dmOrder/orderDetail", q -> {
            String sn = q.need("order_sn");
            return q.mine("dm_order").stream().filter(o -> sn.equals(Store.s(o, "order_sn"))).findFirst()
                    .map(this::withDeadline).orElseThrow(() -> new Api.Fail("订单不存在"));
        });
        r.post("/dmOrder/orderAccept", q -> {
            JsonObject o = order(q, "0", "该订单不能接单");
            o.addProperty("state", "2");
            o.addProperty("accept_time", Store.now());
            return null;
        });
        r.post("/dmOrder/OrderCancel", q -> {
            JsonObject o = q.mineById("dm_order", "order_id", Store.s(q.json(), "dm_order_id"));
            if (!List.of("0", "2").contains(Store.s(o, "state"))) {
                throw new Api.Fail("该订单不能取消");
            }
            o.addProperty("state", "4");
            o.addProperty("cancel_time", Store.now());
            return null;
        });
        r.post("/dmOrder/orderTake", q -> {
            JsonObject o = order(q, "2", "该订单不能提货");
            if (!Store.s(o, "order_sn", "").equals(Store.s(q.json(), "dm_order_sn"))) {
                throw new Api.Fail("提货码不正确");
            }
            o.addProperty("state", "1");
            o.addProperty("funish_time", Store.now());
            return null;
        });

        // ---- categories ----
        r.get("/dmStoreCategory/index", q -> categories(q, myStore(q, q.need("dm_store_id"))));
        r.post("/dmStoreCategory/save", q -> {
            JsonObject b = q.json();
            JsonObject s = myStore(q, Store.s(b, "dm_store_id"));
            String name = Store.s(b, "name", "").trim();
            if (name.isEmpty()) {
                throw new Api.Fail("请输入分类名称");
            }
            String id = Store.s(b, "category_id", "");
            if (categories(q, s).stream().anyMatch(c -> name.equals(Store.s(c, "name")) && !id.equals(Store.s(c, "category_id")))) {
                throw new Api.Fail("分类名称已存在");
            }
            if (id.isEmpty()) {
                q.db.insert("dm_category", "category_id", Store.obj("company_id", q.companyId(), "dm_store_id", Store.s(s, "dm_store_id"),
                        "name", name, "state", "0", "sort", String.valueOf(categories(q, s).size() + 1)));
            } else {
                q.mineById("dm_category", "category_id", id).addProperty("name", name);
            }
            return null;
        });
        r.post("/dmStoreCategory/setDm_product_name", q -> {
            JsonObject c = q.mineById("dm_category", "category_id", Store.s(q.json(), "category_id"));
            c.addProperty("name", Store.s(q.json(), "dm_product_name", Store.s(c, "name")));
            return null;
        });
        r.post("/dmStoreCategory/deleted", q -> {
            JsonObject c = q.mineById("dm_category", "category_id", Store.s(q.json(), "category_id"));
            String id = Store.s(c, "category_id");
            if (q.mine("dm_product").stream().anyMatch(p -> ids(p, "category_ids").contains(id))) {
                throw new Api.Fail("该分类下还有商品，不能删除");
            }
            q.db.remove("dm_category", c);
            return null;
        });
        r.post("/dmStoreCategory/setOrderBy", q -> {
            List<String> order = q.strs("categoryIds");
            for (int i = 0; i < order.size(); i++) {
                q.mineById("dm_category", "category_id", order.get(i)).addProperty("sort", String.valueOf(i + 1));
            }
            return null;
        });
        r.post("/dmStoreCategory/setState", q -> {
            JsonObject c = q.mineById("dm_category", "category_id", Store.s(q.json(), "category_id"));
            String state = Store.s(q.json(), "state", "");
            if (!List.of("0", "1").contains(state)) {
                throw new Api.Fail("状态不正确");
            }
            c.addProperty("state", state);
            return null;
        });

        // ---- goods ----
        r.get("/dmStoreProduct/index", q -> {
            JsonObject s = myStore(q, q.need("dm_store_id"));
            List<JsonObject> all = goods(q, s);
            String status = q.str("status", "");
            String word = q.str("word", "");
            List<String> cats = Arrays.stream(q.str("category_ids", "").split(",")).filter(x -> !x.isEmpty()).collect(Collectors.toList());
            boolean hot = q.num("market_attr", 0) == 1;
            List<Predicate<JsonObject>> f = new ArrayList<>();
            if (!status.isEmpty()) {
                f.add(p -> status.equals(Store.s(p, "status")));
            }
            if (!word.isEmpty()) {
                f.add(p -> Store.s(p, "dm_product_name", "").contains(word));
            }
            if (!cats.isEmpty()) {
                f.add(p -> ids(p, "category_ids").stream().anyMatch(cats::contains));
            }
            if (hot) {
                f.add(p -> "1".equals(Store.s(p, "market_attr")));
            }
            List<JsonObject> shown = all.stream().filter(p -> f.stream().allMatch(x -> x.test(p)))
                    .sorted(hot ? Comparator.comparing(p -> Store.dec(p, "hot_order")) : Comparator.comparing(p -> Store.dec(p, "sort")))
                    .map(p -> shown(q, p)).collect(Collectors.toList());
            JsonObject page = Store.page(shown, q);
            page.add("total", Store.obj("all_product_count", String.valueOf(all.size()),
                    "total_on_product_count", String.valueOf(all.stream().filter(p -> "1".equals(Store.s(p, "status"))).count()),
                    "total_off_product_count", String.valueOf(all.stream().filter(p -> "2".equals(Store.s(p, "status"))).count()),
                    "market_attr_count", String.valueOf(all.stream().filter(p -> "1".equals(Store.s(p, "market_attr"))).count())));
            return page;
        });
        r.get("/dmStoreProduct/detail", q -> {
            JsonObject s = myStore(q, q.need("dm_store_id"));
            return shown(q, good(q, s, q.str("dm_product_id", ""), q.str("product_id", "")));
        });
        r.post("/dmStoreProduct/save", q -> {
            JsonObject b = q.json();
            JsonObject s = myStore(q, Store.s(b, "dm_store_id"));
            if (Store.s(b, "dm_product_name", "").isEmpty()) {
                throw new Api.Fail("请输入商品名称");
            }
            if (Store.dec(b, "price").signum() <= 0) {
                throw new Api.Fail("请输入正确的单价");
            }
            List<String> cats = Arrays.stream(Store.s(b, "category_ids", "").split(",")).filter(x -> !x.isEmpty()).collect(Collectors.toList());
            if (cats.isEmpty()) {
                throw new Api.Fail("请选择商品分类");
            }
            cats.forEach(c -> q.mineById("dm_category", "category_id", c));
            JsonObject p;
            if (Store.s(b, "dm_product_id", "").isEmpty()) {
                p = q.db.insert("dm_product", "dm_product_id", Store.obj("company_id", q.companyId(), "dm_store_id", Store.s(s, "dm_store_id"),
                        "product_id", Store.s(b, "product_id", "0"), "market_attr", "0", "hot_order", "0", "sold_package", "0", "sold_weight", "0"));
            } else {
                p = good(q, s, Store.s(b, "dm_product_id"), "");
            }
            for (String field : List.of("dm_product_name", "price", "starting_quantity", "is_fixed", "sort", "status")) {
                p.addProperty(field, Store.s(b, field, ""));
            }
            p.add("category_ids", Api.GSON.toJsonTree(cats));
            p.add("img_url", Api.GSON.toJsonTree(Arrays.stream(Store.s(b, "img_url", "").split(",")).filter(x -> !x.isEmpty()).collect(Collectors.toList())));
            return null;
        });
        r.post("/dmStoreProduct/setState", q -> {
            JsonObject b = q.json();
            JsonObject s = myStore(q, Store.s(b, "dm_store_id"));
            String state = Store.s(b, "state", "");
            if (!List.of("1", "2").contains(state)) {
                throw new Api.Fail("状态不正确");
            }
            for (String id : Store.s(b, "dm_product_id", "").split(",")) {
                if (!id.isEmpty()) {
                    good(q, s, id, "").addProperty("status", state);
                }
            }
            return null;
        });
        r.post("/dmStoreProduct/setHot", q -> {
            JsonObject b = q.json();
            JsonObject s = myStore(q, Store.s(b, "dm_store_id"));
            List<String> hot = Arrays.stream(Store.s(b, "dm_product_ids", "").split(",")).filter(x -> !x.isEmpty()).collect(Collectors.toList());
            for (JsonObject p : goods(q, s)) {
                int at = hot.indexOf(Store.s(p, "dm_product_id"));
                p.addProperty("market_attr", at >= 0 ? "1" : "0");
                p.addProperty("hot_order", String.valueOf(at + 1));
            }
            return null;
        });
        r.post("/dmStoreProduct/deleted", q -> {
            JsonObject b = q.json();
            JsonObject s = myStore(q, Store.s(b, "dm_store_id"));
            q.db.remove("dm_product", good(q, s, Store.s(b, "dm_product_id", ""), Store.s(b, "product_id", "")));
            return null;
        });
        // Puts every product of the company that the shop lacks on it (off the shelf, uncategorised).
        r.post("/dmStoreProduct/updateProduct", q -> {
            JsonObject s = myStore(q, Store.s(q.json(), "dm_store_id"));
            List<String> have = goods(q, s).stream().map(p -> Store.s(p, "product_id")).collect(Collectors.toList());
            for (JsonObject prod : q.mine("product")) {
                if (!have.contains(Store.s(prod, "product_id"))) {
                    q.db.insert("dm_product", "dm_product_id", Store.obj("company_id", q.companyId(), "dm_store_id", Store.s(s, "dm_store_id"),
                            "product_id", Store.s(prod, "product_id"), "dm_product_name", Store.s(prod, "name"), "price", Store.s(prod, "price"),
                            "starting_quantity", "1", "is_fixed", Store.s(prod, "ifFixed", "0"), "status", "2", "market_attr", "0",
                            "hot_order", "0", "sort", "99", "category_ids", new JsonArray(), "img_url", new JsonArray(),
                            "sold_package", "0", "sold_weight", "0"));
                }
            }
            return null;
        });

        // ---- areas ----
        r.get("/area/getProvinceList", q -> areas(q, "0"));
        r.get("/area/getCityList", q -> areas(q, q.need("pid")));
        r.get("/area/getTownList", q -> areas(q, q.need("pid")));
    }

    private static Object shareClick(Req q) {
        q.db.insert("share_click", "share_click_id", Store.obj("company_id", q.companyId(), "user_id", q.userId(),
                "share_type", q.need("share_type"), "channel_type", q.need("channel_type"), "create_time", Store.now()));
        return null;
    }

    private static JsonObject store(Req q) {
        return q.mine("dm_store").stream().findFirst().orElse(null);
    }

    private static JsonObject myStore(Req q, String id) {
        JsonObject s = store(q);
        if (s == null || id == null || !id.equals(Store.s(s, "dm_store_id"))) {
            throw new Api.Fail("店铺不存在");
        }
        return s;
    }

    private List<JsonObject> orders(Req q, JsonObject s) {
        return q.mine("dm_order").stream().filter(o -> Store.s(s, "dm_store_id").equals(Store.s(o, "dm_store_id")))
                .map(this::withDeadline).collect(Collectors.toList());
    }

    /** An order waiting to be taken gets its deadline when first shown. */
    private JsonObject withDeadline(JsonObject o) {
        if ("0".equals(Store.s(o, "state")) && Store.s(o, "remaining_time", "").isEmpty()) {
            o.addProperty("remaining_time", LocalDateTime.now().plusMinutes(TAKE_MINUTES).format(TIME));
        }
        return o;
    }

    private long count(Req q, JsonObject s, String state) {
        return orders(q, s).stream().filter(o -> state.equals(Store.s(o, "state"))).count();
    }

    private static JsonObject order(Req q, String state, String refusal) {
        JsonObject o = q.mineById("dm_order", "order_id", Store.s(q.json(), "dm_order_id"));
        if (!state.equals(Store.s(o, "state"))) {
            throw new Api.Fail(refusal);
        }
        return o;
    }

    /** A sale made from an order (dm_order_id on /sell/save) marks the order converted; an order is converted once. */
    static void toSell(Req q, JsonObject sell) {
        String id = Store.s(sell, "dm_order_id", "");
        if (id.isEmpty()) {
            return;
        }
        JsonObject o = q.mineById("dm_order", "order_id", id);
        if ("1".equals(Store.s(o, "move_sell_state"))) {
            throw new Api.Fail("该订单已转销售单");
        }
        o.addProperty("move_sell_state", "1");
        o.addProperty("sell_time", Store.now());
        o.addProperty("sell_order_sn", Store.s(sell, "order_no"));
    }

    private static List<JsonObject> categories(Req q, JsonObject s) {
        return q.mine("dm_category").stream().filter(c -> Store.s(s, "dm_store_id").equals(Store.s(c, "dm_store_id")))
                .sorted(Comparator.comparing(c -> Store.dec(c, "sort"))).collect(Collectors.toList());
    }

    private static List<JsonObject> goods(Req q, JsonObject s) {
        return q.mine("dm_product").stream().filter(p -> Store.s(s, "dm_store_id").equals(Store.s(p, "dm_store_id")))
                .collect(Collectors.toList());
    }

    private static JsonObject good(Req q, JsonObject s, String dmProductId, String productId) {
        return goods(q, s).stream().filter(p -> dmProductId.isEmpty() ? productId.equals(Store.s(p, "product_id"))
                        : dmProductId.equals(Store.s(p, "dm_product_id")))
                .findFirst().orElseThrow(() -> new Api.Fail("商品不存在"));
    }

    private static List<String> ids(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : SellArea.arr(o, field)) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** A good as the app reads it: status "0" on / "1" off, its categories and pictures, its stock. */
    private static JsonObject shown(Req q, JsonObject p) {
        JsonObject d = p.deepCopy();
        d.addProperty("status", "1".equals(Store.s(p, "status")) ? "0" : "1");
        JsonArray cats = new JsonArray();
        for (String id : ids(p, "category_ids")) {
            JsonObject c = q.db.find("dm_category", "category_id", id);
            if (c != null) {
                cats.add(Store.obj("category_id", id, "name", Store.s(c, "name"), "state", Store.s(c, "state")));
            }
        }
        d.add("category", cats);
        JsonArray imgs = new JsonArray();
        for (String url : ids(p, "img_url")) {
            imgs.add(Store.obj("img_url", url, "img_url_address", url));
        }
        d.add("img_url", imgs);
        List<JsonObject> stock = q.mine("stock").stream().filter(st -> Store.s(p, "product_id", "").equals(Store.s(st, "product_id")))
                .collect(Collectors.toList());
        d.addProperty("package", Store.sum(stock, "quantity").stripTrailingZeros().toPlainString());
        // Sold by the jin: the stock's weight is shown in jin as it is kept.
        d.addProperty("weight", Store.money(Store.sum(stock, "weight")));
        return d;
    }

    private static List<JsonObject> areas(Req q, String pid) {
        return q.db.table("area").stream().filter(a -> pid.equals(Store.s(a, "pid")))
                .map(a -> Store.obj("id", Store.s(a, "id"), "name", Store.s(a, "name"))).collect(Collectors.toList());
    }
}
