// Stand-in for the sales back end: stock-loss orders: saving a draft or a reported loss,
// the history, the detail, revoking, deleting and cloud printing.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A "stock_loss" record keeps what sellerSave was sent (products as the app's GoodsItem lines) with
 * order_no, state (0 reported, 3 draft, 7 revoked), totals and names. Reporting takes the lines out of
 * stock (product x warehouse x batch); revoking puts them back.
 */
final class LossArea implements Routes.Area {

    static final String REPORTED = "0";
    static final String DRAFT = "3";
    static final String REVOKED = "7";

    @Override
    public void register(Routes r) {
        r.get("/stockLoss/index", q -> {
            String state = q.str("state", "");
            String warehouse = q.str("warehouse_id", "");
            String orderNo = q.str("order_no", "");
            String begin = q.str("begin_date", "");
            String end = q.str("end_date", "");
            List<JsonObject> list = q.mine("stock_loss").stream()
                    .filter(o -> state.isEmpty() || state.equals(Store.s(o, "state")))
                    .filter(o -> warehouse.isEmpty() || warehouse.equals(Store.s(o, "warehouse_id")))
                    .filter(o -> Store.s(o, "order_no", "").contains(orderNo))
                    .filter(o -> begin.isEmpty() || Store.s(o, "tdate", "").compareTo(begin) >= 0)
                    .filter(o -> end.isEmpty() || Store.s(o, "tdate", "").compareTo(end) <= 0)
                    .sorted(SellArea.newestFirst("loss_id"))
                    .map(LossArea::row).collect(Collectors.toList());
            return Store.page(list, q);
        });
        r.get("/stockLoss/detail", q -> q.db.contact(q.company, detail(q.mineById("stock_loss", "loss_id", q.need("loss_id")))));
        // Cost prices are for the boss (role 1) only.
        r.get("/stockLoss/checkShowStockPriceAuth", q -> "1".equals(Store.s(q.member, "role_id")) ? "1" : "0");
        r.post("/stockLoss/sellerSave", this::save);
        r.post("/stockLoss/delete", q -> {
            JsonObject o = q.mineById("stock_loss", "loss_id", q.need("loss_id"));
            if (!DRAFT.equals(Store.s(o, "state"))) {
                throw new Api.Fail("只能删除草稿单");
            }
            q.db.remove("stock_loss", o);
            return null;
        });
        r.post("/stockLoss/revoke", q -> {
            JsonObject o = q.mineById("stock_loss", "loss_id", q.need("loss_id"));
            if (!REPORTED.equals(Store.s(o, "state"))) {
                throw new Api.Fail("该单据不能撤销");
            }
            move(q, o, BigDecimal.ONE);
            o.addProperty("state", REVOKED);
            return null;
        });
        r.get("/xpPrint/stockLossXpPrint", q -> {
            JsonObject o = q.mineById("stock_loss", "loss_id", q.need("loss_id"));
            String device = q.str("device_id", "");
            if (device.isEmpty()) {
                throw new Api.Fail("请先设置云打印机");
            }
            q.db.insert("cloud_print", "print_id", Store.obj("company_id", q.companyId(), "user_id", q.userId(),
                    "device_id", device, "kind", "stock_loss", "ref_id", Store.s(o, "loss_id"),
                    "order_no", Store.s(o, "order_no"), "time", Store.now()));
            return null;
        });
    }

    private Object save(Req q) {
        JsonObject body = q.json();
        String state = Store.s(body, "state", REPORTED);
        if (!REPORTED.equals(state) && !DRAFT.equals(state)) {
            throw new Api.Fail("单据状态不正确");
        }
        JsonObject warehouse = q.mineById("warehouse", "warehouse_id", Store.s(body, "warehouse_id"));
        List<JsonObject> lines = SellArea.objects(SellArea.arr(body, "products"));
        if (lines.isEmpty()) {
            throw new Api.Fail("请选择商品");
        }
        JsonObject o;
        String lossId = Store.s(body, "loss_id", "");
        if (lossId.isEmpty()) {
            o = q.db.insert("stock_loss", "loss_id", Store.obj("company_id", q.companyId(), "shop_id", q.shopId(),
                    "order_no", q.db.orderNo("BS"), "create_user_id", q.userId(), "create_user_name", Store.s(q.user, "name"),
                    "create_time", Store.now()));
        } else {
            o = q.mineById("stock_loss", "loss_id", lossId);
            if (!DRAFT.equals(Store.s(o, "state"))) {
                throw new Api.Fail("只能修改草稿单");
            }
        }
        JsonArray products = new JsonArray();
        BigDecimal packages = BigDecimal.ZERO;
        BigDecimal weight = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonObject l : lines) {
            JsonObject p = q.mineById("product", "product_id", Store.s(l, "product_id"));
            String batch = Store.s(l, "batch_number", "");
            JsonObject st = q.db.stockRow(q.companyId(), Store.s(warehouse, "warehouse_id"), Store.s(p, "product_id"), batch);
            BigDecimal pack = SellArea.number(Store.s(l, "package"));
            BigDecimal w = SellArea.number(Store.s(l, "weight"));
            BigDecimal cost = Store.dec(st, "cost_price");
            boolean fixed = "1".equals(SellGoodsArea.fixed(p));
            BigDecimal lineAmount = costAmount(fixed, pack, w, cost);
            products.add(Store.obj("product_id", Store.s(p, "product_id"), "name", Store.s(p, "name"),
                    "cat_name", Store.s(p, "cat_name", ""), "is_fixed", SellGoodsArea.fixed(p), "batch_number", batch,
                    "agent_sell_id", Store.s(l, "agent_sell_id", "0"), "unit_id", Store.s(l, "unit_id"),
                    "unit_name", SellArea.objects(SellArea.arr(p, "unit_list")).stream()
                            .filter(u -> Store.s(l, "unit_id", "").equals(Store.s(u, "unit_id"))).map(u -> Store.s(u, "name")).findFirst().orElse(null),
                    "package_unit_name", SellGoodsArea.packageUnit(p),
                    "board_id", Store.s(l, "board_id"), "market_value", Store.s(l, "market_value"),
                    "package", SellArea.plain(pack), "weight", Store.money(w), "cost_price", Store.money(cost),
                    "cost_amount", Store.money(lineAmount)));
            packages = packages.add(pack);
            weight = weight.add(w);
            amount = amount.add(lineAmount);
        }
        String applicantId = Store.s(body, "applicant_id", q.userId());
        JsonObject applicant = q.db.find("user", "user_id", applicantId);
        o.addProperty("warehouse_id", Store.s(warehouse, "warehouse_id"));
        o.addProperty("warehouse_name", Store.s(warehouse, "name"));
        o.addProperty("shop_name", Store.s(q.db.find("shop", "shop_id", Store.s(o, "shop_id")), "name"));
        o.addProperty("tdate", Store.s(body, "tdate", Store.today()));
        o.addProperty("note", Store.s(body, "note", ""));
        o.addProperty("applicant_id", applicantId);
        o.addProperty("applicant_user_name", Store.s(applicant, "name", ""));
        o.add("products", products);
        o.add("images", SellArea.arr(body, "images").deepCopy());
        o.addProperty("total_package", SellArea.plain(packages));
        o.addProperty("total_weight", Store.money(weight));
        o.addProperty("total_amount", Store.money(amount));
        o.addProperty("product_name", lines.size() + "种商品：" + Store.s(products.get(0).getAsJsonObject(), "name"));
        o.addProperty("state", state);
        if (REPORTED.equals(state)) {
            move(q, o, BigDecimal.ONE.negate());
        }
        return detail(o);
    }

    /** Moves the order's lines into (sign 1) or out of (sign -1) stock. */
    private static void move(Req q, JsonObject o, BigDecimal sign) {
        for (JsonObject l : SellArea.objects(SellArea.arr(o, "products"))) {
            q.db.moveStock(q.companyId(), Store.s(o, "warehouse_id"), Store.s(l, "product_id"), Store.s(l, "batch_number"),
                    Store.dec(l, "package").multiply(sign), Store.dec(l, "weight").multiply(sign));
        }
    }

    private static JsonObject row(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.remove("products");
        out.remove("images");
        return out;
    }

    private static JsonObject detail(JsonObject o) {
        JsonObject out = o.deepCopy();
        JsonArray actions = new JsonArray();
        if (REPORTED.equals(Store.s(o, "state"))) {
            actions.add("REVOKE");
        }
        out.add("actions", actions);
        return out;
    }

    /** What goods cost: the packages of fixed goods, else their weight, at the cost price. */
    static BigDecimal costAmount(boolean fixed, BigDecimal packages, BigDecimal weight, BigDecimal costPrice) {
        return (fixed ? packages : weight).multiply(costPrice);
    }
}
