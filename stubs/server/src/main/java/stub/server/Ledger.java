// Stand-in for the sales back end: a customer's account (对账) computed from the stored documents,
// shared by the customer, finance and sales areas.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The documents that move a customer's debt, by the app's deal_type_id. Each keeps what is still
 * owed in its owed field and what has been settled in its paid field; sign -1 marks documents that
 * credit the customer (returns, crate deposits). A receipt line of pay lowers the signed owed by pay.
 * The opening debt (init, type -1) lives on the customer: init_amount, and init_owed once changed.
 * Sales are the "sell" records of SellArea (state 0 sold, 10 presale), returns the "sell_return"
 * records of SellReturnArea (state 0 returned), IOUs (借据) the "borrow" records of FinanceDocArea. What
 * changes here is also added to the customer's stored amount_owed (Store.addOwed) that those areas keep and read.
 */
final class Ledger {

    record Kind(String type, String name, String table, String idField, String totalField,
                String owedField, String paidField, int sign, List<String> validStates) {
    }

    static final String INIT = "-1";
    static final Map<String, Kind> KINDS = Map.of(
            "2", new Kind("2", "销售", "sell", "sell_id", "total_amount", "owed_amount", "received_amount", 1, List.of("0", "10")),
            "4", new Kind("4", "销售退货", "sell_return", "return_id", "total_amount", "owed_amount", "paid_amount", -1, List.of("0")),
            "12", new Kind("12", "退筐", "metarial_return", "return_id", "total_amount", "owed_amount", "paid_amount", -1, List.of("0")),
            "22", new Kind("22", "借款", "borrow", "borrow_id", "amount", "owed_amount", "paid_amount", 1, List.of("0")),
            "44", new Kind("44", "其他应收", "other_receivable", "other_receivable_id", "amount", "owed_amount", "settle_amount", 1, List.of("0")));
    static final List<String> ORDER = List.of("2", "4", "12", "22", "44");

    private Ledger() {
    }

    static BigDecimal initOwed(JsonObject customer) {
        return customer.has("init_owed") ? Store.dec(customer, "init_owed") : Store.dec(customer, "init_amount");
    }

    /** Owed of a stored document; a document stored without an owed field owes its total less what was paid. */
    static BigDecimal owed(Kind k, JsonObject rec) {
        return rec.has(k.owedField) ? Store.dec(rec, k.owedField) : Store.dec(rec, k.totalField).subtract(Store.dec(rec, k.paidField));
    }

    /** The customer's valid documents of every kind, as the app's CustomerDoc, oldest first. */
    static List<JsonObject> docs(Req q, String customId) {
        List<JsonObject> out = new ArrayList<>();
        for (String type : ORDER) {
            Kind k = KINDS.get(type);
            for (JsonObject rec : q.mine(k.table)) {
                if (Objects.equals(customId, Store.s(rec, "custom_id")) && k.validStates.contains(Store.s(rec, "state", "0"))) {
                    out.add(view(q, k, rec));
                }
            }
        }
        out.sort(Comparator.comparing((JsonObject d) -> Store.s(d, "tdate", "")).thenComparing(d -> Store.s(d, "atime", "")));
        return out;
    }

    static JsonObject view(Req q, Kind k, JsonObject rec) {
        BigDecimal sign = BigDecimal.valueOf(k.sign);
        BigDecimal total = Store.dec(rec, k.totalField).multiply(sign);
        BigDecimal owed = owed(k, rec).multiply(sign);
        String id = Store.s(rec, k.idField);
        JsonObject d = Store.obj("id", id, "deal_id", id, "deal_type_id", k.type, "deal_type_name", k.name,
                "deal_order_no", Store.s(rec, "order_no"), "tdate", Store.s(rec, "tdate"),
                "custom_id", Store.s(rec, "custom_id"), "custom_name", customerName(q, Store.s(rec, "custom_id")),
                "shop_id", Store.s(rec, "shop_id"), "shop_name", shopName(q, Store.s(rec, "shop_id")),
                "amount", Store.money(total), "amount_receivable", Store.money(total),
                "amount_received", Store.money(Store.dec(rec, k.paidField).multiply(sign)),
                "owed_amount", Store.money(owed), "amount_owed", Store.money(owed),
                "create_user_name", Store.s(rec, "create_user_name", Store.s(rec, "sell_user_name", userName(q, Store.s(rec, "create_user_id")))),
                "atime", Store.s(rec, "create_time", ""), "state", Store.s(rec, "state", "0"),
                "bill_cycle_days", Store.s(rec, "bill_cycle_days"));
        String payState = owed.signum() == 0 ? "1" : total.compareTo(owed) != 0 ? "2" : "3";
        d.addProperty("pay_state_id", payState);
        d.addProperty("pay_state", payState.equals("1") ? "已结清" : payState.equals("2") ? "部分结清" : "未结清");
        JsonArray products = new JsonArray();
        if (rec.has("products") && rec.get("products").isJsonArray()) {
            for (JsonElement e : rec.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                String name = Store.s(p, "product_name", Store.s(p, "name", ""));
                products.add(Store.obj("product_name", name, "name", name, "product_id", Store.s(p, "product_id"),
                        "package", Store.s(p, "package", Store.s(p, "packageValue")), "weight", Store.s(p, "weight"),
                        "price", Store.s(p, "price"), "product_amount", Store.s(p, "amount", Store.s(p, "product_amount")),
                        "quantity", Store.s(p, "quantity"), "is_show", products.size() <= 2));
            }
        }
        d.add("products", products);
        d.addProperty("start", "2");
        return d;
    }

    /** What the customer owes now: the opening debt plus the signed owed of every valid document. */
    static BigDecimal owed(Req q, String customId) {
        JsonObject c = q.db.find("customer", "custom_id", customId);
        BigDecimal t = c == null ? BigDecimal.ZERO : initOwed(c);
        for (JsonObject d : docs(q, customId)) {
            t = t.add(Store.dec(d, "owed_amount"));
        }
        return t;
    }

    /** Lowers the signed owed of a document (or of the opening debt) by pay; a negative pay gives it back. */
    static void apply(Req q, String type, String id, BigDecimal pay) {
        if (INIT.equals(type)) {
            JsonObject c = q.mineById("customer", "custom_id", id);
            c.addProperty("init_owed", Store.money(initOwed(c).subtract(pay)));
            q.db.addOwed(q.companyId(), id, pay.negate());
            return;
        }
        Kind k = KINDS.get(type);
        if (k == null) {
            throw new Api.Fail("单据类型错误");
        }
        JsonObject rec = q.mineById(k.table, k.idField, id);
        BigDecimal signed = pay.multiply(BigDecimal.valueOf(k.sign));
        BigDecimal owed = owed(k, rec).subtract(signed), paid = Store.dec(rec, k.paidField).add(signed);
        rec.addProperty(k.owedField, Store.money(owed));
        rec.addProperty(k.paidField, Store.money(paid));
        q.db.addOwed(q.companyId(), Store.s(rec, "custom_id"), pay.negate());
        // the copies SellArea and SellReturnArea keep of what is owed and paid
        if (type.equals("2")) {
            rec.addProperty("amount_owed", Store.money(owed));
            rec.addProperty("total_owed_amount", Store.money(owed));
            rec.addProperty("total_received_amount", Store.money(paid));
            rec.addProperty("received_state", owed.signum() <= 0 ? "1" : paid.signum() > 0 ? "2" : "3");
        } else if (type.equals("4")) {
            rec.addProperty("total_owed", Store.money(owed));
            String st = owed.signum() <= 0 ? "1" : paid.signum() > 0 ? "2" : "3";
            rec.addProperty("pay_state", st);
            rec.addProperty("pay_state_text", List.of("全部退款", "部分退款", "未退款").get(Integer.parseInt(st) - 1));
        }
    }

    /** A document of the kind made (+1) or revoked (-1): the customer's stored balance (Store.addOwed) follows. */
    static void book(Req q, Kind k, JsonObject rec, int dir) {
        q.db.addOwed(q.companyId(), Store.s(rec, "custom_id"), owed(k, rec).multiply(BigDecimal.valueOf((long) k.sign * dir)));
    }

    /** True while an applied, unrevoked receipt has settled part of the document (it must not be revoked or changed then). */
    static boolean settled(Req q, String type, String id) {
        return q.mine("receipt").stream().filter(r -> "0".equals(Store.s(r, "state")) && "1".equals(Store.s(r, "pay_status")))
                .flatMap(r -> r.getAsJsonArray("lines").asList().stream()).map(JsonElement::getAsJsonObject)
                .anyMatch(l -> Objects.equals(type, Store.s(l, "type")) && Objects.equals(id, Store.s(l, "id")));
    }

    /** The type of the customer's document with this id; the opening-debt row the app adds has no id. */
    static String typeOf(Req q, String customId, String id) {
        if (id == null || id.isEmpty()) {
            return INIT;
        }
        for (JsonObject d : docs(q, customId)) {
            if (Objects.equals(id, Store.s(d, "id"))) {
                return Store.s(d, "deal_type_id");
            }
        }
        throw new Api.Fail("单据不存在或不属于该客户");
    }

    /** The customer's unused advance receipts (预收款), oldest first. */
    static List<JsonObject> unusedPrepare(Req q, String customId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : q.mine("prepare_receipt")) {
            if (Objects.equals(customId, Store.s(p, "custom_id")) && "0".equals(Store.s(p, "state", "0"))
                    && prepareLeft(p).signum() > 0) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparing(p -> Store.s(p, "tdate", "")));
        return out;
    }

    static BigDecimal prepareLeft(JsonObject p) {
        return Store.dec(p, "total_amount").subtract(Store.dec(p, "used_amount"));
    }

    /** Days after the document date that a customer's bill falls due (bill_cycle_val in days, months or weeks), or -1 for none. */
    static long cycleDays(JsonObject c) {
        long v = Store.dec(c, "bill_cycle_val").longValue();
        if (v <= 0) {
            return -1;
        }
        String unit = Store.s(c, "bill_cycle_unit", "1");
        return unit.equals("2") ? v * 30 : unit.equals("3") ? v * 7 : v;
    }

    /**
     * The customer's bill cycle changed from oldCycle days: its unpaid documents keep the cycle they were made
     * under (bill_cycle_days), or with reset all take the customer's new one.
     */
    static void cycleChanged(Req q, JsonObject c, long oldCycle, boolean reset) {
        for (Kind k : KINDS.values()) {
            for (JsonObject rec : q.mine(k.table)) {
                if (Objects.equals(Store.s(c, "custom_id"), Store.s(rec, "custom_id")) && owed(k, rec).signum() != 0) {
                    if (reset) {
                        rec.remove("bill_cycle_days");
                    } else if (!rec.has("bill_cycle_days")) {
                        rec.addProperty("bill_cycle_days", String.valueOf(oldCycle));
                    }
                }
            }
        }
    }

    /** "overdue", "due" (today), "warning" (within warning_cycle_val days of due) or "" for a document of the customer. */
    static String dueState(JsonObject c, JsonObject doc) {
        String kept = Store.s(doc, "bill_cycle_days");
        long cycle = kept == null ? cycleDays(c) : Long.parseLong(kept);
        String tdate = Store.s(doc, "tdate");
        if (cycle < 0 || tdate == null || tdate.length() < 10 || Store.dec(doc, "owed_amount").signum() <= 0) {
            return "";
        }
        LocalDate due = LocalDate.parse(tdate.substring(0, 10)).plusDays(cycle);
        LocalDate today = LocalDate.now();
        long warn = Store.dec(c, "warning_cycle_val").longValue();
        if (due.isBefore(today)) {
            return "overdue";
        }
        if (due.isEqual(today)) {
            return "due";
        }
        return warn > 0 && !due.minusDays(warn).isAfter(today) ? "warning" : "";
    }

    static String customerName(Req q, String id) {
        JsonObject c = q.db.find("customer", "custom_id", id);
        return c == null ? ("0".equals(id) ? "散客" : "") : Store.s(c, "name", "");
    }

    static String shopName(Req q, String id) {
        return Store.s(q.db.find("shop", "shop_id", id), "name", "");
    }

    static String userName(Req q, String id) {
        return Store.s(q.db.find("user", "user_id", id), "name", "");
    }
}
