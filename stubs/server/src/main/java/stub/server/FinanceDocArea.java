// Stand-in for the sales back end: the other finance documents: plastic crates and crate returns (退筐单),
// advance receipts and payments (预收/预付款单), IOUs (借据) and other receivables (其他应收).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Documents keep state "0" valid / "1" revoked. A crate return ("metarial_return") credits the customer
 * the deposits of the crates brought back, less what was paid out at once (paid_amount); the rest
 * (owed_amount) counts in the customer's account. Advance receipts ("prepare_receipt", total_amount,
 * used_amount drawn by receipts) have no path that makes them in the app; they come from the seed.
 * A document that a receipt has settled can't be revoked until that receipt is.
 */
final class FinanceDocArea implements Routes.Area {

    @Override
    public void register(Routes r) {
        r.post("/metarialReturn/save", this::saveCrateReturn);
        r.get("/metarialReturn/detail", q -> crateReturn(q, q.mineById("metarial_return", "return_id", q.need("return_id"))));
        r.post("/metarialReturn/revoke", q -> revoke(q, "metarial_return", "return_id", q.need("return_id")));
        r.get("/metarialReturn/shareMetarialReturn", q -> {
            JsonObject rec = q.mineById("metarial_return", "return_id", q.need("return_id"));
            return FinanceArea.share(q, "退筐单 " + Store.s(rec, "order_no"), "metarial_return", Store.s(rec, "return_id"),
                    Ledger.customerName(q, Store.s(rec, "custom_id")) + " 退筐押金 " + Store.s(rec, "total_amount") + "元");
        });
        r.get("/prepareReceipt/getOrderList", q -> {
            String from = q.str("start_date", ""), to = q.str("end_date", ""), user = q.str("deal_user_id", "");
            List<JsonObject> list = q.mine("prepare_receipt").stream()
                    .filter(p -> "0".equals(Store.s(p, "state", "0")) && Ledger.prepareLeft(p).signum() > 0)
                    .filter(p -> user.isEmpty() || user.equals(Store.s(p, "custom_id")))
                    .filter(p -> q.str("shop_id", "").isEmpty() || q.str("shop_id").equals(Store.s(p, "shop_id")))
                    .filter(p -> from.isEmpty() || Store.s(p, "tdate", "").compareTo(from) >= 0)
                    .filter(p -> to.isEmpty() || Store.s(p, "tdate", "").compareTo(to) <= 0)
                    .sorted(Comparator.comparing(p -> Store.s(p, "tdate", "")))
                    .map(p -> Store.obj("id", Store.s(p, "prepare_receipt_id"), "order_no", Store.s(p, "order_no"), "tdate", Store.s(p, "tdate"),
                            "account_name", accountName(q, p), "total_amount", Store.s(p, "total_amount"),
                            "amount", Store.money(Ledger.prepareLeft(p)), "un_used_amount", Store.money(Ledger.prepareLeft(p)),
                            "used_state", Store.dec(p, "used_amount").signum() > 0 ? "1" : "0", "is_all_used", "0",
                            "state", "0", "state_text", "已完成", "prepare_user_name", Ledger.userName(q, Store.s(p, "create_user_id")),
                            "deal_user_id", Store.s(p, "custom_id"), "deal_user_type", "2", "deal_user_type_name", "客户",
                            "deal_user_name", Ledger.customerName(q, Store.s(p, "custom_id"))))
                    .collect(Collectors.toList());
            return Store.page(list, q);
        });
        r.get("/prepareReceipt/detail", q -> advance(q, q.mineById("prepare_receipt", "prepare_receipt_id", q.need("prepareReceiptId")), true));
        r.post("/prepareReceipt/revoke", q -> {
            JsonObject p = q.mineById("prepare_receipt", "prepare_receipt_id", q.need("id"));
            if (Store.dec(p, "used_amount").signum() > 0) {
                throw new Api.Fail("该预收款已被收款单使用，请先撤销收款单");
            }
            return revoke(q, "prepare_receipt", "prepare_receipt_id", Store.s(p, "prepare_receipt_id"));
        });
        r.get("/preparePay/detail", q -> advance(q, q.mineById("prepare_pay", "prepare_pay_id", q.need("preparePayId")), false));
        r.post("/preparePay/revoke", q -> revoke(q, "prepare_pay", "prepare_pay_id", q.need("id")));
        r.get("/borrow/detail", q -> {
            JsonObject b = q.mineById("borrow", "borrow_id", q.need("borrow_id")).deepCopy();
            b.addProperty("custom_name", Ledger.customerName(q, Store.s(b, "custom_id")));
            b.addProperty("state_text", "0".equals(Store.s(b, "state", "0")) ? "已完成" : "已撤销");
            return b;
        });
        r.post("/borrow/revoke", q -> revoke(q, "borrow", "borrow_id", q.need("borrow_id")));
        r.get("/otherReceivable/detail", this::otherReceivable);
        r.get("/otherReceivable/revoke", q -> revoke(q, "other_receivable", "other_receivable_id", q.need("other_receivable_id")));
    }

    /** A PlasticBoxReturn body: crates by metarial_id and count (deposit from the crate unless sent), paid_amount paid back now. */
    private Object saveCrateReturn(Req q) {
        JsonObject b = q.json();
        String customId = q.need("custom_id");
        q.mineById("customer", "custom_id", customId);
        JsonArray lines = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        if (b.has("metarials") && b.get("metarials").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("metarials")) {
                JsonObject m = e.getAsJsonObject();
                long count = Store.dec(m, "count").longValue();
                if (count <= 0) {
                    continue;
                }
                JsonObject crate = q.mineById("metarial", "metarial_id", Store.s(m, "metarial_id", Store.s(m, "material_id")));
                BigDecimal deposit = m.has("deposit") && !Store.s(m, "deposit", "").isEmpty() ? Store.dec(m, "deposit") : Store.dec(crate, "deposit");
                BigDecimal sub = deposit.multiply(BigDecimal.valueOf(count));
                lines.add(Store.obj("metarial_id", Store.s(crate, "metarial_id"), "name", Store.s(crate, "name"), "count", String.valueOf(count),
                        "deposit", Store.money(deposit), "deposit_subtotal", Store.money(sub)));
                total = total.add(sub);
            }
        }
        if (lines.isEmpty()) {
            throw new Api.Fail("请选择退还的筐");
        }
        BigDecimal paid = Store.dec(b, "paid_amount");
        if (paid.signum() < 0 || paid.compareTo(total) > 0) {
            throw new Api.Fail("退还金额不能大于押金合计");
        }
        String account = Store.s(b, "account_id", "0");
        if (paid.signum() > 0) {
            q.mineById("account", "account_id", account);
        }
        String shopId = Store.s(b, "shop_id", q.shopId());
        JsonObject rec = q.db.insert("metarial_return", "return_id", Store.obj("company_id", q.companyId(), "shop_id", shopId,
                "custom_id", customId, "order_no", Store.s(b, "order_no", q.db.orderNo("TK")), "tdate", Store.s(b, "tdate", Store.today()),
                "total_amount", Store.money(total), "paid_amount", Store.money(paid), "owed_amount", Store.money(total.subtract(paid)),
                "account_id", account, "note", Store.s(b, "note", ""), "state", "0",
                "create_user_id", q.userId(), "create_user_name", Store.s(q.user, "name"), "create_time", Store.now()));
        rec.add("metarials", lines);
        Ledger.book(q, Ledger.KINDS.get("12"), rec, 1);
        rec.add("images", b.has("images") && b.get("images").isJsonArray() ? b.get("images") : new JsonArray());
        JsonObject v = rec.deepCopy();
        v.addProperty("return_id", Store.s(rec, "return_id"));
        return v;
    }

    private static JsonObject crateReturn(Req q, JsonObject rec) {
        JsonObject v = rec.deepCopy();
        v.addProperty("custom_name", Ledger.customerName(q, Store.s(rec, "custom_id")));
        v.addProperty("shop_name", Ledger.shopName(q, Store.s(rec, "shop_id")));
        v.addProperty("account_name", accountName(q, rec));
        v.addProperty("state_text", "0".equals(Store.s(rec, "state")) ? "已完成" : "已撤销");
        if (!v.has("images")) {
            v.add("images", new JsonArray());
        }
        return v;
    }

    private static String accountName(Req q, JsonObject rec) {
        return Store.s(q.db.find("account", "account_id", Store.s(rec, "account_id")), "name", "");
    }

    /** AdvancePaymentDetailEntity of an advance receipt (from a customer) or an advance payment. */
    private static JsonObject advance(Req q, JsonObject p, boolean receipt) {
        String idField = receipt ? "prepare_receipt_id" : "prepare_pay_id";
        JsonArray lines = new JsonArray();
        lines.add(Store.obj("amount", Store.s(p, "total_amount"), "remark", Store.s(p, "remark", ""), "account_name", accountName(q, p)));
        boolean valid = "0".equals(Store.s(p, "state", "0"));
        JsonObject v = Store.obj(receipt ? "prepareReceiptId" : "preparePayId", Store.s(p, idField),
                "order_no", Store.s(p, "order_no"), "tdate", Store.s(p, "tdate"), "total_amount", Store.s(p, "total_amount"),
                "used_amount", Store.money(Store.dec(p, "used_amount")), "state", valid ? "0" : "7", "state_text", valid ? "已完成" : "已撤销",
                "prepare_user_id", Store.s(p, "create_user_id"), "prepare_user_name", Ledger.userName(q, Store.s(p, "create_user_id")),
                "deal_user_id", Store.s(p, "custom_id"), "deal_user_type", "2", "deal_user_type_name", "客户",
                "deal_user_name", Ledger.customerName(q, Store.s(p, "custom_id")), "remark", Store.s(p, "remark", ""));
        v.add(receipt ? "prepareReceipts" : "preparePays", lines);
        return v;
    }

    /** AccountDebt: type 1 settled, 2 partly settled, 3 not settled, 4 revoked. */
    private Object otherReceivable(Req q) {
        JsonObject o = q.mineById("other_receivable", "other_receivable_id", q.need("other_receivable_id"));
        BigDecimal amount = Store.dec(o, "amount"), owed = Store.dec(o, "owed_amount");
        String type = !"0".equals(Store.s(o, "state", "0")) ? "4" : owed.signum() == 0 ? "1" : owed.compareTo(amount) != 0 ? "2" : "3";
        String receiptId = Store.s(o, "receipt_id", "0");
        JsonObject receipt = q.db.find("receipt", "receipt_id", receiptId);
        JsonObject v = Store.obj("other_receivable_id", Store.s(o, "other_receivable_id"), "financial_log_id", Store.s(o, "other_receivable_id"),
                "order_no", Store.s(o, "order_no"), "type", type, "tdate", Store.s(o, "tdate"), "amount", Store.money(amount),
                "settle_info", Store.obj("settle_amount", Store.money(amount.subtract(owed)), "un_settle_amount", Store.money(owed)),
                "shop_id", Store.s(o, "shop_id"), "shop_name", Ledger.shopName(q, Store.s(o, "shop_id")),
                "deal_user_id", Store.s(o, "custom_id"), "deal_user_name", Ledger.customerName(q, Store.s(o, "custom_id")),
                "receipt_id", receiptId, "receipt_order_no", Store.s(receipt, "order_no", ""),
                "is_shop_init_amount", Store.s(q.db.find("customer", "custom_id", Store.s(o, "custom_id")), "is_shop_init_amount", "0"),
                "create_user_name", Ledger.userName(q, Store.s(o, "create_user_id")), "create_time", Store.s(o, "create_time"),
                "note", Store.s(o, "note", ""));
        v.add("child", new JsonArray());
        v.add("voucher_image", new JsonArray());
        return v;
    }

    /** Revokes a document: not twice, and not while a valid receipt has settled anything on it. */
    private static Object revoke(Req q, String table, String idField, String id) {
        JsonObject rec = q.mineById(table, idField, id);
        if (!"0".equals(Store.s(rec, "state", "0"))) {
            throw new Api.Fail("该单据已撤销");
        }
        Ledger.Kind kind = Ledger.KINDS.values().stream().filter(k -> k.table().equals(table)).findFirst().orElse(null);
        if (kind != null && Ledger.settled(q, kind.type(), id)) {
            throw new Api.Fail("该单据已有收款核销，请先撤销收款单");
        }
        if ("other_receivable".equals(table) && !"0".equals(Store.s(rec, "receipt_id", "0"))) {
            JsonObject r = q.db.find("receipt", "receipt_id", Store.s(rec, "receipt_id"));
            if (r != null && "0".equals(Store.s(r, "state"))) {
                throw new Api.Fail("该单由收款单生成，请撤销收款单");
            }
        }
        if (kind != null) {
            Ledger.book(q, kind, rec, -1);
        }
        rec.addProperty("state", "1");
        rec.addProperty("revoke_time", Store.now());
        return null;
    }
}
