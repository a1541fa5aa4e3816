// Stand-in for the sales back end: sales orders, their QR payment and the
// customer checks made while billing.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A "sell" record is the SalesOrder the app reads: the body it saved (SalesOrderParams) with names,
 * totals and state worked out here. States (Constant.Sell): "3" draft, "10" presale, "0" sold, "7" revoked.
 * A presale or sold order has taken its goods out of stock and put what is owed on the customer;
 * a revoke gives both back. Money paid to an account of type 7/8 (WeChat/Alipay QR) is not received
 * until its payment (/sell/pay) is marked paid by a test.
 */
final class SellArea implements Routes.Area {

    static final String DRAFT = "3", PRESALE = "10", SOLD = "0", REVOKED = "7";
    /** Account types paid by the customer scanning a QR code: 7 WeChat, 8 Alipay. */
    static final List<String> QR_ACCOUNTS = List.of("7", "8");
    /** How many car numbers a customer may keep. */
    static final int MAX_CAR_NUMBERS = 10;

    @Override
    public void register(Routes r) {
        r.post("/sell/save", this::save);
        r.post("/sell/modify", this::modify);
        r.get("/sell/index", this::list);
        r.get("/sell/detail", q -> q.db.contact(q.company, detail(q, q.str("sell_id", "").isEmpty() ? byTrace(q) : q.mineById("sell", "sell_id", q.need("sell_id")))));
        r.post("/sell/revoke", q -> revoke(q, SOLD, PRESALE));
        r.post("/sell/reserveRevoke", q -> revoke(q, PRESALE));
        r.post("/sell/delete", q -> {
            JsonObject o = q.mineById("sell", "sell_id", q.need("sell_id"));
            if (!DRAFT.equals(Store.s(o, "state"))) {
                throw new Api.Fail("只能删除草稿单");
            }
            q.db.remove("sell", o);
            return null;
        });
        r.get("/sell/getTraceList", q -> Store.page(q.mine("sell").stream()
                .filter(o -> q.str("tdate", "").isEmpty() || q.str("tdate").equals(Store.s(o, "tdate")))
                .filter(o -> !REVOKED.equals(Store.s(o, "state")))
                .sorted(newestFirst("sell_id"))
                .map(o -> Store.obj("sell_id", Store.s(o, "sell_id"), "trace_no", Store.s(o, "trace_no"),
                        "custom_id", Store.s(o, "custom_id"), "custom_name", Store.s(o, "custom_name"),
                        "total_amount", Store.s(o, "total_amount"), "sell_user_name", Store.s(o, "sell_user_name"),
                        "create_time", Store.s(o, "create_time"), "product_name", Store.s(o, "product_name"),
                        "product_names", Store.s(o, "product_name")))
                .collect(Collectors.toList()), q));
        r.post("/sell/saveSettlePrice", q -> {
            JsonObject o = q.mineById("sell", "sell_id", q.need("sell_id"));
            for (JsonElement e : arr(q.json(), "products")) {
                JsonObject line = lineById(o, Store.s(e.getAsJsonObject(), "id"));
                if (line != null) {
                    line.addProperty("settle_price", Store.s(e.getAsJsonObject(), "settle_price"));
                    line.addProperty("sold_price", Store.s(e.getAsJsonObject(), "sold_price"));
                }
            }
            return null;
        });
        r.post("/sell/pay", this::pay);
        r.post("/sell/queryPay", this::queryPay);
        r.get("/sell/getCustomCreditData", q -> {
            JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
            return Store.obj("risk_amount", Store.s(c, "risk_amount", "0.00"), "owed_amount", Store.s(c, "amount_owed", "0.00"),
                    "payment_days", Store.s(c, "bill_cycle_val", "0"));
        });
        r.get("/custom/checkCustomOverdue", this::checkOverdue);
        r.get("/custom/getCustomList", q -> {
            String word = q.str("keyword", "");
            String type = q.str("type_id", "");
            return Store.page(q.mine("customer").stream()
                    .filter(c -> !"1".equals(Store.s(c, "state")))
                    .filter(c -> type.isEmpty() || type.equals(Store.s(c, "type_id")))
                    .filter(c -> Store.s(c, "name", "").contains(word) || Store.s(c, "phone", "").contains(word))
                    .collect(Collectors.toList()), q);
        });
        r.get("/custom/getCarNumber", q -> Store.obj("max_number", MAX_CAR_NUMBERS,
                "list", carNumbers(q.mineById("customer", "custom_id", q.need("custom_id")))));
        r.post("/custom/addCarNumber", q -> {
            JsonArray cars = carNumbers(q.mineById("customer", "custom_id", q.need("custom_id")));
            String car = q.need("car_number");
            if (cars.contains(new com.google.gson.JsonPrimitive(car))) {
                throw new Api.Fail("车牌号已存在");
            }
            if (cars.size() >= MAX_CAR_NUMBERS) {
                throw new Api.Fail("最多保存" + MAX_CAR_NUMBERS + "个车牌号");
            }
            cars.add(car);
            return null;
        });
        r.post("/custom/removeCarNumber", q -> {
            carNumbers(q.mineById("customer", "custom_id", q.need("custom_id"))).remove(new com.google.gson.JsonPrimitive(q.need("car_number")));
            return null;
        });
    }

    // ---- save, modify, revoke ----

    /**
     * A new order, or a draft/presale saved again (sell_id sent) in any state but revoked; a sold
     * order saved again as sold (称重开单) is changed as /sell/modify changes it.
     */
    private Object save(Req q) {
        JsonObject b = q.json();
        String state = Store.s(b, "state", SOLD);
        if (!List.of(SOLD, DRAFT, PRESALE).contains(state)) {
            throw new Api.Fail("单据状态不正确");
        }
        JsonObject o;
        if (Store.s(b, "sell_id", "").isEmpty()) {
            o = Store.obj("company_id", q.companyId(), "shop_id", q.shopId(), "order_no", q.db.orderNo("XS"),
                    "create_user_id", q.userId(), "create_user_name", Store.s(q.user, "name"), "create_time", Store.now(),
                    "return_log", "0", "have_return", "0", "print_num", "0", "sell_print_num", "0", "share_num", "0");
            fill(q, o, b, state);
            DuomaiArea.toSell(q, o);
            o.addProperty("trace_no", String.format("%04d", q.mine("sell").stream()
                    .filter(x -> Objects.equals(Store.s(x, "tdate"), Store.s(o, "tdate"))).count() + 1));
            q.db.insert("sell", "sell_id", o);
        } else {
            o = q.mineById("sell", "sell_id", Store.s(b, "sell_id"));
            if (SOLD.equals(state) && SOLD.equals(Store.s(o, "state"))) {
                return modify(q);
            }
            if (!List.of(DRAFT, PRESALE).contains(Store.s(o, "state"))) {
                throw new Api.Fail("该单据" + stateName(Store.s(o, "state")) + "，不能再保存");
            }
            effect(q, o, -1);
            fill(q, o, b, state);
        }
        effect(q, o, 1);
        return o;
    }

    /** Changes a sold order: its old lines go back to stock, the new ones come out. */
    private Object modify(Req q) {
        JsonObject b = q.json();
        JsonObject o = q.mineById("sell", "sell_id", Store.s(b, "sell_id"));
        if (!SOLD.equals(Store.s(o, "state"))) {
            throw new Api.Fail("只能修改已销售的单据");
        }
        if (Store.dec(o, "return_log").signum() > 0) {
            throw new Api.Fail("该单据已有退货，不能修改");
        }
        effect(q, o, -1);
        fill(q, o, b, SOLD);
        o.addProperty("modify_time", Store.now());
        effect(q, o, 1);
        return o;
    }

    private Object revoke(Req q, String... from) {
        JsonObject o = q.mineById("sell", "sell_id", q.need("sell_id"));
        if (!Arrays.asList(from).contains(Store.s(o, "state"))) {
            throw new Api.Fail("该单据" + stateName(Store.s(o, "state")) + "，不能撤销");
        }
        if (Store.dec(o, "return_log").signum() > 0) {
            throw new Api.Fail("该单据已有退货，请先撤销退货单");
        }
        effect(q, o, -1);
        o.addProperty("state", REVOKED);
        o.addProperty("revoke_time", Store.now());
        return o;
    }

    /**
     * Takes the body's fields onto the order and works out the rest: names, lines completed from
     * their products, totals (goods + crate deposits + other fees - round-off - discount), what was
     * received and what is owed.
     */
    static void fill(Req q, JsonObject o, JsonObject b, String state) {
        for (var e : b.entrySet()) {
            if (!List.of("sell_id", "company_id", "order_no", "trace_no", "create_user_id", "create_time", "return_log").contains(e.getKey())) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        o.addProperty("state", state);
        if (SOLD.equals(state) && Store.s(o, "payment_time", "").isEmpty()) {
            o.addProperty("payment_time", Store.now());   // when it became sold (收银时间)
        }
        if (Store.s(o, "tdate", "").isEmpty()) {
            o.addProperty("tdate", Store.today());
        }
        JsonObject wh = warehouse(q, Store.s(b, "warehouse_id"));
        o.addProperty("warehouse_name", Store.s(wh, "name"));
        o.addProperty("shop_name", Store.s(q.db.find("shop", "shop_id", Store.s(o, "shop_id")), "name"));
        JsonObject c = customer(q, Store.s(b, "custom_id"));
        o.addProperty("custom_id", Store.s(c, "custom_id", "0"));
        o.addProperty("custom_name", Store.s(c, "name", "散客"));
        o.addProperty("custom_phone", Store.s(c, "phone", ""));
        o.addProperty("sell_user_id", Store.s(b, "sell_user_id", q.userId()));
        o.addProperty("sell_user_name", userName(q, Store.s(o, "sell_user_id")));
        o.addProperty("delivery_user_name", userName(q, Store.s(b, "delivery_user_id")));

        JsonArray lines = new JsonArray();
        for (JsonElement e : arr(b, "products")) {
            lines.add(line(q, e.getAsJsonObject(), Store.s(o, "warehouse_id")));
        }
        if (lines.isEmpty()) {
            throw new Api.Fail("请至少选择一个商品");
        }
        o.add("products", lines);
        List<JsonObject> goods = objects(lines);
        o.addProperty("product_name", goods.stream().map(l -> Store.s(l, "name")).distinct().collect(Collectors.joining(",")));
        o.addProperty("total_package", plain(Store.sum(goods, "package")));
        o.addProperty("total_weight", Store.money(Store.sum(goods, "weight")));
        o.addProperty("total_net_weight", Store.money(goods.stream().map(SellArea::netWeight).reduce(BigDecimal.ZERO, BigDecimal::add)));

        JsonArray boxes = arr(b, "metarials");
        BigDecimal deposit = BigDecimal.ZERO;
        int boxCount = 0;
        for (JsonObject box : objects(boxes)) {
            BigDecimal sub = Store.dec(box, "count").multiply(Store.dec(box, "deposit"));
            box.addProperty("deposit_subtotal", Store.money(sub));
            deposit = deposit.add(sub);
            boxCount += Store.dec(box, "count").intValue();
        }
        o.add("metarials", boxes);
        o.addProperty("deposit_amount", Store.money(deposit));
        o.addProperty("total_metarial_count", String.valueOf(boxCount));
        JsonArray fees = arr(b, "otherAmount");
        for (JsonObject fee : objects(fees)) {
            fee.addProperty("create_user_name", Store.s(q.user, "name"));
        }
        o.add("otherAmount", fees);
        BigDecimal other = Store.sum(objects(fees), "amount");
        o.addProperty("other_amount", Store.money(other));
        for (String list : List.of("agent_other_amount", "sell_other_amount", "voucher_img_url")) {
            o.add(list, arr(b, list));
        }
        BigDecimal goodsAmount = Store.sum(goods, "amount");
        o.addProperty("before_selling_amount", Store.money(goodsAmount));
        o.addProperty("selling_amount", Store.money(goodsAmount.subtract(number(Store.s(b, "discount_value")))));
        BigDecimal total = goodsAmount.add(deposit).add(other)
                .subtract(Store.dec(b, "floor_amount")).subtract(number(Store.s(b, "discount_value")));
        o.addProperty("total_amount", Store.money(total));

        // What was paid: the accounts chosen (several) or the one account; QR accounts wait for their payment.
        BigDecimal received = BigDecimal.ZERO, waiting = BigDecimal.ZERO;
        JsonArray choose = arr(b, "choose");
        if ("1".equals(Store.s(b, "moreAccountFlag"))) {
            for (JsonObject ch : objects(choose)) {
                JsonObject acc = q.db.find("account", "account_id", Store.s(ch, "accountId"));
                ch.addProperty("account_name", Store.s(acc, "name"));
                if (QR_ACCOUNTS.contains(Store.s(acc, "account_type_id"))) {
                    waiting = waiting.add(Store.dec(ch, "price"));
                } else {
                    received = received.add(Store.dec(ch, "price"));
                }
            }
            o.addProperty("account_name", "多账户");
        } else {
            JsonObject acc = q.db.find("account", "account_id", Store.s(b, "account_id"));
            o.addProperty("account_name", acc == null ? "赊账" : Store.s(acc, "name"));
            if (acc != null && QR_ACCOUNTS.contains(Store.s(acc, "account_type_id"))) {
                waiting = Store.dec(b, "received_amount");
            } else {
                received = Store.dec(b, "received_amount");
            }
        }
        o.add("choose", choose);
        o.addProperty("pay_style", received.add(waiting).signum() == 0 ? "赊账" : "1".equals(Store.s(b, "moreAccountFlag"))
                ? objects(choose).stream().map(ch -> Store.s(ch, "account_name")).collect(Collectors.joining(",")) : Store.s(o, "account_name"));
        o.addProperty("qr_amount", Store.money(waiting));
        o.addProperty("pay_status", "0");
        setReceived(o, received);
    }

    /** Received and what follows from it: owed and the received state (1 all, 2 part, 3 nothing). */
    private static void setReceived(JsonObject o, BigDecimal received) {
        BigDecimal total = Store.dec(o, "total_amount");
        BigDecimal owed = total.subtract(received);
        o.addProperty("received_amount", Store.money(received));
        o.addProperty("total_received_amount", Store.money(received));
        o.addProperty("owed_amount", Store.money(owed));
        o.addProperty("amount_owed", Store.money(owed));
        o.addProperty("total_owed_amount", Store.money(owed));
        o.addProperty("received_state", owed.signum() <= 0 ? "1" : received.signum() > 0 ? "2" : "3");
    }

    /** A presale or sold order takes its lines out of stock and puts what is owed on the customer; sign -1 undoes it. */
    static void effect(Req q, JsonObject o, int sign) {
        if (!List.of(SOLD, PRESALE).contains(Store.s(o, "state"))) {
            return;
        }
        BigDecimal s = BigDecimal.valueOf(sign);
        for (JsonObject l : objects(arr(o, "products"))) {
            q.db.moveStock(q.companyId(), Store.s(o, "warehouse_id"), Store.s(l, "product_id"), Store.s(l, "batch_number"),
                    Store.dec(l, "package").multiply(s).negate(), netWeight(l).multiply(s).negate());
        }
        q.db.addOwed(q.companyId(), Store.s(o, "custom_id"), Store.dec(o, "owed_amount").multiply(s));
    }

    // ---- list and detail ----

    private Object list(Req q) {
        List<Predicate<JsonObject>> f = new ArrayList<>();
        eq(f, q, "state", "state");
        eq(f, q, "custom_id", "custom_id");
        eq(f, q, "shop_id", "shop_id");
        eq(f, q, "warehouse_id", "warehouse_id");
        eq(f, q, "create_user_id", "create_user_id");
        eq(f, q, "sell_user_id", "sell_user_id");
        eq(f, q, "delivery_status", "delivery_status");
        eq(f, q, "received_state", "received_state");
        eq(f, q, "trace_no", "trace_no");
        String v;
        if (!(v = q.str("order_no", "")).isEmpty() || !(v = q.str("keyword", "")).isEmpty()) {
            String word = v;
            f.add(o -> Store.s(o, "order_no", "").contains(word) || Store.s(o, "custom_name", "").contains(word));
        }
        if (!(v = q.str("begin_date", "")).isEmpty()) {
            String from = v;
            f.add(o -> Store.s(o, "tdate", "").compareTo(from) >= 0);
        }
        if (!(v = q.str("end_date", "")).isEmpty()) {
            String to = v;
            f.add(o -> Store.s(o, "tdate", "").compareTo(to) <= 0);
        }
        if (!(v = q.str("min_owed", "")).isEmpty()) {
            BigDecimal min = new BigDecimal(v);
            f.add(o -> Store.dec(o, "owed_amount").compareTo(min) >= 0);
        }
        if (!(v = q.str("max_owed", "")).isEmpty()) {
            BigDecimal max = new BigDecimal(v);
            f.add(o -> Store.dec(o, "owed_amount").compareTo(max) <= 0);
        }
        if (!(v = q.str("remark", "")).isEmpty()) {
            String word = v;
            f.add(o -> Store.s(o, "note", "").contains(word));
        }
        if (!(v = q.str("account_id", "")).isEmpty()) {
            String acc = v;
            f.add(o -> acc.equals(Store.s(o, "account_id"))
                    || objects(arr(o, "choose")).stream().anyMatch(c -> acc.equals(Store.s(c, "accountId"))));
        }
        lineFilter(f, q, "products", "product_id");
        lineFilter(f, q, "batchs", "batch_number");
        lineFilter(f, q, "container_nos", "container_no");
        List<JsonObject> all = q.mine("sell").stream().filter(o -> f.stream().allMatch(p -> p.test(o)))
                .sorted(newestFirst("sell_id")).collect(Collectors.toList());
        List<JsonObject> sold = all.stream().filter(o -> List.of(SOLD, PRESALE).contains(Store.s(o, "state"))).collect(Collectors.toList());
        JsonObject page = Store.page(all, q);
        page.addProperty("number", String.valueOf(sold.size()));
        page.addProperty("total_amount", Store.money(Store.sum(sold, "total_amount")));
        page.addProperty("total_received_amount", Store.money(Store.sum(sold, "received_amount")));
        return page;
    }

    /**
     * The order as the detail screen reads it, with the operations its state allows, and its customer's
     * address, maintainers and whole debt now (the slip prints them).
     */
    private static JsonObject detail(Req q, JsonObject o) {
        JsonObject d = o.deepCopy();
        JsonObject c = q.db.find("customer", "custom_id", Store.s(o, "custom_id"));   // none for a walk-in customer
        d.addProperty("custom_address", Store.s(c, "address", ""));
        d.addProperty("custom_save_user", Arrays.stream(Store.s(c, "user_ids", "").split(",")).map(id -> userName(q, id.trim()))
                .filter(n -> !n.isEmpty()).collect(Collectors.joining(",")));
        d.addProperty("total_owed", Store.money(Ledger.owed(q, Store.s(o, "custom_id"))));
        d.addProperty("amount_owed", Store.money(Ledger.owed(Ledger.KINDS.get("2"), o)));   // what this order still owes
        List<String> actions = new ArrayList<>();
        switch (Store.s(o, "state")) {
            case SOLD:
                if (Store.dec(o, "return_log").signum() == 0) {
                    actions.addAll(List.of("MODIFY", "REVOKE"));
                }
                if (objects(arr(o, "products")).stream().anyMatch(l -> Store.dec(l, "max_return_package").signum() > 0
                        || Store.dec(l, "max_return_weight").signum() > 0)) {
                    actions.add("RETURN");
                }
                break;
            case PRESALE:
                actions.addAll(List.of(PRESALE, DRAFT, "REVOKE"));
                break;
            case DRAFT:
                actions.addAll(List.of(DRAFT, PRESALE, "DELETE"));
                break;
            default:
        }
        d.add("actions", Api.GSON.toJsonTree(actions));
        return d;
    }

    /** The weighing screen finds an order by its trace number within the shop's trade date. */
    private static JsonObject byTrace(Req q) {
        String trace = q.need("trace_no");
        String tdate = q.str("tdate", "");
        return q.mine("sell").stream().filter(o -> trace.equals(Store.s(o, "trace_no")))
                .filter(o -> tdate.isEmpty() || tdate.equals(Store.s(o, "tdate")))
                .filter(o -> !REVOKED.equals(Store.s(o, "state")))
                .findFirst().orElseThrow(() -> new Api.Fail("没有流水号为 " + trace + " 的单据"));
    }

    // ---- QR payment ----

    /** Starts a QR payment of what the order still waits for (or owes); the record stays unpaid until a test marks it. */
    private Object pay(Req q) {
        JsonObject o = q.mineById("sell", "sell_id", q.need("sell_id"));
        if (REVOKED.equals(Store.s(o, "state"))) {
            throw new Api.Fail("该单据已撤销");
        }
        BigDecimal amount = Store.dec(o, "qr_amount").signum() > 0 ? Store.dec(o, "qr_amount") : Store.dec(o, "owed_amount");
        if (amount.signum() <= 0) {
            throw new Api.Fail("该单据无需支付");
        }
        JsonObject p = q.db.insert("sell_pay", "pay_id", Store.obj("company_id", q.companyId(), "sell_id", Store.s(o, "sell_id"),
                "pay_type", q.str("pay_type", ""), "amount", Store.money(amount), "payment_no", q.db.orderNo("PAY"),
                "paid", "0", "create_time", Store.now()));
        return Store.obj("pay_status", "0", "pay_type", Store.s(p, "pay_type"), "deal_id", Store.s(o, "sell_id"),
                "pay_id", Store.s(p, "pay_id"), "payment_no", Store.s(p, "payment_no"),
                "pay_data", Store.obj("code_url", "sellpay:" + Store.s(p, "payment_no")));
    }

    /** Unpaid until StubServer.markPaid("sell_pay", "pay_id", id); the first query after that books the money on the order. */
    private Object queryPay(Req q) {
        JsonObject p = q.db.find("sell_pay", "pay_id", q.need("pay_id"));
        if (p == null || !Objects.equals(Store.s(p, "company_id"), q.companyId())) {
            throw new Api.Fail("支付记录不存在");
        }
        JsonObject o = q.db.find("sell", "sell_id", Store.s(p, "sell_id"));
        boolean paid = "1".equals(Store.s(p, "paid"));
        if (paid && Store.s(p, "pay_time") == null) {
            p.addProperty("pay_time", Store.now());
            BigDecimal amount = Store.dec(p, "amount");
            o.addProperty("qr_amount", Store.money(Store.dec(o, "qr_amount").subtract(amount).max(BigDecimal.ZERO)));
            o.addProperty("pay_status", "1");
            BigDecimal owedBefore = Store.dec(o, "owed_amount");
            setReceived(o, Store.dec(o, "received_amount").add(amount));
            if (List.of(SOLD, PRESALE).contains(Store.s(o, "state"))) {
                q.db.addOwed(q.companyId(), Store.s(o, "custom_id"), Store.dec(o, "owed_amount").subtract(owedBefore));
            }
        }
        return Store.obj("custom_id", Store.s(o, "custom_id"), "custom_name", Store.s(o, "custom_name"),
                "deal_order_no", Store.s(o, "order_no"), "payment_no", Store.s(p, "payment_no"), "amount", Store.s(p, "amount"),
                "pay_id", Store.s(p, "pay_id"), "pay_status", paid ? "1" : "0", "pay_type", Store.s(p, "pay_type"),
                "pay_time", Store.s(p, "pay_time", ""));
    }

    // ---- customers ----

    /** Overdue when a sale of the customer still owes past its due date (Ledger.dueState). */
    private Object checkOverdue(Req q) {
        JsonObject c = q.mineById("customer", "custom_id", q.need("custom_id"));
        boolean overdue = Ledger.docs(q, Store.s(c, "custom_id")).stream()
                .anyMatch(d -> "2".equals(Store.s(d, "deal_type_id")) && Ledger.dueState(c, d).equals("overdue"));
        return Store.obj("custom_id", Store.s(c, "custom_id"), "custom_name", Store.s(c, "name"),
                "is_overdue", overdue ? "1" : "0", "shop_id", q.shopId());
    }

    private static JsonArray carNumbers(JsonObject customer) {
        if (!customer.has("car_numbers")) {
            customer.add("car_numbers", new JsonArray());
        }
        return customer.getAsJsonArray("car_numbers");
    }

    // ---- shared with the return and give-away areas ----

    /**
     * An order line as stored: the line as sent, completed from its product (name, unit, category),
     * with its own id, the price it was sold at, and all of it still returnable. A line sent without
     * a batch is taken from the first batch of the product in the warehouse that still has stock.
     */
    static JsonObject line(Req q, JsonObject sent, String warehouseId) {
        JsonObject l = sent.deepCopy();
        JsonObject p = q.mineById("product", "product_id", Store.s(sent, "product_id"));
        for (String f : List.of("name", "sku", "cat_id", "cat_name", "price_unit", "fixed_weight", "owner_id", "img_url")) {
            if (Store.s(l, f, "").isEmpty()) {
                l.addProperty(f, Store.s(p, f, ""));
            }
        }
        if (Store.s(l, "define_name", "").isEmpty()) {
            l.addProperty("define_name", Store.s(l, "name"));   // the name the history list and the print show
        }
        l.addProperty("owner_name", "0".equals(Store.s(l, "owner_id", "0")) ? "" : Store.s(q.db.find("owner", "owner_id", Store.s(l, "owner_id")), "name", ""));
        if (Store.s(l, "is_fixed", "").isEmpty()) {
            l.addProperty("is_fixed", Store.s(p, "ifFixed", "0"));
        }
        for (JsonObject u : objects(arr(p, "unit_list"))) {
            if (Objects.equals(Store.s(u, "unit_id"), Store.s(l, "unit_id"))) {
                l.addProperty("unit_name", Store.s(u, "name"));
            }
        }
        if (Store.s(l, "package_unit_name", "").isEmpty()) {
            l.addProperty("package_unit_name", SellGoodsArea.packageUnit(p));
        }
        if (Store.s(l, "batch_number", "").isEmpty()) {
            q.mine("stock").stream().filter(st -> Objects.equals(Store.s(st, "warehouse_id"), warehouseId)
                            && Objects.equals(Store.s(st, "product_id"), Store.s(l, "product_id")))
                    .min(Comparator.comparing(st -> Store.dec(st, "quantity").signum() > 0 || Store.dec(st, "weight").signum() > 0 ? 0 : 1))
                    .ifPresent(st -> l.addProperty("batch_number", Store.s(st, "batch_number", "")));
            l.addProperty("batch_number", Store.s(l, "batch_number", ""));
        }
        if (Store.s(l, "id", "").isEmpty()) {
            l.addProperty("id", q.db.newId());
        }
        l.addProperty("warehouse_id", warehouseId);
        if (Store.s(l, "settle_id", "").isEmpty()) {
            l.addProperty("settle_id", "0");   // not yet settled with the goods' owner
        }
        if (Store.dec(l, "agent_sell_id").signum() > 0 || "1".equals(Store.s(l, "is_sell"))) {   // consigned: settled at the sale price until set
            l.addProperty("settle_price", Store.s(l, "settle_price", Store.s(l, "price", "0")));
            l.addProperty("sold_price", Store.s(l, "sold_price", "0"));
        }
        l.addProperty("before_price", Store.s(l, "price", "0"));
        l.addProperty("max_return_package", Store.s(l, "package", "0"));
        l.addProperty("max_return_weight", Store.s(l, "weight", "0"));
        l.addProperty("max_return_amount", Store.s(l, "amount", "0"));
        return l;
    }

    /** Net weight of a line: weight less tare, or packages times the fixed weight when no weight was sent. */
    static BigDecimal netWeight(JsonObject l) {
        if (Store.dec(l, "weight").signum() == 0) {
            return Store.dec(l, "package").multiply(Store.dec(l, "fixed_weight"));
        }
        return Store.dec(l, "weight").subtract(Store.dec(l, "tare"));
    }

    static JsonObject lineById(JsonObject order, String id) {
        return objects(arr(order, "products")).stream().filter(l -> Objects.equals(id, Store.s(l, "id"))).findFirst().orElse(null);
    }

    static JsonObject warehouse(Req q, String warehouseId) {
        if (warehouseId == null || warehouseId.isEmpty()) {
            throw new Api.Fail("请选择仓库");
        }
        return q.mineById("warehouse", "warehouse_id", warehouseId);
    }

    static JsonObject customer(Req q, String customId) {
        return customId == null || customId.isEmpty() || "0".equals(customId) ? null : q.mineById("customer", "custom_id", customId);
    }

    static String userName(Req q, String userId) {
        return Store.s(q.db.find("user", "user_id", userId), "name", "");
    }

    /** A JSON array member (a new empty one when absent or null). */
    static JsonArray arr(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** Newest record first, by its numeric id. */
    static Comparator<JsonObject> newestFirst(String idField) {
        return Comparator.comparing((JsonObject o) -> Store.dec(o, idField)).reversed();
    }

    /** A filter on one field, when the parameter was sent non-blank. */
    static void eq(List<Predicate<JsonObject>> f, Req q, String param, String field) {
        String v = q.str(param, "");
        if (!v.isEmpty()) {
            f.add(o -> v.equals(Store.s(o, field)));
        }
    }

    /** Keeps orders with a line whose field is one of the comma-separated values sent. */
    static void lineFilter(List<Predicate<JsonObject>> f, Req q, String param, String field) {
        String v = q.str(param, "");
        if (!v.isEmpty()) {
            List<String> wanted = Arrays.asList(v.split(","));
            f.add(o -> objects(arr(o, "products")).stream().anyMatch(l -> wanted.contains(Store.s(l, field))));
        }
    }

    static String plain(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    /** A number sent as text, 0 when blank or not a number (the app sends "" for no discount). */
    static BigDecimal number(String v) {
        try {
            return v == null || v.isBlank() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String stateName(String state) {
        switch (state) {
            case SOLD: return "已销售";
            case PRESALE: return "是预售单";
            case DRAFT: return "是草稿";
            case REVOKED: return "已撤销";
            default: return "状态为" + state;
        }
    }
}
